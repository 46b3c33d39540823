package com.rentazo.fa.data.syntheticSymbol.pricers;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.util.BitSet;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the JPM multi-leg spread pricers: the spread's bid and ask sizes are the smallest
 * sizes of its legs (a sell leg's bid and ask swapped). It also gets the FX rate of each leg
 * (a fixed rate, or the previous close or last of the currency pair against the spread's base
 * currency). The subclasses price the bid and ask.
 */
public class JPMMLSBaseStrategyPricer extends AbstractMultiLegPricer implements FxRateSubscriber.Listener {
    /** The FX rate of each leg, null until asked for; a leg's slot stays null until its rate comes. */
    protected Optional<BigDecimal>[] fxRateValues;

    /** True once the FX rates were asked for; cleared when pricing is invalidated. */
    protected boolean isFxInitialized = false;

    /** The legs whose rate (available or not) was reported since the rates were last asked for. */
    private final BitSet fxLegsReported = new BitSet();

    /**
     * Off by default, so calculateSyntheticSymbolDataAttributes returns false and writes no sizes
     * unless this flag is set to true.
     */
    protected boolean         quoteBidAskSize = false;
    //attributes for sizes - these do NOT act like attributes in the strategy.
    //indices:
    // 0 == BSize
    // 1== ASize
    protected int[]           ratioAdjustedSizes;
    /**
     * Makes cleanup run at most once and stops size calculation after cleanup.
     */
    private AtomicBoolean     disposed        = new AtomicBoolean(false);


    public JPMMLSBaseStrategyPricer() {
        super();
        this.setRequiresTopOfBook(false);
    }

    @Override
    public void cleanup() {
        // compareAndSet lets only the first caller, even among concurrent ones, reach
        // super.cleanup.
        if (disposed.compareAndSet(false, true)) {
            super.cleanup();
        }
    }

    protected boolean isYieldPricer() {
        // True for JPMMLSYIELDDIFFERENCEStrategyPricer and any subclass of it.
        return this instanceof JPMMLSYIELDDIFFERENCEStrategyPricer;
    }

    /**
     * @return the FX rate of each leg, null before they were asked for
     */
    @Override
    public Optional<BigDecimal>[] getFxRates() {
        return fxRateValues;
    }

    /**
     * Sets the FX rate of one leg from its text, as the ticket's FX rate column gives it.
     */
    @Override
    public synchronized void setFxRate(int legIndex, String rate) {
        if (disposed.get() || !(getSyntheticSymbol() instanceof MultiLegSpread)) {
            return;
        }
        MultiLegSpread spread = (MultiLegSpread) getSyntheticSymbol();
        if (fxRateValues == null || fxRateValues.length != spread.getLegCount()) {
            fxRateValues = newRates(spread.getLegCount());
        }
        if (legIndex >= 0 && legIndex < fxRateValues.length) {
            fxRateValues[legIndex] = Optional.of(MultiLegEntity.getFxRateBigDecimal(rate));
        }
    }

    @SuppressWarnings("unchecked")
    private static Optional<BigDecimal>[] newRates(int count) {
        return new Optional[count];
    }

    /**
     * Asks for the FX rate of each leg of the spread: a Double FX_Rate is used as it is; "PClose"
     * and "Last+" (also when none is set) subscribe the leg's currency against the spread's
     * Base_Ccy (fields 121 and 202); any other text is a fixed rate. Yield pricers take only
     * fixed rates.
     */
    public void subscribeFxRateValues(MultiLegSpread spread) {
        if (disposed.get() || spread == null || isSuppressFXSubscriptions()) {
            return;
        }
        // Set first: fixed rates reach handleRate at once and may recalculate, which must not ask
        // again.
        isFxInitialized = true;
        synchronized (this) {
            fxLegsReported.clear();
            if (fxRateValues == null || fxRateValues.length != spread.getLegCount()) {
                fxRateValues = newRates(spread.getLegCount());
            }
        }
        String baseCcy = (String) spread.getAttribute(MLSConstants.MLS_ATTR_BASE_CCY);
        for (int legIndex = 0; legIndex < spread.getLegCount(); legIndex++) {
            Object fxSetting = spread.getAttribute(legIndex, MLSConstants.MLS_ATTR_FX_RATE);
            if (fxSetting instanceof Number) {
                handleRate(legIndex, com.google.common.base.Optional.of(MultiLegEntity.getFxRateBigDecimal(((Number) fxSetting).doubleValue())));
                continue;
            }
            String fxText = fxSetting == null ? MLSConstants.MLS_FX_LAST_PLUS : fxSetting.toString().trim();
            if (fxText.equalsIgnoreCase(MLSConstants.MLS_FX_PCLOSE) || fxText.equalsIgnoreCase(MLSConstants.MLS_FX_LAST_PLUS)) {
                if (isYieldPricer()) {
                    handleRate(legIndex, com.google.common.base.Optional.of(BigDecimal.ONE));
                    continue;
                }
                String ccy = (String) spread.getAttribute(legIndex, MLSConstants.MLS_ATTR_CCY);
                int field = fxText.equalsIgnoreCase(MLSConstants.MLS_FX_PCLOSE) ? MLSConstants.MLS_FX_FIELD_PCLOSE : MLSConstants.MLS_FX_FIELD_LAST_PLUS;
                new FxRateSubscriber(field, legIndex, ccy, baseCcy, this);
            }
            else {
                handleRate(legIndex, com.google.common.base.Optional.of(MultiLegEntity.getFxRateBigDecimal(fxText)));
            }
        }
    }

    /**
     * Keeps the rate of the leg. A rate that is not available puts the spread in error; once all
     * legs have reported, the error is cleared if every leg has a rate, and the spread is priced.
     */
    @Override
    public void handleRate(int legIndex, com.google.common.base.Optional<BigDecimal> rate) {
        if (disposed.get() || !(getSyntheticSymbol() instanceof MultiLegSpread)) {
            return;
        }
        MultiLegSpread spread = (MultiLegSpread) getSyntheticSymbol();
        boolean complete;
        synchronized (this) {
            if (fxRateValues == null || legIndex < 0 || legIndex >= fxRateValues.length) {
                return;
            }
            if (rate.isPresent()) {
                fxRateValues[legIndex] = Optional.of(rate.get());
            }
            else {
                StringOut.println("FX rate for leg " + legIndex + " of " + spread.getName() + " not available");
                spread.setError("Req'd FX Rate not available");
            }
            fxLegsReported.set(legIndex);
            complete = fxLegsReported.cardinality() == spread.getLegCount();
            if (complete) {
                boolean allPresent = true;
                for (Optional<BigDecimal> value : fxRateValues) {
                    if (value == null || !value.isPresent()) {
                        allPresent = false;
                        break;
                    }
                }
                if (allPresent) {
                    spread.clearError();
                }
            }
        }
        if (complete && !spread.isError() && spread.getSyntheticSymbolData() != null) {
            calculateSyntheticSymbolDataAttributes(spread);
        }
    }

    @Override
    public String[] getSyntheticSymbolAttributeNames() {
        return new String[0];
    }

    @Override
    public void initializeSyntheticSymbol(SyntheticSymbol ssym) {
        super.initializeSyntheticSymbol(ssym);
    }

    /**
     * gets values displayed in cells of the synthetic symbols -- the attribute value does not necessairly have to be an attribute - will have weird consequences.
     *
     * @param ssym       the synthetic symbol and bid/ask price in question
     * @param columnName name of the column in the synthetic symbol table
     * @return object - the attribute value for any given columnName name
     */
    @Override
    public Object getValueForColumn(SyntheticSymbol ssym, String columnName) {
        MultiLegSpread spread = (MultiLegSpread) ssym;
        // BSize and ASize read attributes 112 and 103, the same IDs the size calculation writes.
        if (columnName.equals("Bid") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(35); }
        if (columnName.equals("Ask") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(34); }

        if (columnName.equals("BSize") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(112); }
        if (columnName.equals("ASize") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(103); }
        // Other columns, or a spread with no synthetic data, have no value here (the superclass
        // reads pairs, not spreads).
        return null;
    }

    @Override
    public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName) throws IllegalArgumentException {
        return super.validateValueForColumn(ssym, value, columnName);
    }

    /** Forgets the FX rates; the next calculation asks for them again. */
    @Override
    public synchronized void invalidatePricing() {
        isFxInitialized = false;
        fxRateValues = null;
        fxLegsReported.clear();
    }

    @Override
    public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym) {
        if (disposed.get())
            return false;
        if (!quoteBidAskSize)
            return false;
        MultiLegSpread spread = (MultiLegSpread) ssym;

        // Starts at MAX_VALUE so the first leg's size always wins the min. With zero legs nothing
        // lowers it, and MAX_VALUE is stored as the size.
        int minBidSize = Integer.MAX_VALUE;
        int minAskSize = Integer.MAX_VALUE;
        boolean gotBid = true, gotAsk = true;
        if (spread.trace)
            spread.debugText = spread.getName() + " -----------------------------------------\r\n" + "Sizes:               Bid          Ask\r\n";
        for (int i = 0 ; i < spread.getLegCount() ; i++) {
            BigDecimal legRatio = spread.getLegRatio(i);
            // Here the ratio only shows up in the trace text, so this setting changes nothing in
            // the sizes.
            if (spread.getAttribute("Ignore_Ratios_When_Pricing") != null) {
                //we are supposed to use a ratio of 1 instead of the actual ratio value
                legRatio = BigDecimal.ONE;
            }
            // Only an exact "BUY" is a buy leg; any other Side is treated as a sell. A null Side
            // throws NullPointerException.
            boolean isLegBuy = spread.getAttribute(i, "Side").equals("BUY");
            this.ratioAdjustedSizes = getAdjLegSizes(spread, isLegBuy, spread.getSubscribedSymbolData(i), legRatio);
            // One leg with a missing or non-positive size drops that side for the whole spread.
            // Example: bid sizes 10, 0, 7 give no spread bid size, so attribute 112 is removed.
            if (gotBid && ratioAdjustedSizes[0] > 0) {
                minBidSize = Math.min(minBidSize, ratioAdjustedSizes[0]);

            }
            else {
                gotBid = false;
            }
            if (gotAsk && ratioAdjustedSizes[1] > 0) {
                minAskSize = Math.min(minAskSize, ratioAdjustedSizes[1]);

            }
            else {
                gotAsk = false;
            }
        }//end for

        //add the custom sizing to the attributes
        boolean bidSizeChanged = true;
        if (gotBid) {
            bidSizeChanged = this.setSize(minBidSize, spread.getSyntheticSymbolData(), 112);
        }
        else {
            // Removing the size counts as a change only if a value was there before.
            bidSizeChanged = spread.getSyntheticSymbolData().getAttribute(112) != null ? true : false;
            spread.getSyntheticSymbolData().removeAttribute(112);
        }

        boolean askSizeChanged = true;
        if (gotAsk) {
            askSizeChanged = this.setSize(minAskSize, spread.getSyntheticSymbolData(), 103);
        }
        else {
            askSizeChanged = spread.getSyntheticSymbolData().getAttribute(103) != null ? true : false;
            spread.getSyntheticSymbolData().removeAttribute(103);
        }
        if (spread.trace) {
            spread.debugText += String.format("     Min:             %2d           %2d    Changed? %b || %b \r\n", minBidSize, minAskSize, bidSizeChanged, askSizeChanged);
        }

        // True if either stored size was created, changed or removed.
        return (bidSizeChanged || askSizeChanged);
    }

    /**
     * get the bid/ask sizes of a leg; for a sell leg the bid and ask sides are swapped
     *
     * @param spread synthetic symbol in question
     * @param isBuy  true if the leg side is BUY
     * @param sd     SymbolData of the leg
     * @param ratio  leg ratio, only shown in the trace output
     * @return leg sizes, -1 where a size is missing
     */
    private int[] getAdjLegSizes(MultiLegSpread spread, boolean isBuy, SymbolData sd, BigDecimal ratio) {
        //Buy LegSize = bid size : Sell LegSize = ask size
        int[] sizes = {-1, -1};
        if (sd != null) {
            // For a sell leg the bid and ask sides are swapped, so sizes[0] always holds the size
            // that feeds the spread bid.
            LongAD bad = (LongAD) sd.getAttribute(isBuy ? 112 : 103);
            LongAD aad = (LongAD) sd.getAttribute(isBuy ? 103 : 112);
            BigDecimal bid, ask;
            // These values are only used for the trace text; a missing size is printed as "null".
            bid = bad == null ? null : new BigDecimal(bad.getIntValue());
            ask = aad == null ? null : new BigDecimal(aad.getIntValue());
            if (bad != null) {
                sizes[0] = bad.getIntValue();
            }
            if (aad != null) {
                sizes[1] = aad.getIntValue();
            }
            if (spread.trace) {
                spread.debugText += String.format(" %8s    %4.0f/%.4f= %2d  %4.0f/%.4f= %2d\r\n", sd.getDisplaySymbolString(), bid, ratio, sizes[0], ask, ratio, sizes[1]);
            }
        }

        return sizes;
    }

    /**
     * Creates the attribute on first use. The value and its update time are written only when the
     * size differs, and the method returns whether it did.
     */
    private boolean setSize(int size, SymbolData sd, int attributeID) {
        LongAD ad = (LongAD) sd.getAttribute(attributeID);
        if (ad == null) {
            ad = new LongAD(sd, attributeID);
            sd.putAttribute(ad);
        }
        Long lValue = (long) size;
        Long pValue = ad.getLongValue();
        boolean changed = false;
        if (pValue == null || !pValue.equals(lValue)) {
            ad.setValue(lValue);
            ad.setLastUpdateLocalTime(System.currentTimeMillis());
            changed = true;
        }
        return changed;
    }

}

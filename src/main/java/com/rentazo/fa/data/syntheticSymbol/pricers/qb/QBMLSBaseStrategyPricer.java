package com.rentazo.fa.data.syntheticSymbol.pricers.qb;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.pricers.AbstractMultiLegPricer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.BitSet;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base pricer for multileg strategies: collects the legs' fx rates and
 * computes the combined bid and ask sizes
 */
public abstract class QBMLSBaseStrategyPricer extends AbstractMultiLegPricer implements FxRateSubscriber.Listener {
    /**
     * Scratch pair reused per leg: [0] is the leg's ratio-adjusted size on the spread bid, [1] on
     * the spread ask, or -1 when the leg has no symbol data.
     */
    protected int[] ratioAdjustedSizes; // used to store as bid and ask sizes, ratio adj for a leg, used temporarily
    protected boolean quoteBidAskSize = true;
    protected Optional<BigDecimal>[] fxRateValues;
    protected boolean isFxInitialized = false;
    protected boolean isFxCompleted = false;
    private final BitSet fxLegsReported = new BitSet();
    /**
     * Once set, cleanup and every fx callback or calculation become no-ops, so late subscriber
     * notifications do nothing.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    public QBMLSBaseStrategyPricer() {
        // top of book is not required by this pricer
        setRequiresTopOfBook(false);
    }

    @Override
    public void cleanup() {
        // compareAndSet lets only the first caller run super.cleanup, even when cleanup is called
        // concurrently.
        if (disposed.compareAndSet(false, true)) {
            super.cleanup();
        }
    }

    /**
     * Obtain the fx rates for the legs, subscribing for them where needed and possible
     *
     * @param multiLegSpread the data to examine for fx rates
     */
    public void subscribeFxRateValues(MultiLegSpread multiLegSpread) {
        if (disposed.get()) {
            return;
        }
        if (multiLegSpread != null && !isSuppressFXSubscriptions()) {
            isFxInitialized = true;
            // Each subscription pass counts from zero, so every leg must report again before
            // isFxCompleted is set.
            fxLegsReported.clear();
            // ensure we have an adequate holder for the fx rates
            if (fxRateValues == null || fxRateValues.length != multiLegSpread.getLegCount()) {
                // The array is replaced only when the leg count differs; otherwise rates from an
                // earlier pass stay until overwritten.
                fxRateValues = new Optional[multiLegSpread.getLegCount()];
            }
            String baseCcy = (String) multiLegSpread.getAttribute("Base_Ccy");
            // build up the fx rate values for the legs, as needed and if we can
            for (int legIndex = 0; legIndex < multiLegSpread.getLegCount(); legIndex++) {
                // can either be a Double for a fixed rate, or a String holding either a fixed rate
                // or a special keyword like 'PClose' or 'Last+'
                MultiLegSpread spread = (MultiLegSpread) getSyntheticSymbol();
                Object fxSetting = spread.getAttribute(legIndex, "FX_Rate");
                if (fxSetting == null) {
                    // A leg without an FX_Rate setting subscribes to the Last+ rate.
                    fxSetting = "Last+"; // default behaviour
                }
                // Fixed rates go through handleRate right away, so they count toward completion
                // during this loop. A setting that is neither Double nor String is not counted at
                // all.
                if (fxSetting instanceof Double) {
                    com.google.common.base.Optional<BigDecimal> googleOptional = com.google.common.base.Optional.of(MultiLegEntity.getFxRateBigDecimal(((Double) fxSetting).doubleValue()));
                    handleRate(legIndex, googleOptional);
                } else if (fxSetting instanceof String) {
                    String fxValueStr = (String) fxSetting;
                    // first check for a special keyword, like PClose or Last+
                    boolean isPCloseOrLastPlus = fxValueStr.equalsIgnoreCase("PClose") || fxValueStr.equalsIgnoreCase("Last+");
                    if (!isPCloseOrLastPlus) {
                        // so treat it as a fixed rate
                        com.google.common.base.Optional<BigDecimal> googleOptional = com.google.common.base.Optional.of(MultiLegEntity.getFxRateBigDecimal(fxValueStr));
                        handleRate(legIndex, googleOptional);
                    } else {
                        String ccy = (String) multiLegSpread.getAttribute(legIndex, "Ccy");
                        // PClose subscribes field 121 and Last+ field 202.
                        int fieldId = fxValueStr.equalsIgnoreCase("PClose") ? 121 : 202;
                        // The subscriber reports back to this listener; the leg counts toward
                        // completion only when that report arrives.
                        new FxRateSubscriber(fieldId, legIndex, ccy, baseCcy, this);
                        // now we just wait for a notification to handleRate(legIndex, value)
                    }
                }
            }
        }
    }

    protected abstract String getOperatorString();

    protected abstract BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals);

    protected abstract Boolean isBidAskValid(BigDecimal term1, BigDecimal term2);

    /**
     * Override base class - here we return an array indexed by leg
     *
     * @return fx rates
     * @see AbstractMultiLegPricer#getFxRates()
     */
    @Override
    public Optional<BigDecimal>[] getFxRates() {
        return fxRateValues;
    }

    @Override
    public void setFxRate(int legIndex, String rate) {
        if (disposed.get()) {
            return;
        }
        MultiLegSpread spread = (MultiLegSpread) getSyntheticSymbol();
        // Lazy set-up for the case where no subscription pass has run yet.
        if (!isFxInitialized) {
            isFxInitialized = true;
            fxLegsReported.clear();
            if (fxRateValues == null || fxRateValues.length != spread.getLegCount()) {
                fxRateValues = new Optional[spread.getLegCount()];
            }
        }
        fxRateValues[legIndex] = Optional.of(MultiLegEntity.getFxRateBigDecimal(rate));
        // Each leg counts once, so completion needs every leg to have reported.
        fxLegsReported.set(legIndex);
        if (fxLegsReported.cardinality() == spread.getLegCount()) {
            isFxCompleted = true;
            // our fx is done, if there was an error, leave it so, and exit
            if (!spread.isError()) {
                calculateSyntheticSymbolDataAttributes(spread);
            }
        }
    }

    /**
     * handle a rate update, specified as a BigDecimal in a google Optional.
     * If a value is present, and we have received all the fx rates, call calculate
     *
     * @param legIndex       0-based leg identifier to which the fx rate applies
     * @param googleOptional the fx rate, or absent if it is not available
     */
    @Override
    public synchronized void handleRate(int legIndex, com.google.common.base.Optional<BigDecimal> googleOptional) {
        if (disposed.get()) {
            return;
        }
        // rates were dropped by invalidatePricing; the next subscription pass obtains them again
        if (fxRateValues == null) {
            return;
        }
        MultiLegSpread spread = (MultiLegSpread) getSyntheticSymbol();
        if (googleOptional.isPresent()) {
            Optional<BigDecimal> javaOptional = Optional.of(googleOptional.get());
            fxRateValues[legIndex] = javaOptional;
        } else {
            // An absent rate still counts below, so completion is reached and the error stays set.
            spread.setError("Req'd FX Rate not available");
        }
        fxLegsReported.set(legIndex);
        if (fxLegsReported.cardinality() == spread.getLegCount()) {
            boolean hasErrors = false;
            for (int i = 0; i < spread.getLegCount(); i++) {
                if (fxRateValues[i] == null || !fxRateValues[i].isPresent()) {
                    hasErrors = true;
                    break;
                }
            }
            // The error is cleared only when every leg holds a rate; otherwise the calculation
            // below is skipped.
            if (!hasErrors) {
                spread.clearError();
            }
            isFxCompleted = true;
            // our fx is done, if there was an error, leave it so, and exit
            if (!spread.isError()) {
                calculateSyntheticSymbolDataAttributes(spread);
            }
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

    @Override
    public Object getValueForColumn(SyntheticSymbol ssym, String headerTitle) {
        MultiLegSpread spread = (MultiLegSpread) ssym;
        if (headerTitle.equals("Bid") && spread.getSyntheticSymbolData() != null) {
            return spread.getSyntheticSymbolData().getAttribute(35);
        }
        if (headerTitle.equals("Ask") && spread.getSyntheticSymbolData() != null) {
            return spread.getSyntheticSymbolData().getAttribute(34);
        }
        if (headerTitle.equals("BSize") && spread.getSyntheticSymbolData() != null) {
            return spread.getSyntheticSymbolData().getAttribute(112);
        }
        if (headerTitle.equals("ASize") && spread.getSyntheticSymbolData() != null) {
            return spread.getSyntheticSymbolData().getAttribute(103);
        }
        // Any other header, or a spread without synthetic data, yields null.
        return null;
    }

    @Override
    public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String headerTitle)
            throws IllegalArgumentException {
        return super.validateValueForColumn(ssym, value, headerTitle);
    }

    @Override
    public void invalidatePricing() {
        // reset the fx state and drop the rates, so they are obtained again
        if (!isSuppressFXSubscriptions()) {
            isFxInitialized = false;
            isFxCompleted = false;
            fxRateValues = null;
        }
    }

    /**
     * Computes the combined bid and ask sizes as the minimum of the legs' ratio adjusted sizes,
     * clearing them when a leg has no size.
     *
     * @return true if the bid or ask size changed
     */
    @Override
    public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym) {
        if (disposed.get()) {
            return false;
        }
        if (!quoteBidAskSize) {
            return false;
        }
        final MultiLegSpread spread = (MultiLegSpread) ssym;
        // Seeded with MAX_VALUE so the first sized leg sets the minimum. With zero legs both flags
        // stay true and MAX_VALUE is written as the size.
        int minBidSize = Integer.MAX_VALUE;
        int minAskSize = Integer.MAX_VALUE;
        // A flag turns false at the first leg lacking that size and stays false. Example: leg A
        // bid 10 ratio 2 gives 5, leg B bid 3 ratio 1 gives 3, so the combined bid size is 3.
        boolean gotBid = true;
        boolean gotAsk = true;
        if (spread.trace) {
            spread.debugText = spread.getName()
                    + " -----------------------------------------\r\nSizes:               Bid          Ask\r\n";
        }
        // iterate over the legs to determine the min size - then update the ssym attributes
        for (int i = 0; i < spread.getLegCount(); i++) {
            BigDecimal legRatio = spread.getLegRatio(i);
            // Any non-null value, whatever its content, makes every ratio 1.
            if (spread.getAttribute("Ignore_Ratios_When_Pricing") != null) {
                legRatio = BigDecimal.ONE;
            }
            // determine if this leg is a buy element or a sell
            boolean isLegBuy = spread.getAttribute(i, "Side").equals("BUY");
            ratioAdjustedSizes = getAdjLegSizes(spread, isLegBuy, spread.getSubscribedSymbolData(i), legRatio);
            if (gotBid && ratioAdjustedSizes[0] > 0) {
                minBidSize = Math.min(minBidSize, ratioAdjustedSizes[0]);
            } else {
                gotBid = false;
            }
            if (gotAsk && ratioAdjustedSizes[1] > 0) {
                minAskSize = Math.min(minAskSize, ratioAdjustedSizes[1]);
            } else {
                gotAsk = false;
            }
        }
        // set bid sizes and ask sizes as appropriate, else clear them out
        boolean bidSizeChanged = true;
        if (gotBid) {
            bidSizeChanged = setSize(minBidSize, spread.getSyntheticSymbolData(), 112);
        } else {
            // Reports a change only when there was a size to remove.
            bidSizeChanged = spread.getSyntheticSymbolData().getAttribute(112) != null;
            spread.getSyntheticSymbolData().removeAttribute(112);
        }
        boolean askSizeChanged = true;
        if (gotAsk) {
            askSizeChanged = setSize(minAskSize, spread.getSyntheticSymbolData(), 103);
        } else {
            askSizeChanged = spread.getSyntheticSymbolData().getAttribute(103) != null;
            spread.getSyntheticSymbolData().removeAttribute(103);
        }
        if (spread.trace) {
            spread.debugText = spread.debugText
                    + String.format("     Min:             %2d           %2d    Changed? %b || %b \r\n",
                    minBidSize, minAskSize, bidSizeChanged, askSizeChanged);
        }
        return bidSizeChanged || askSizeChanged;
    }

    /**
     * @param spread     MultiLegSpread containing the leg we are working with
     * @param isBuy      true if buy on the bid else sell on the offer
     * @param symbolData symbol data used to grab bid and offer sizes from
     * @param ratio      ratio of leg
     * @return result array with bid and offer size respectively after adjusting for ratio
     */
    private int[] getAdjLegSizes(MultiLegSpread spread, boolean isBuy, SymbolData symbolData, BigDecimal ratio) {
        RoundingMode roundingMode = RoundingMode.DOWN;
        int[] sizes = new int[]{-1, -1};
        if (symbolData != null) {
            // For a sell leg, the spread bid draws on the leg's ask size and the spread ask on its
            // bid size.
            LongAD bidAd = (LongAD) symbolData.getAttribute(isBuy ? 112 : 103);
            LongAD askAd = (LongAD) symbolData.getAttribute(isBuy ? 103 : 112);
            BigDecimal ask = askAd == null ? null : new BigDecimal(askAd.getIntValue());
            BigDecimal bid = bidAd == null ? null : new BigDecimal(bidAd.getIntValue());
            if (bid != null) {
                // Rounds down, e.g. 7 / 2 = 3. A zero ratio makes divide throw
                // ArithmeticException.
                BigDecimal sz = bid.divide(ratio, 0, roundingMode);
                // A size below the ratio, including 0, still yields 1; only a missing attribute
                // yields -1.
                sizes[0] = Math.max(1, sz.intValue());
            }
            if (ask != null) {
                BigDecimal sz = ask.divide(ratio, 0, roundingMode);
                sizes[1] = Math.max(1, sz.intValue());
            }
            if (spread.trace) {
                spread.debugText = spread.debugText
                        + String.format(" %8s    %4.0f/%.4f= %2d  %4.0f/%.4f= %2d\r\n",
                        symbolData.getDisplaySymbolString(), bid, ratio, sizes[0], ask, ratio, sizes[1]);
            }
        }
        // otherwise return -1's
        return sizes;
    }

    /**
     * Set a size on the symbol data, creating its LongAD attribute if needed
     *
     * @param size        integer to set
     * @param symbolData  SymbolData to set it on
     * @param attributeID 112 or 103
     * @return true if it changed otherwise false
     */
    private boolean setSize(int size, SymbolData symbolData, int attributeID) {
        LongAD ad = (LongAD) symbolData.getAttribute(attributeID);
        if (ad == null) {
            ad = new LongAD(symbolData, attributeID);
            symbolData.putAttribute(ad);
        }
        Long lValue = Long.valueOf(size);
        Long pValue = ad.getLongValue();
        boolean changed = false;
        if (pValue == null || !(pValue.equals(lValue))) {
            ad.setValue(lValue);
            // The timestamp moves only when the value actually changes.
            ad.setLastUpdateLocalTime(System.currentTimeMillis());
            changed = true;
        }
        return changed;
    }
}

package com.rentazo.fa.data.syntheticSymbol.pricers.gs;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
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
 * Two legged strategies calculate sizes the same way
 */
public abstract class GSMLSBaseStrategyPricer extends AbstractMultiLegPricer implements FxRateSubscriber.Listener
{

    /**
     * On by default. The basket and roll subclasses turn it off.
     */
    protected boolean                    quoteBidAskSize = true;
    //attributes for sizes - these do NOT act like attributes in the strategy.
    //indices:
    // 0 == BSize
    // 1== ASize
    protected int[]                      ratioAdjustedSizes;
    //this array hold the fx rates, if applicable;
    protected Optional<BigDecimal>[]     fxRateValues;
    protected boolean                    isFxInitialized = false;
    protected boolean                    isFxCompleted   = false;
    /**
     * The legs whose FX rate was received in the current round. Sizes are calculated when every
     * leg has one.
     */
    private final BitSet                 fxLegsReported  = new BitSet();
    private AtomicBoolean                disposed        = new AtomicBoolean(false);

    public GSMLSBaseStrategyPricer()
    {
        super();
        this.setRequiresTopOfBook(false);
    }

    @Override
    public void cleanup()
    {
        if (disposed.compareAndSet(false, true))
        {
            super.cleanup();
        }
    }


    /**
     * For each leg, a Double FX_Rate or a typed string is used as a fixed rate right away. PClose
     * and Last+ (case-insensitive) subscribe for a live rate, and an unset FX_Rate defaults to
     * Last+.
     */
    public void subscribeFxRateValues(MultiLegSpread spreadSymbol)
    {
        if (disposed.get())
            return;

        if (spreadSymbol == null || isSuppressFXSubscriptions())
        {
            return;
        }

        this.isFxInitialized = true;
        // Reset so counts from an earlier round cannot complete this one early.
        this.fxLegsReported.clear();

        Log.ui(this, "Initializing FX rates for: " + spreadSymbol.getName());
        // The array is reallocated only when the leg count changes; otherwise earlier entries stay
        // until overwritten.
        if (fxRateValues == null || fxRateValues.length != spreadSymbol.getLegCount())
            this.fxRateValues = new Optional[spreadSymbol.getLegCount()];
        String baseCcy = (String) spreadSymbol.getAttribute("Base_Ccy");
        for (int legIndex = 0 ; legIndex < spreadSymbol.getLegCount() ; legIndex++)
        {
            MultiLegSpread spread = (MultiLegSpread) this.getSyntheticSymbol();
            Object fxSetting = spread.getAttribute(legIndex, "FX_Rate");
            if (fxSetting == null)
            { //user didn't set it at all, default to Last+
                fxSetting = "Last+";
            }
            //if the value will not change, cache it.
            if (fxSetting instanceof Double)
            {
                //double, no other work required
                com.google.common.base.Optional<BigDecimal> googleOptional = com.google.common.base.Optional.of(MultiLegEntity.getFxRateBigDecimal(((Double) fxSetting).doubleValue()));
                // Fixed rates go through handleRate at once, so they count toward completion like
                // live rates.
                this.handleRate(legIndex, googleOptional);
            }
            else
            {
                if (fxSetting instanceof String)
                {
                    String fxValueStr = (String) fxSetting;
                    boolean isPCloseOrLastPlus = fxValueStr.equalsIgnoreCase("PClose") || fxValueStr.equalsIgnoreCase("Last+");
                    if (!isPCloseOrLastPlus)
                    {
                        //in this case user has manually entered the val.
                        com.google.common.base.Optional<BigDecimal> googleOptional = com.google.common.base.Optional.of(MultiLegEntity.getFxRateBigDecimal(fxValueStr));
                        this.handleRate(legIndex, googleOptional);
                    }
                    else
                    {
                        String ccy = (String) spreadSymbol.getAttribute(legIndex, "Ccy");
                        // PClose subscribes to field 121 and Last+ to field 202.
                        int fieldId = fxValueStr.equalsIgnoreCase("PClose") ? 121 : 202;
                        // This pricer is passed as the subscriber's listener.
                        new FxRateSubscriber(fieldId, legIndex, ccy, baseCcy, this);
                    }
                }
            }
        } // for legs
    }

    protected abstract String getOperatorString();

    protected abstract BigDecimal getBidAskResult(BigDecimal term1, BigDecimal term2, int decimals);

    protected abstract Boolean isBidAskValid(BigDecimal term1, BigDecimal term2);

    @Override
    public Optional<BigDecimal>[] getFxRates()
    {
        // Null before the first subscription and after invalidatePricing clears the rates.
        return fxRateValues;
    }

    @Override
    public void setFxRate(int legIndex, String rate)
    {
        if (disposed.get())
            return;

        MultiLegSpread spread = (MultiLegSpread) this.getSyntheticSymbol();
        Log.mkt(this, "Setting fx rate for leg: %d to %s", legIndex, rate);
        // Only the first call of a round allocates the array and resets the count, so later calls
        // keep the rates already set.
        if (!isFxInitialized)
        { //if an FX rate is not specified, it could happen that other pricing params come in.  When
            //this happens, don't recreate the FX rates array
            this.isFxInitialized = true;
            this.fxLegsReported.clear();
            Log.ui(this, "Initializing FX rates for: " + spread.getName());
            if (fxRateValues == null || fxRateValues.length != spread.getLegCount())
                this.fxRateValues = new Optional[spread.getLegCount()];
        }
        // legIndex must be within the leg count.
        fxRateValues[legIndex] = Optional.of(MultiLegEntity.getFxRateBigDecimal(rate));
        // Each leg counts once, so setting the same leg twice still counts once.
        fxLegsReported.set(legIndex);
        // Completion runs on every call once each leg has reported.
        if (fxLegsReported.cardinality() == spread.getLegCount())
        {
            //we're done, now calculate the synth data attributes.
            this.isFxCompleted = true;
            Log.mkt(this, "fx rates for: " + spread.getName() + " are complete. All subscriptions done.");
            if (!spread.isError())
            {
                this.calculateSyntheticSymbolDataAttributes(spread);
            }
        }

    }

    /**
     * Synchronized so rate callbacks do not race on the count and the rates array.
     */
    @Override
    public synchronized void handleRate(int legIndex, com.google.common.base.Optional<BigDecimal> googleOptional)
    {
        if (disposed.get())
            return;
        // rates were dropped by invalidatePricing; the next subscription pass obtains them again
        if (fxRateValues == null)
            return;

        MultiLegSpread spread = (MultiLegSpread) this.getSyntheticSymbol();
        // A missing rate marks the spread in error but still counts toward completion.
        if (googleOptional.isPresent())
        {
            Optional<BigDecimal> javaOptional = Optional.of(googleOptional.get());
            Log.mkt(this, "recv'd ccy rate for leg: %d: %s", legIndex, googleOptional.get());
            // The rates array must already exist; subscribeFxRateValues allocates it.
            this.fxRateValues[legIndex] = javaOptional;
        }
        else
        { //DNE
            Log.mkt(this, "ccy rate for leg: %d: not available", legIndex);
            spread.setError("Req'd FX Rate not available");
        }
        fxLegsReported.set(legIndex);
        if (fxLegsReported.cardinality() == spread.getLegCount())
        {
            //we're done, now calculate the synth data attributes.
            boolean hasErrors = false;
            // Clears the error only if every leg now has a rate. This covers an earlier missing
            // rate that was later filled.
            for (int i = 0 ; i < spread.getLegCount() ; i++)
            {
                if (fxRateValues[i] == null || !fxRateValues[i].isPresent())
                {
                    hasErrors = true;
                    break;
                }
            }
            if (!hasErrors)
            {
                //we might have erroed on a fx req, but no the last.
                spread.clearError();
            }
            this.isFxCompleted = true;
            Log.mkt(this, "fx rates for: " + spread.getName() + " are complete. All subscriptions done.");
            // No sizes are calculated while the spread is in error.
            if (spread.isError())
            {
                return;
            }
            this.calculateSyntheticSymbolDataAttributes(spread);

        }
    }

    @Override
    public String[] getSyntheticSymbolAttributeNames()
    {
        return new String[0];
    }

    @Override
    public void initializeSyntheticSymbol(SyntheticSymbol ssym)
    {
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
    public Object getValueForColumn(SyntheticSymbol ssym, String columnName)
    {
        MultiLegSpread spread = (MultiLegSpread) ssym;
        if (columnName.equals("Bid") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(35); }
        if (columnName.equals("Ask") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(34); }

        if (columnName.equals("BSize") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(112); }
        if (columnName.equals("ASize") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(103); }
        // Unlike the bluecrest pricer, other columns give null instead of the superclass value.
        return null;
    }

    @Override
    public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName) throws IllegalArgumentException
    {
        return super.validateValueForColumn(ssym, value, columnName);
    }

    @Override
    public void invalidatePricing()
    {
        // Clears the FX state so the next subscription or setFxRate starts a new round. It does
        // nothing while FX subscriptions are suppressed.
        if (!isSuppressFXSubscriptions())
        {
            this.isFxInitialized = false;
            this.isFxCompleted = false;
            this.fxRateValues = null;
        }
    }

    @Override
    public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym)
    {
        if (disposed.get())
            return false;

        if (!quoteBidAskSize)
            return false;
        MultiLegSpread spread = (MultiLegSpread) ssym;

        int minBidSize = Integer.MAX_VALUE;
        int minAskSize = Integer.MAX_VALUE;
        boolean gotBid = true, gotAsk = true;
        if (spread.trace)
            spread.debugText = spread.getName() + " -----------------------------------------\r\n" + "Sizes:               Bid          Ask\r\n";
        for (int i = 0 ; i < spread.getLegCount() ; i++)
        {
            BigDecimal legRatio = spread.getLegRatio(i);
            // With this set, each leg's raw size is used without dividing by its ratio.
            if (spread.getAttribute("Ignore_Ratios_When_Pricing") != null)
            {
                //we are supposed to use a ratio of 1 instead of the actual ratio value
                legRatio = BigDecimal.ONE;
            }
            boolean isLegBuy = spread.getAttribute(i, "Side").equals("BUY");
            this.ratioAdjustedSizes = getAdjLegSizes(spread, isLegBuy, spread.getSubscribedSymbolData(i), legRatio);
            // Sizes from getAdjLegSizes are never below 1, so only a missing size (-1) drops a
            // side here.
            if (gotBid && ratioAdjustedSizes[0] > 0)
            {
                minBidSize = Math.min(minBidSize, ratioAdjustedSizes[0]);

            }
            else
            {
                gotBid = false;
            }
            if (gotAsk && ratioAdjustedSizes[1] > 0)
            {
                minAskSize = Math.min(minAskSize, ratioAdjustedSizes[1]);

            }
            else
            {
                gotAsk = false;
            }
        }//end for

        //add the custom sizing to the attributes
        boolean bidSizeChanged = true;
        if (gotBid)
        {
            bidSizeChanged = this.setSize(minBidSize, spread.getSyntheticSymbolData(), 112);
        }
        else
        {
            bidSizeChanged = spread.getSyntheticSymbolData().getAttribute(112) != null ? true : false;
            spread.getSyntheticSymbolData().removeAttribute(112);
        }

        boolean askSizeChanged = true;
        if (gotAsk)
        {
            askSizeChanged = this.setSize(minAskSize, spread.getSyntheticSymbolData(), 103);
        }
        else
        {
            askSizeChanged = spread.getSyntheticSymbolData().getAttribute(103) != null ? true : false;
            spread.getSyntheticSymbolData().removeAttribute(103);
        }
        if (spread.trace)
        {
            spread.debugText += String.format("     Min:             %2d           %2d    Changed? %b || %b \r\n", minBidSize, minAskSize, bidSizeChanged, askSizeChanged);
        }

        return (bidSizeChanged || askSizeChanged);
    }

    /**
     * get the bid/ask sizes of a leg divided by its ratio, rounded down and at least 1
     *
     * @param spread synthetic symbol in question
     * @param isBuy  true if the leg side is BUY
     * @param sd     SymbolData of the leg
     * @param ratio  big decimal ratio of the leg
     * @return adjusted leg sizes, -1 where a size is missing
     */
    private int[] getAdjLegSizes(MultiLegSpread spread, boolean isBuy, SymbolData sd, BigDecimal ratio)
    {
        RoundingMode roundingMode = RoundingMode.DOWN;
        //Buy LegSize = bid size : Sell LegSize = ask size
        int[] sizes = {-1, -1};
        if (sd != null)
        {
            LongAD bad = (LongAD) sd.getAttribute(isBuy ? 112 : 103);
            LongAD aad = (LongAD) sd.getAttribute(isBuy ? 103 : 112);
            BigDecimal ask = aad == null ? null : new BigDecimal(aad.getIntValue());
            BigDecimal bid = bad == null ? null : new BigDecimal(bad.getIntValue());
            if (bid != null)
            {
                // Scale 0 with DOWN keeps only the whole part. Example: 250 / 3 = 83. A zero ratio
                // throws ArithmeticException.
                BigDecimal sz = bid.divide(ratio, 0, roundingMode);
                // Small results are raised to 1, so 2 / 3 = 0 becomes 1 and a raw size of 0 also
                // becomes 1.
                sizes[0] = Math.max(1, sz.intValue()); //size must be > 0
            }
            if (ask != null)
            {
                BigDecimal sz = ask.divide(ratio, 0, roundingMode);
                sizes[1] = Math.max(1, sz.intValue()); //size must be > 0
            }
            if (spread.trace)
            {
                spread.debugText += String.format(" %8s    %4.0f/%.4f= %2d  %4.0f/%.4f= %2d\r\n", sd.getDisplaySymbolString(), bid, ratio, sizes[0], ask, ratio, sizes[1]);
            }
        }

        return sizes;
    }

    /**
     * Writes the value and its update time only when the size differs, and returns whether it did.
     */
    private boolean setSize(int size, SymbolData sd, int attributeID)
    {
        LongAD ad = (LongAD) sd.getAttribute(attributeID);
        if (ad == null)
        {
            ad = new LongAD(sd, attributeID);
            sd.putAttribute(ad);
        }
        Long lValue = (long) size;
        Long pValue = ad.getLongValue();
        boolean changed = false;
        if (pValue == null || !pValue.equals(lValue))
        {
            ad.setValue(lValue);
            ad.setLastUpdateLocalTime(System.currentTimeMillis());
            changed = true;
        }
        return changed;
    }

}

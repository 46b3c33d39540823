package com.rentazo.fa.data.syntheticSymbol.pricers.bluecrest;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.pricers.AbstractMultiLegPricer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Two legged strategies calculate sizes the same way
 */
public class BCMLSBaseStrategyPricer extends AbstractMultiLegPricer
{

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


    public BCMLSBaseStrategyPricer()
    {
        super();
        this.setRequiresTopOfBook(false);
    }

    @Override
    public void cleanup()
    {
        // compareAndSet lets only the first caller, even among concurrent ones, reach
        // super.cleanup.
        if (disposed.compareAndSet(false, true))
        {
            super.cleanup();
        }
    }

    protected boolean isYieldPricer()
    {
        // True for BCMLSYieldDifferenceStrategyPricer and any subclass of it.
        return this instanceof BCMLSYieldDifferenceStrategyPricer;
    }

    @Override
    public Optional<BigDecimal>[] getFxRates()
    {
        // This pricer keeps no FX rates, so callers get null, not an empty array.
        return null;
    }

    @Override
    public void setFxRate(int legIndex, String rate)
    {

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
        // BSize and ASize read attributes 112 and 103, the same IDs the size calculation writes.
        if (columnName.equals("Bid") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(35); }
        if (columnName.equals("Ask") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(34); }

        if (columnName.equals("BSize") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(112); }
        if (columnName.equals("ASize") && spread.getSyntheticSymbolData() != null)
        { return spread.getSyntheticSymbolData().getAttribute(103); }
        // Other columns, or a spread with no synthetic data, go to the superclass.
        return super.getValueForColumn(spread, columnName);
    }

    @Override
    public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName) throws IllegalArgumentException
    {
        return super.validateValueForColumn(ssym, value, columnName);
    }

    @Override
    public void invalidatePricing()
    {

    }

    @Override
    public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym)
    {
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
        for (int i = 0 ; i < spread.getLegCount() ; i++)
        {
            BigDecimal legRatio = spread.getLegRatio(i);
            // Each leg size is divided by the ratio, so this setting leaves the sizes undivided.
            if (spread.getAttribute("Ignore_Ratios_When_Pricing") != null)
            {
                //we are supposed to use a ratio of 1 instead of the actual ratio value
                legRatio = BigDecimal.ONE;
            }
            // Only an exact "BUY" is a buy leg; any other Side is treated as a sell. A null Side
            // throws NullPointerException.
            boolean isLegBuy = spread.getAttribute(i, "Side").equals("BUY");
            this.ratioAdjustedSizes = getAdjLegSizes(spread, isLegBuy, spread.getSubscribedSymbolData(i), legRatio);
            // One leg with a missing or non-positive size drops that side for the whole spread.
            // Example: bid sizes 10, 0, 7 give no spread bid size, so attribute 112 is removed.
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
            // Removing the size counts as a change only if a value was there before.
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

        // True if either stored size was created, changed or removed.
        return (bidSizeChanged || askSizeChanged);
    }

    /**
     * get the bid/ask sizes of a leg; for a sell leg the bid and ask sides are swapped
     *
     * @param spread synthetic symbol in question
     * @param isBuy  true if the leg side is BUY
     * @param sd     SymbolData of the leg
     * @param ratio  leg ratio that each leg size is divided by
     * @return leg sizes, -1 where a size is missing
     */
    private int[] getAdjLegSizes(MultiLegSpread spread, boolean isBuy, SymbolData sd, BigDecimal ratio)
    {
        //Buy LegSize = bid size : Sell LegSize = ask size
        int[] sizes = {-1, -1};
        if (sd != null)
        {
            // For a sell leg the bid and ask sides are swapped, so sizes[0] always holds the size
            // that feeds the spread bid.
            LongAD bad = (LongAD) sd.getAttribute(isBuy ? 112 : 103);
            LongAD aad = (LongAD) sd.getAttribute(isBuy ? 103 : 112);
            BigDecimal bid, ask;
            // These values are divided by the ratio; a missing size is printed as "null" in the trace.
            bid = bad == null ? null : new BigDecimal(bad.getIntValue());
            ask = aad == null ? null : new BigDecimal(aad.getIntValue());
            if (bad != null)
            {
                sizes[0] = bid.divide(ratio, 0, RoundingMode.DOWN).intValue();
            }
            if (aad != null)
            {
                sizes[1] = ask.divide(ratio, 0, RoundingMode.DOWN).intValue();
            }
            if (spread.trace)
            {
                spread.debugText += String.format(" %8s    %4.0f/%.4f= %2d  %4.0f/%.4f= %2d\r\n", sd.getDisplaySymbolString(), bid, ratio, sizes[0], ask, ratio, sizes[1]);
            }
        }

        return sizes;
    }

    /**
     * Creates the attribute on first use. The value and its update time are written only when the
     * size differs, and the method returns whether it did.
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

/*
 * Computes where the last trade sits within the high-low range as a fraction, and formats that
 * fraction as a percentage. The current and previous values both use the current high and low and
 * differ only in using the current or the previous last value.
 */
package com.rentazo.fa.data;

public class RangePercentAD
    extends NetChangePercentAD
{
    private static final String ZERO_STRING = "0.00";
    private static final String PERCENT_STRING = "%";

    /**
     * Returns 0.0 until the parent has high, low and last attributes; the update time is copied
     * from last, so this value ages with trades.
     */
    public Object getValue()
    {
        double range = 0.0;

        SymbolData symbolData = getParent();
        if (symbolData != null)
        {
            LongAD high = (LongAD)symbolData.getAttribute(104);
            LongAD low = (LongAD)symbolData.getAttribute(108);
            LongAD last = (LongAD)symbolData.getAttribute(116);
            if ((high != null) && (low != null) && (last != null))
            {
                range = computeRange(low.getLongValue(), high.getLongValue(), last.getLongValue());
                setLastUpdateLocalTime(last.getLastUpdateLocalTime());
            }
        }

        return range;
    }

    public Object getPreviousValue()
    {
        double range = 0.0;

        SymbolData symbolData = getParent();
        if (symbolData != null)
        {
            LongAD high = (LongAD)symbolData.getAttribute(104);
            LongAD low = (LongAD)symbolData.getAttribute(108);
            LongAD last = (LongAD)symbolData.getAttribute(116);
            if ((high != null) && (low != null) && (last != null))
            {
                range = computeRange(low.getLongValue(), high.getLongValue(), last.getPreviousLongValue());
            }
        }

        return range;
    }

    /**
     * Fraction (last - low) / (high - low). Example: low 100, high 200 and last 150 give 0.5. When
     * high equals low the result is positive infinity rather than a division error.
     */
    private static double computeRange(long lowInt, long highInt, long lastInt)
    {
        double result = Double.POSITIVE_INFINITY;
        long denom = highInt - lowInt;
        if (denom != 0)
        {
            result = ((double)(lastInt - lowInt)) / denom;
        }
        return result;
    }

    public String getFormattedString()
    {
        String returnString = ZERO_STRING;

        Double rangePercent = (Double)getValue();
        // Infinite or NaN ranges, such as when high equals low, display as 0.00.
        if ((rangePercent != null) && (!rangePercent.isNaN()) && (!rangePercent.isInfinite()))
        {
            // Narrowed to float before scaling, so the percentage has float precision; a fraction
            // of 0.5 becomes 50 before it is rounded to two places.
            double fValue = rangePercent.floatValue() * 100.0f;
            returnString = NumberFormatUtil.roundDoubleToIgnoreParenthesis(fValue, 2) + PERCENT_STRING;
        }

        return returnString;
    }

    public String toString()
    {
        return getFormattedString();
    }

    /**
     * True only when all three source attributes exist and each of them reports a returned value.
     */
    public boolean getHasValueReturned()
    {
        boolean hasReturned = false;
        SymbolData symbolData = getParent();
        if (symbolData != null)
        {
            LongAD high = (LongAD)symbolData.getAttribute(104);
            LongAD low = (LongAD)symbolData.getAttribute(108);
            LongAD last = (LongAD)symbolData.getAttribute(116);
            if ((high != null) && (low != null) && (last != null))
            {
                if (high.getHasValueReturned() &&
                    last.getHasValueReturned() &&
                    low.getHasValueReturned())
                {
                    hasReturned = true;
                }
            }
        }
        return hasReturned;
    }
}

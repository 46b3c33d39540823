/*
 * Computes the change live from the parent's last and previous-close prices, or from whatever
 * prices a subclass returns through getPrice and getBase. It falls back to the value held by
 * DoubleAD when the parent, either price, or a non-zero value of either is missing.
 * getPreviousDoubleValue works the same way with the price's previous value. getFormattedString
 * renders whatever getValue yields as a percentage.
 */
package com.rentazo.fa.data;

/**
 * The net change of the parent as a fraction of its previous close: (last - previous close) /
 * previous close, so 0.05 is a rise of 5%. Shown as a percentage with two decimals.
 */
public class NetChangePercentAD extends DoubleAD
{
    private static final long serialVersionUID = 1L;

    private static final String ZERO_STRING = "0.00";
    private static final String PERCENT_STRING = "%";

    public NetChangePercentAD()
    {
    }

    public NetChangePercentAD(int inID)
    {
        super(inID);
    }

    public NetChangePercentAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The price the change is of.
     */
    protected PriceAD getPrice(SymbolData inSymbolData)
    {
        // Null when the attribute is absent or not a PriceAD; callers then use the stored value.
        SymbolAttributeData sad = inSymbolData.getAttribute(116);
        return sad instanceof PriceAD ? (PriceAD) sad : null;
    }

    /**
     * The price the change is from.
     */
    protected PriceAD getBase(SymbolData inSymbolData)
    {
        SymbolAttributeData sad = inSymbolData.getAttribute(121);
        return sad instanceof PriceAD ? (PriceAD) sad : null;
    }

    private static double change(long inPrice, long inBase)
    {
        // Example: price 10500 over base 10000 gives 500 / 10000 = 0.05. A zero base yields 0.0
        // instead of an infinite or NaN result.
        return inBase != 0 ? ((double) (inPrice - inBase)) / inBase : 0.0;
    }

    @Override
    public double getDoubleValue()
    {
        SymbolData symbolData = getParent();
        PriceAD price = symbolData != null ? getPrice(symbolData) : null;
        PriceAD base = symbolData != null ? getBase(symbolData) : null;
        // A zero price or base counts as missing, so a zero last price doesn't show as -100% and a
        // zero base doesn't divide by zero.
        if (price != null && base != null && price.getLongValue() != 0 && base.getLongValue() != 0)
        {
            double percent = change(price.getLongValue(), base.getLongValue());
            // The computed change takes the update time of the price it came from.
            setLastUpdateLocalTime(price.getLastUpdateLocalTime());
            return percent;
        }
        return super.getDoubleValue();
    }

    /**
     * The change as of the previous price.
     */
    @Override
    public double getPreviousDoubleValue()
    {
        SymbolData symbolData = getParent();
        PriceAD price = symbolData != null ? getPrice(symbolData) : null;
        PriceAD base = symbolData != null ? getBase(symbolData) : null;
        // The previous price is set against the current base, so the result shows the change
        // before the latest trade.
        if (price != null && base != null && price.getPreviousLongValue() != 0 && base.getLongValue() != 0)
        {
            return change(price.getPreviousLongValue(), base.getLongValue());
        }
        return super.getPreviousDoubleValue();
    }

    @Override
    public boolean getHasValueReturned()
    {
        SymbolData symbolData = getParent();
        PriceAD price = symbolData != null ? getPrice(symbolData) : null;
        PriceAD base = symbolData != null ? getBase(symbolData) : null;
        // Checks only that both prices have values, not that they are non-zero, so this can be
        // true while getDoubleValue still falls back.
        return (price != null && base != null && price.getHasValueReturned() && base.getHasValueReturned())
            || super.getHasValueReturned();
    }

    /**
     * E.g. 0.0523 as "5.23%"; "0.00" while the change can't be had.
     */
    @Override
    public String getFormattedString()
    {
        Double percent = (Double) getValue();
        // Null, NaN and infinite values show as "0.00" with no percent sign.
        if (percent == null || percent.isNaN() || percent.isInfinite())
        {
            return ZERO_STRING;
        }
        // The fraction is scaled to percent first: 0.0523 becomes 5.23, rounded to 2 decimals,
        // then "%" is added.
        return NumberFormatUtil.roundDoubleToIgnoreParenthesis(percent * 100.0, 2) + PERCENT_STRING;
    }

    @Override
    public String toString()
    {
        return getFormattedString();
    }
}

package com.rentazo.fa.data;

import com.rentazo.util.IncrementRuleList;

/**
 * The tick increment of the parent at a price. With tick rules (price boundaries with their
 * increments) the increment depends on the price; otherwise it is the tick size the feed sent
 * (attribute 1585). For Bloomberg symbols the tick size comes first. Rule boundaries and
 * increments are scaled by the price display exponent of the contract (attribute 2360).
 */
public class TickIncrementAD extends DoubleAD
{
    private static final long serialVersionUID = 1L;

    private volatile boolean isBloomberg;

    public TickIncrementAD()
    {
    }

    public TickIncrementAD(int inID)
    {
        super(inID);
    }

    public TickIncrementAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    public void setIsBloomberg(boolean inIsBloomberg)
    {
        isBloomberg = inIsBloomberg;
    }

    private int getDisplayExponent(SymbolData inSymbolData)
    {
        SymbolAttributeData sad = inSymbolData.getAttribute(2360);
        return (sad instanceof IntegerAD) ? ((IntegerAD) sad).getIntValue() : 0;
    }

    private double getTickSize(SymbolData inSymbolData)
    {
        SymbolAttributeData sad = inSymbolData.getAttribute(1585);
        return (sad instanceof NumberAD) ? ((NumberAD) sad).getDoubleValue() : 0.0;
    }

    /**
     * The increment at the price; 0 when the parent gives none.
     */
    public double getDoubleValue(double inPrice)
    {
        SymbolData symbolData = getParent();
        if (symbolData == null)
        {
            return super.getDoubleValue();
        }
        double tickSize = getTickSize(symbolData);
        if (isBloomberg && tickSize > 0)
        {
            return tickSize;
        }
        if (symbolData.hasTickRules())
        {
            IncrementRuleList rules = symbolData.getTickRules();
            double increment = rules.getIncrement(inPrice, getDisplayExponent(symbolData));
            if (increment > 0)
            {
                return increment;
            }
        }
        return tickSize > 0 ? tickSize : super.getDoubleValue();
    }

    /**
     * The increment at the last price.
     */
    @Override
    public double getDoubleValue()
    {
        SymbolData symbolData = getParent();
        SymbolAttributeData last = symbolData != null ? symbolData.getAttribute(116) : null;
        double price = (last instanceof NumberAD) ? ((NumberAD) last).getDoubleValue() : 0.0;
        return getDoubleValue(price);
    }

    /**
     * The price the increments at the given price count from: the boundary of the rule that
     * applies, or NaN when there are no rules.
     */
    public double getBoundary(double inPrice)
    {
        SymbolData symbolData = getParent();
        if (symbolData == null || !symbolData.hasTickRules() || (isBloomberg && getTickSize(symbolData) > 0))
        {
            return Double.NaN;
        }
        return symbolData.getTickRules().getBoundary(inPrice);
    }

    /**
     * Whether the increment depends on the price.
     */
    public boolean isVariableTickIncrement()
    {
        SymbolData symbolData = getParent();
        return symbolData != null && symbolData.getTickRules().getSize() > 1 && !(isBloomberg && getTickSize(symbolData) > 0);
    }

    @Override
    public boolean getHasValueReturned()
    {
        SymbolData symbolData = getParent();
        return symbolData != null && (symbolData.hasTickRules() || symbolData.getAttribute(1585) != null);
    }

    @Override
    public String toString()
    {
        return NumberFormatUtil.roundDoubleTo(getDoubleValue(), 8);
    }
}

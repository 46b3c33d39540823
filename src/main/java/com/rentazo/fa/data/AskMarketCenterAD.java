/*
 * Shows which market center supplied the parent symbol's most recent ask, passing that center to
 * the MarketCenterAD getValue(int) conversion.
 */
package com.rentazo.fa.data;

/**
 * The market center of the parent's last ask.
 */
public class AskMarketCenterAD extends MarketCenterAD
{
    private static final long serialVersionUID = 1L;

    public AskMarketCenterAD()
    {
    }

    public AskMarketCenterAD(int inID)
    {
        super(inID);
    }

    public AskMarketCenterAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public Object getValue()
    {
        SymbolData symbolData = getParent();
        // Without a parent there is no last ask center, so the value stored in this attribute is
        // returned instead.
        return symbolData != null ? getValue(symbolData.getLastAskCenter()) : super.getValue();
    }
}

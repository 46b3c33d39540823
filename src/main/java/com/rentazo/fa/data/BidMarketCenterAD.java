/*
 * Shows which market center supplied the parent symbol's most recent bid, passing that center to
 * the MarketCenterAD getValue(int) conversion.
 */
package com.rentazo.fa.data;

/**
 * The market center of the parent's last bid.
 */
public class BidMarketCenterAD extends MarketCenterAD
{
    private static final long serialVersionUID = 1L;

    public BidMarketCenterAD()
    {
    }

    public BidMarketCenterAD(int inID)
    {
        super(inID);
    }

    public BidMarketCenterAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public Object getValue()
    {
        SymbolData symbolData = getParent();
        // Without a parent there is no last bid center, so the value stored in this attribute is
        // returned instead.
        return symbolData != null ? getValue(symbolData.getLastBidCenter()) : super.getValue();
    }
}

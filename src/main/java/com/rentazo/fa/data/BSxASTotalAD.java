package com.rentazo.fa.data;

import com.rentazo.util.StringOut;

/**
 * The total bid size by the total ask size of an option over all its exchanges (attributes 3890
 * and 3891 of the parent), e.g. "50 x 120".
 */
public class BSxASTotalAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    /**
     * Prints each computed value, for debugging from the debug window.
     */
    public static volatile boolean tempDebugPrint = false;

    public BSxASTotalAD()
    {
    }

    public BSxASTotalAD(int inID)
    {
        super(inID);
    }

    public BSxASTotalAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public Object getValue()
    {
        SymbolData symbolData = getParent();
        String totals = symbolData != null ? BidAskSizeAD.joinSizes(symbolData, 3890, 3891) : null;
        if (totals == null)
        {
            return super.getValue();
        }
        if (tempDebugPrint)
        {
            StringOut.println("BSxASTotalAD " + symbolData + ": " + totals);
        }
        if (!totals.equals(super.getValue()))
        {
            super.setValue(totals);
        }
        return totals;
    }
}

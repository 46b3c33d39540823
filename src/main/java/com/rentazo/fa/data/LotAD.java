package com.rentazo.fa.data;

/**
 * A lot size of the parent (the trading or the round lot), as the refresh gives it.
 */
public class LotAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    public LotAD()
    {
    }

    public LotAD(SymbolData inSymbolData, int inFieldID, int inValue, int inTimeStamp)
    {
        super(inSymbolData, inFieldID);
        setValue(inValue);
        setTimeStamp(inTimeStamp);
    }
}

package com.rentazo.fa.data;

/**
 * A change of the previous close of a symbol; it carries the new previous close.
 */
public class NPCloseChangedEvent extends NSymbolChangedEvent
{
    private final PriceAD pCloseAD;

    public NPCloseChangedEvent(int inError, int inType, SymbolData inSymbolData, PriceAD inPCloseAD)
    {
        super(inError, inType, inSymbolData);
        pCloseAD = inPCloseAD;
    }

    public PriceAD getPCloseAD()
    {
        return pCloseAD;
    }
}

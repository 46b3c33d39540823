package com.rentazo.fa.data;

import java.util.EventObject;

/**
 * Posted under "SymbolRefreshComplete" when the refresh of a symbol from the server is complete.
 */
public class SymbolRefreshComplete extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final transient SymbolData symbolData;

    public SymbolRefreshComplete(Object inSource, SymbolData inSymbolData)
    {
        super(inSource);
        symbolData = inSymbolData;
    }

    public SymbolData getSymbolData()
    {
        return symbolData;
    }
}

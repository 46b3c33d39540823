package com.rentazo.fa.event;

import com.rentazo.fa.data.SymbolData;

import java.util.EventObject;

/**
 * A symbol's trading symbol information must be read from the server.
 */
public class ReadTSymEvent extends EventObject
{

    private final SymbolData symbolData;

    public ReadTSymEvent(Object source, SymbolData symbolData)
    {
        super(source);
        this.symbolData = symbolData;
    }

    public SymbolData getSymbolData()
    {
        return symbolData;
    }
}

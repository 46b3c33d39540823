/*
 * Carries a symbol's data and a symbol string to listeners of an order imbalance change. Both are
 * fixed at construction and read back unchanged.
 */
package com.rentazo.fa.event.orderimbalance;

import com.rentazo.fa.data.SymbolData;

import java.util.EventObject;

/**
 * A symbol's order imbalance changed; posted as "OrderImbalancedChangedEvent".
 */
public class OrderImbalancedChangedEvent extends EventObject
{

    private final SymbolData symbolData;
    private final String symbolString;

    /**
     * The source must not be null, since the EventObject constructor throws
     * IllegalArgumentException for a null source.
     */
    public OrderImbalancedChangedEvent(Object source, SymbolData symbolData, String symbolString)
    {
        super(source);
        this.symbolData = symbolData;
        this.symbolString = symbolString;
    }

    public SymbolData getSymbolData()
    {
        return symbolData;
    }

    public String getSymbolString()
    {
        return symbolString;
    }
}

package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.NSymbolChangedListener;

/**
 * One forex symbol subscribed to convert position values from their currency into the default
 * currency. It keeps the listener it was subscribed with (so the subscription can be removed),
 * the latest symbol data and the latest exchange rate the listener saw.
 *
 * A rate of 0 means no rate is known yet.
 */
public class CurrencySymbolItem
{
    private final NSymbolChangedListener changeListener;
    private volatile SymbolData symbolData;
    private volatile double exchangeRate;

    /**
     * @param changeListener the listener the forex symbol is subscribed with, or null when the
     *            item is filled in some other way
     */
    public CurrencySymbolItem(NSymbolChangedListener changeListener)
    {
        this.changeListener = changeListener;
    }

    public NSymbolChangedListener getChangeListener()
    {
        return changeListener;
    }

    /** The forex symbol's data, or null before its first update. */
    public SymbolData getSymbolData()
    {
        return symbolData;
    }

    public void setSymbolData(SymbolData symbolData)
    {
        this.symbolData = symbolData;
    }

    /** The last rate from the currency into the default currency, 0 when unknown. */
    public double getExchangeRate()
    {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate)
    {
        this.exchangeRate = exchangeRate;
    }
}

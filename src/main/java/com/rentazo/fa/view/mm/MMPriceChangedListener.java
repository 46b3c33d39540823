package com.rentazo.fa.view.mm;

/**
 * Event based interface notified when a price value changes.
 */
public interface MMPriceChangedListener
{
    /**
     * Receives a price change for a symbol as a tick count and a direction flag.
     */
    void valueChanged(int ticks, String symbol, boolean isUp, int origin);
}

package com.rentazo.fa.event.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntry;

import java.util.EventObject;

/**
 * A basket entry finished executing; posted as "BasketEntryCompletedEvent" plus its wave ID.
 */
public class BasketEntryCompletedEvent extends EventObject
{

    private final BasketEntry entry;

    public BasketEntryCompletedEvent(Object source, BasketEntry entry)
    {
        super(source);
        this.entry = entry;
    }

    public BasketEntry getEntry()
    {
        return entry;
    }
}

package com.rentazo.fa.event.mm;

import java.util.EventObject;

/**
 * A price or a size was picked in the market maker montage.
 */
public class MMEntrySelectedEvent extends EventObject
{

    private final boolean price;
    private final double value;

    /**
     * @param price true when the value is a price, false when it is a size
     */
    public MMEntrySelectedEvent(Object source, boolean price, double value)
    {
        super(source);
        this.price = price;
        this.value = value;
    }

    public boolean isPrice()
    {
        return price;
    }

    public double getValue()
    {
        return value;
    }
}

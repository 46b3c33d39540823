package com.rentazo.fa.event.mm;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.EventObject;

/**
 * An order of the montage was selected (cycled to), so order tickets show it.
 */
public class MMOrderCycledEvent extends EventObject
{

    private final OEMessage orderMessage;
    private final boolean trueCycle;

    /**
     * @param trueCycle true when the user cycled to the order, false when it was only brought up
     */
    public MMOrderCycledEvent(Object source, OEMessage orderMessage, boolean trueCycle)
    {
        super(source);
        this.orderMessage = orderMessage;
        this.trueCycle = trueCycle;
    }

    public OEMessage getOrderMessage()
    {
        return orderMessage;
    }

    public boolean isTrueCycle()
    {
        return trueCycle;
    }
}

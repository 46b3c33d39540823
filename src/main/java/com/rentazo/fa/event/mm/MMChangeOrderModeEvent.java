package com.rentazo.fa.event.mm;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.EventObject;

/**
 * An order ticket entered or left change-order mode; in it the montage marks the order being
 * changed.
 */
public class MMChangeOrderModeEvent extends EventObject
{

    private final OEMessage orderMessage;
    private final boolean changeOrderMode;

    public MMChangeOrderModeEvent(Object source, OEMessage orderMessage, boolean changeOrderMode)
    {
        super(source);
        this.orderMessage = orderMessage;
        this.changeOrderMode = changeOrderMode;
    }

    public OEMessage getOrderMessage()
    {
        return orderMessage;
    }

    public boolean isChangeOrderMode()
    {
        return changeOrderMode;
    }
}

/*
 * Tells the account views that a pending order changed, carrying either one order message or an
 * update event with its type.
 */
package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.UpdateReceivedEvent;

/**
 * A pending order changed.
 */
public class PendingEvent extends OEDataUpdateEvent
{

    public PendingEvent(OEMessage orderMessage)
    {
        super(orderMessage, null, 0);
    }

    public PendingEvent(UpdateReceivedEvent updateEvent, int eventType)
    {
        super(null, updateEvent, eventType);
    }
}

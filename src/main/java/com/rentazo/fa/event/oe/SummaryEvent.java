package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.UpdateReceivedEvent;

/**
 * The account summary changed: a summary message, or an update event wrapping one.
 */
public class SummaryEvent extends OEDataUpdateEvent
{

    public SummaryEvent(OEMessage orderMessage)
    {
        super(orderMessage, null, 0);
    }

    public SummaryEvent(UpdateReceivedEvent updateEvent)
    {
        super(null, updateEvent, 0);
    }
}

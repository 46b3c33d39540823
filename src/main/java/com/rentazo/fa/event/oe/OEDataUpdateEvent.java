package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.UpdateReceivedEvent;

/**
 * An update from the order entry history and position data to the account views
 * (OEDataViewUpdateListener.dataUpdate). It carries either one order message or the update event
 * that wraps the changed data; the subclass names what changed.
 */
public class OEDataUpdateEvent
{

    private final OEMessage orderMessage;
    private final UpdateReceivedEvent updateEvent;
    private final int eventType;

    protected OEDataUpdateEvent(OEMessage orderMessage, UpdateReceivedEvent updateEvent, int eventType)
    {
        this.orderMessage = orderMessage;
        this.updateEvent = updateEvent;
        this.eventType = eventType;
    }

    /**
     * @return the order message, or the update's when it is one; null otherwise
     */
    public OEMessage getOrderMessage()
    {
        if (orderMessage == null && updateEvent != null && updateEvent.getUpdate() instanceof OEMessage)
        {
            return (OEMessage) updateEvent.getUpdate();
        }
        return orderMessage;
    }

    public UpdateReceivedEvent getUpdateEvent()
    {
        return updateEvent;
    }

    public int getEventType()
    {
        return eventType;
    }
}

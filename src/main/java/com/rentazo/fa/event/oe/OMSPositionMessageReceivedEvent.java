/*
 * Wraps messages of services 1003 and 1017, both of which OEMessageEventFactory maps to this
 * class.
 */
package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * A message of the order management system's position service.
 */
public class OMSPositionMessageReceivedEvent extends OEMessageReceivedEvent
{

    private static final String KEY = "OMSPositionMessageReceivedEvent";

    public OMSPositionMessageReceivedEvent(Object source, OEMessage message)
    {
        super(source, message);
    }

    /**
     * Messages of both services are posted under this one key.
     */
    @Override
    public String getEventKey()
    {
        return KEY;
    }
}

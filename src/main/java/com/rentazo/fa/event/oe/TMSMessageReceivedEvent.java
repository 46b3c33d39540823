/*
 * Wraps messages of the target service (1008), which OEMessageEventFactory maps to this class.
 */
package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * A message of the target management service.
 */
public class TMSMessageReceivedEvent extends OEMessageReceivedEvent
{

    private static final String KEY = "TMSMessageReceivedEvent";

    public TMSMessageReceivedEvent(Object source, OEMessage message)
    {
        super(source, message);
    }

    /**
     * The override sends these messages to target listeners instead of those of the main order
     * entry key.
     */
    @Override
    public String getEventKey()
    {
        return KEY;
    }
}

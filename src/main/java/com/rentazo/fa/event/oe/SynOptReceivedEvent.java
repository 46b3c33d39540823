package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * An options spread timed out: the message describes the wave and its legs (see SynOptReceivedListener).
 */
public class SynOptReceivedEvent extends OEMessageReceivedEvent
{

    public static final String EVENT_STRING = "SynOptReceivedEvent";

    public SynOptReceivedEvent(Object source, OEMessage message)
    {
        super(source, message);
    }

    @Override
    public String getEventKey()
    {
        return EVENT_STRING;
    }
}

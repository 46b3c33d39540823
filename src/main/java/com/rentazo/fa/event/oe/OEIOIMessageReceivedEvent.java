package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * An indication of interest (IOI) message; handed to the IOI message handler rather than posted.
 */
public class OEIOIMessageReceivedEvent extends OEMessageReceivedEvent
{

    private static final String KEY = "OEIoIMessageReceivedEvent";

    public OEIOIMessageReceivedEvent(Object source, OEMessage message)
    {
        super(source, message);
    }

    @Override
    public String getEventKey()
    {
        return KEY;
    }
}

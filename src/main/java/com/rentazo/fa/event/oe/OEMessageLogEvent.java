package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * A message to show in the order entry message log; posted as "OEMessageLogEvent".
 */
public class OEMessageLogEvent extends OEMessageReceivedEvent
{

    private static final String KEY = "OEMessageLogEvent";

    public OEMessageLogEvent(Object source, OEMessage message)
    {
        super(source, message);
    }

    @Override
    public String getEventKey()
    {
        return KEY;
    }
}

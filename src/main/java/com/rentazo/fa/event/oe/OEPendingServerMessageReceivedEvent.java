/*
 * Wraps messages of the pending service (1021), which OEMessageEventFactory maps to this class.
 */
package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * A message of the pending order server.
 */
public class OEPendingServerMessageReceivedEvent extends OEMessageReceivedEvent
{

    private static final String KEY = "OEPendingServerMessageReceivedEvent";

    public OEPendingServerMessageReceivedEvent(Object source, OEMessage message)
    {
        super(source, message);
    }

    /**
     * The override keeps these messages away from listeners of the main order entry key.
     */
    @Override
    public String getEventKey()
    {
        return KEY;
    }
}

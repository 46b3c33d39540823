package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.EventObject;

/**
 * An order entry message arrived from the server. Posted through the EventRegistry under
 * {@link #getEventKey()}; the subclasses of the other services are posted under their own keys.
 */
public class OEMessageReceivedEvent extends EventObject
{

    private static final String KEY = "OEMessageReceivedEvent";

    private final OEMessage message;

    public OEMessageReceivedEvent(Object source, OEMessage message)
    {
        super(source);
        this.message = message;
    }

    /**
     * @return the event name that order entry messages of the main service are posted under
     */
    public static String getKey()
    {
        return KEY;
    }

    /**
     * @return the event name this event is posted under
     */
    public String getEventKey()
    {
        return KEY;
    }

    public OEMessage getMessage()
    {
        return message;
    }
}

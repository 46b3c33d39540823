/*
 * Wraps messages of the analytics service (1013), which OEMessageEventFactory maps to this class.
 */
package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * A message of the analytics service.
 */
public class AnalyticsMessageReceivedEvent extends OEMessageReceivedEvent
{

    private static final String KEY = "AnalyticsMessageReceivedEvent";

    public AnalyticsMessageReceivedEvent(Object source, OEMessage message)
    {
        super(source, message);
    }

    /**
     * Overriding the key sends this event to analytics listeners instead of those of the main
     * order entry key.
     */
    @Override
    public String getEventKey()
    {
        return KEY;
    }
}

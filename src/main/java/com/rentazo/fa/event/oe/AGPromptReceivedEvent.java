package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * An algo server prompt for the user arrived (see AGPromptReceivedListener).
 */
public class AGPromptReceivedEvent extends OEMessageReceivedEvent
{

    public static final String EVENT_STRING = "AGPromptReceivedEvent";

    public AGPromptReceivedEvent(Object source, OEMessage message)
    {
        super(source, message);
    }

    @Override
    public String getEventKey()
    {
        return EVENT_STRING;
    }
}

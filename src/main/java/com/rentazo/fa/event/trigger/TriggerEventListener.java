package com.rentazo.fa.event.trigger;

import com.rentazo.event.EREventListener;

import java.util.EventObject;

/**
 * Hands each TriggerReceivedEvent posted under the keys it is registered for to its handler.
 */
public class TriggerEventListener extends EREventListener
{

    private final TriggerEventHandler handler;

    public TriggerEventListener(TriggerEventHandler handler, Object target)
    {
        super(target);
        this.handler = handler;
    }

    @Override
    public void doEvent(EventObject event)
    {
        if (event instanceof TriggerReceivedEvent)
        {
            handler.handleTrigger((TriggerReceivedEvent) event);
        }
    }
}

package com.rentazo.fa.event.trigger;

import java.util.EventObject;

/**
 * A trigger fired (a button, a hot key, an alert): the trigger says what to do, for example a
 * FinishTriggeredEvent. Posted under the trigger keys of the actions it starts.
 */
public class TriggerReceivedEvent extends EventObject
{

    private final Object trigger;

    public TriggerReceivedEvent(Object source, Object trigger)
    {
        super(source);
        this.trigger = trigger;
    }

    public Object getTrigger()
    {
        return trigger;
    }
}

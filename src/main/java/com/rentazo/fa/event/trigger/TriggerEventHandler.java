package com.rentazo.fa.event.trigger;

/**
 * Handles the triggers posted under its trigger keys.
 */
public interface TriggerEventHandler
{

    void handleTrigger(TriggerReceivedEvent event);
}

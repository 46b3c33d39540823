package com.rentazo.fa.data.trigger;

/**
 * A control (button, hot key...) that fires actions: it posts the trigger to the keys of the
 * actions it fires.
 */
public interface Trigger {

    /**
     * @param source the object that fired
     * @param trigger what was triggered, such as a {@link FinishTriggeredEvent}
     */
    void triggerEvent(Object source, Object trigger);
}

package com.rentazo.event;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A listener registered with {@link EventRegistry} under an event name. The target is the object
 * the listener works for; {@link EventRegistry#removeListener(String, Object)} with that target (or
 * with the listener itself) takes the listener off again.
 */
public abstract class EREventListener implements EventListener {

    protected final Object target;

    public EREventListener(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    /**
     * Called with each event posted under the name this listener was added for.
     */
    public abstract void doEvent(EventObject event);
}

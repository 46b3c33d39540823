package com.rentazo.event;

import java.util.EventListener;
import java.util.EventObject;

import javax.swing.SwingUtilities;

/**
 * A listener registered with {@link EventRegistry} under an event name. The target is the object
 * the listener works for; {@link EventRegistry#removeListener(String, Object)} with that target (or
 * with the listener itself) takes the listener off again.
 */
public abstract class EREventListener implements EventListener {

    protected Object target;

    public EREventListener(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    /**
     * Points the listener at another target; owners pass null when they close, so the listener
     * holds on to them no longer.
     */
    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * Called with each event posted under the name this listener was added for.
     */
    public abstract void doEvent(EventObject event);

    /**
     * Hands the event to {@link #doOnEventDispatchThread(EventObject)} on the Swing event dispatch
     * thread: at once when called on it, else queued there.
     */
    protected void sendToEventDispatchThread(final EventObject event) {
        if (SwingUtilities.isEventDispatchThread()) {
            doOnEventDispatchThread(event);
        } else {
            SwingUtilities.invokeLater(() -> doOnEventDispatchThread(event));
        }
    }

    /**
     * The work done on the event dispatch thread for an event sent there; by default what
     * {@link #doEvent(EventObject)} does. A listener whose doEvent sends the event on overrides it.
     */
    public void doOnEventDispatchThread(EventObject event) {
        doEvent(event);
    }
}

package com.rentazo.event;

import com.rentazo.util.StringOut;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of one event name and hands them the events posted under it. This producer
 * delivers on the posting thread; subclasses may deliver elsewhere through
 * {@link #postEvent(EventObject)}.
 */
public class EventProducer {

    private String eventName;
    private final List<EREventListener> listeners = new CopyOnWriteArrayList<>();

    public EventProducer() {
    }

    void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public void addListener(EREventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the listeners that are the object or whose target it is.
     */
    public void removeListener(Object listenerOrTarget) {
        for (EREventListener listener : listeners) {
            if (listener == listenerOrTarget || listener.getTarget() == listenerOrTarget) {
                listeners.remove(listener);
            }
        }
    }

    public int getListenerCount() {
        return listeners.size();
    }

    public void clear() {
        listeners.clear();
    }

    public void postEvent(EventObject event) {
        fireEvent(event);
    }

    /**
     * Hands the event to each listener in the order they were added; one listener's exception is
     * logged and does not stop the others. An event that is an {@link EventCompleteListener} is
     * told afterwards.
     */
    protected void fireEvent(EventObject event) {
        for (EREventListener listener : listeners) {
            try {
                listener.doEvent(event);
            } catch (Throwable t) {
                StringOut.println("EventProducer: listener of " + eventName + " failed");
                StringOut.printException(t);
            }
        }
        if (event instanceof EventCompleteListener) {
            try {
                ((EventCompleteListener) event).eventPostComplete(event);
            } catch (Throwable t) {
                StringOut.printException(t);
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + eventName + ", listeners=" + listeners.size() + "]";
    }
}

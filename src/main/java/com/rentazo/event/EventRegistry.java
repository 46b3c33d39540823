package com.rentazo.event;

import com.rentazo.util.StringOut;

import java.util.EventObject;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The program's event bus: listeners are added under an event name and receive every event posted
 * under that name. Each name has one {@link EventProducer}, made from the default producer class.
 */
public final class EventRegistry {

    private static final Map<String, EventProducer> PRODUCERS = new ConcurrentHashMap<>();
    private static volatile Class<? extends EventProducer> defaultEventProducerClass = EventProducer.class;

    private EventRegistry() {
    }

    /**
     * Sets the class the producers of new event names are made from.
     */
    public static void setDefaultEventProducerClass(Class<? extends EventProducer> producerClass) {
        if (producerClass != null) {
            defaultEventProducerClass = producerClass;
        }
    }

    /**
     * @param create whether to make the producer when the name has none yet
     * @return the producer of the event name, or null when it has none and create is false
     */
    public static EventProducer getProducer(String eventName, boolean create) {
        if (eventName == null) {
            return null;
        }
        if (!create) {
            return PRODUCERS.get(eventName);
        }
        return PRODUCERS.computeIfAbsent(eventName, EventRegistry::newProducer);
    }

    private static EventProducer newProducer(String eventName) {
        EventProducer producer;
        try {
            producer = defaultEventProducerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            StringOut.printException(e);
            producer = new EventProducer();
        }
        producer.setEventName(eventName);
        return producer;
    }

    public static void addListener(String eventName, EREventListener listener) {
        EventProducer producer = getProducer(eventName, true);
        if (producer != null) {
            producer.addListener(listener);
        }
    }

    /**
     * Removes from the event name the listeners that are the object or whose target it is.
     */
    public static void removeListener(String eventName, Object listenerOrTarget) {
        EventProducer producer = getProducer(eventName, false);
        if (producer != null) {
            producer.removeListener(listenerOrTarget);
        }
    }

    /**
     * Hands the event to the listeners of the name; nothing happens when it has none.
     */
    public static void postEvent(String eventName, EventObject event) {
        EventProducer producer = getProducer(eventName, false);
        if (producer != null) {
            producer.postEvent(event);
        }
    }

    /**
     * Drops every listener of every event name.
     */
    public static void clearRegistry() {
        for (EventProducer producer : PRODUCERS.values()) {
            producer.clear();
        }
        PRODUCERS.clear();
    }

    /**
     * Logs each event name with its producer and listener count.
     */
    public static void printAll() {
        StringBuilder builder = new StringBuilder("EventRegistry: ").append(PRODUCERS.size()).append(" event names");
        for (Map.Entry<String, EventProducer> entry : new TreeMap<>(PRODUCERS).entrySet()) {
            builder.append(System.lineSeparator()).append("  ").append(entry.getKey()).append(" = ")
                    .append(entry.getValue());
        }
        StringOut.println(builder.toString());
    }
}

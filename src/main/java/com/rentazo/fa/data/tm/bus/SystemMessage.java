/*
 * Pairs a system bus topic with the value that changed; the bus classifies each message by the
 * topic field.
 */
package com.rentazo.fa.data.tm.bus;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * A message of the {@link SystemBus}: its topic and what changed.
 */
public class SystemMessage {

    public final SystemTopic systemTopic;
    public final Object message;

    protected SystemMessage(SystemTopic systemTopic, Object message) {
        this.systemTopic = Objects.requireNonNull(systemTopic);
        // Both parts are required: a null topic or value throws NullPointerException at
        // construction, so the factories must supply non-null values.
        this.message = Objects.requireNonNull(message);
    }

    public static SystemMessage create(SystemTopic systemTopic, Object message) {
        return new SystemMessage(systemTopic, message);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("topic", systemTopic).add("message", message).toString();
    }
}

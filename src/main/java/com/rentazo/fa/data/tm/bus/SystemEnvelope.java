package com.rentazo.fa.data.tm.bus;

/**
 * Wraps what changed in a {@link SystemMessage} of a topic, to be published on the
 * {@link SystemBus}.
 */
public final class SystemEnvelope {

    private SystemEnvelope() {
    }

    public static SystemMessage create(SystemTopic systemTopic, Object message) {
        return SystemMessage.create(systemTopic, message);
    }
}

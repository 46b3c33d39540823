package com.rentazo.fa.data.connection;

import com.google.common.eventbus.EventBus;

/**
 * The bus the reconnects post on: a {@link ReconnectingEvent} when they start, a
 * {@link ConnectionFailureEvent} when they give up. Subscribers register an object whose handlers
 * carry {@code @Subscribe}; they run on the posting thread.
 */
public final class ConnectionFailureEventBus {

    private static final EventBus INSTANCE = new EventBus("ConnectionFailureEventBus");

    private ConnectionFailureEventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }
}

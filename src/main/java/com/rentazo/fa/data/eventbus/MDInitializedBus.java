package com.rentazo.fa.data.eventbus;

import com.google.common.eventbus.EventBus;

/**
 * The bus the {@link MDInitializedEvent} is posted on once the market data side has started;
 * subscribers register an object with @Subscribe methods.
 */
public final class MDInitializedBus {

    private static final EventBus INSTANCE = new EventBus("MDInitializedBus");

    private MDInitializedBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }
}

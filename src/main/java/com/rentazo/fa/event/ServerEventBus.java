package com.rentazo.fa.event;

import com.google.common.eventbus.EventBus;

/**
 * The bus that server data events (exchanges, currencies, field lists, access tokens) are posted on;
 * subscribers register an object with @Subscribe methods.
 */
public final class ServerEventBus
{

    private static final EventBus INSTANCE = new EventBus("ServerEventBus");

    private ServerEventBus()
    {
    }

    public static EventBus getInstance()
    {
        return INSTANCE;
    }
}

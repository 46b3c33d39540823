/*
 * Carries the Bloomberg link state as three flags that are fixed at construction: whether it is
 * connected, whether a reconnect is under way, and whether the user asked for that reconnect.
 */
package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * The Bloomberg connection came up or went down; posted as "BloombergConnectedEvent".
 */
public class BloombergConnectedEvent extends EventObject
{

    private final boolean isConnected;
    private final boolean isReconnecting;
    /**
     * The constructor sets this together with the other two flags and does not check that they
     * agree.
     */
    private final boolean isReconnectByUser;

    public BloombergConnectedEvent(Object source, boolean isConnected, boolean isReconnecting, boolean isReconnectByUser)
    {
        super(source);
        this.isConnected = isConnected;
        this.isReconnecting = isReconnecting;
        this.isReconnectByUser = isReconnectByUser;
    }

    public boolean getIsConnected()
    {
        return isConnected;
    }

    public boolean getIsReconnecting()
    {
        return isReconnecting;
    }

    public boolean getIsReconnectByUser()
    {
        return isReconnectByUser;
    }
}

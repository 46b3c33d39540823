package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * The market data connection came up or went down.
 */
public class ConnectionChangedEvent extends EventObject
{

    private final boolean isConnected;

    public ConnectionChangedEvent(Object source, boolean isConnected)
    {
        super(source);
        this.isConnected = isConnected;
    }

    public boolean getIsConnected()
    {
        return isConnected;
    }
}

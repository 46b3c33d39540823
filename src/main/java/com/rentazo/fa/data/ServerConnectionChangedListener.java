package com.rentazo.fa.data;

/**
 * Told when the user data's current server connection has changed, for example after a
 * reconnection to another server.
 */
public interface ServerConnectionChangedListener
{
    void currentServerConnectionChanged();
}

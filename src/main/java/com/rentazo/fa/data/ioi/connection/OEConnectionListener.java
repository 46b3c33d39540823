package com.rentazo.fa.data.ioi.connection;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * Told about the client's connection to the order entry server: when it opens, closes or is found
 * already open, when the user's information arrives, and when a service goes up or down.
 */
public interface OEConnectionListener
{
    /** The user's information (the server's user-info message) arrived. */
    void userInfoReceived(OEMessage message);

    void connectionClosed();

    /** @param serverConnectionName the name of the server connection opened */
    void connectionOpened(String serverConnectionName);

    /** @param serverConnectionName the name of the server connection that was already open */
    void connectionExists(String serverConnectionName);

    /** A service of the server changed state; the message tells which and how. */
    void serviceUpdate(OEMessage message);
}

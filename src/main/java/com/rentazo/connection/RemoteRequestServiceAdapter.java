package com.rentazo.connection;

/**
 * Handles a remote request the server forwards to the client (server message 22).
 */
public interface RemoteRequestServiceAdapter {

    void processMessage(int messageCode, String message);
}

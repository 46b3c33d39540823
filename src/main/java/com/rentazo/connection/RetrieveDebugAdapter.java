package com.rentazo.connection;

/**
 * Handles the server's request for the client's debug files (server messages 21 and 24).
 */
public interface RetrieveDebugAdapter {

    void processMessage(int messageID);

    void processMessage(int messageID, String fileNamePrefix);
}

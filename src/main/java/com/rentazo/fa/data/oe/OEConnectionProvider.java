package com.rentazo.fa.data.oe;

/**
 * Carries the order messages of a program that has its own link to the order server instead of
 * this program's socket. Once set on the order server connection, every message but the
 * keep-alive goes through it, and the connection ids are its own.
 */
public interface OEConnectionProvider
{
    /**
     * @param group the connection group
     * @return the connection id of that group
     */
    int getConnectionID(int group);

    /**
     * @param requestId the request id, or null when the message is not a request
     */
    void sendMessage(OEMessage oeMessage, int group, int message, Integer requestId);
}

package com.rentazo.fa.data.oe;

/**
 * A QA test hook that sees each order message the server sends before it is handled. Installed
 * only for users with the test hook feature.
 */
public interface TestHookReceiveOEMessage
{
    /**
     * @return false to drop the message
     */
    boolean receiveMessage(OEMessage message, int serviceID, int messageType);

    /**
     * @return the message to handle in place of the one received (it may be the same one)
     */
    OEMessage preProcessMessage(OEMessage message, int serviceID, int messageType);
}

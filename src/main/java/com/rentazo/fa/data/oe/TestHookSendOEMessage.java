package com.rentazo.fa.data.oe;

/**
 * A QA test hook that sees each order message before it is sent. Installed only for users with
 * the test hook feature.
 */
public interface TestHookSendOEMessage
{
    /**
     * @param requestId the request id, or null when the message is not a request
     * @return false to drop the message
     */
    boolean sendMessage(OEMessage oeMessage, int group, int message, Integer requestId);
}

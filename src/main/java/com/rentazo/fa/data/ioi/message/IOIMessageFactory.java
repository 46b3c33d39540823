package com.rentazo.fa.data.ioi.message;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the IOI service requests the views and the IOI collection send, and the messages the
 * client makes for itself (refresh complete). Each request gets the next request ID.
 */
public final class IOIMessageFactory
{
    public static final int IOI_MESSAGE = 1000;
    public static final int REFRESH_REQUEST = 1001;
    public static final int SERVER_INFO_REQUEST = 1006;
    public static final int SECTOR_LIST = 1008;
    public static final int BROKER_LIST = 1013;
    public static final int BLOB_ENTRY = 1014;
    public static final int BLOB = 1015;
    public static final int SERVER_INFO = 1016;
    public static final int SECTOR_SUBMISSION = 1017;
    public static final int REFRESH_COMPLETE = 1018;
    public static final int BROKER_LIST_REQUEST = 1019;
    public static final int SECTOR_LIST_REQUEST = 1020;

    private static final AtomicInteger REQUEST_ID = new AtomicInteger();

    private IOIMessageFactory()
    {
    }

    private static IOIMessage request(int msgId)
    {
        return new IOIMessage(msgId, REQUEST_ID.incrementAndGet());
    }

    /** @return a request for all the current IOIs */
    public static IOIMessage createRefreshRequest()
    {
        return request(REFRESH_REQUEST);
    }

    /** @return a request for the server's information (its clock) */
    public static IOIMessage createServerInformationRequest()
    {
        return request(SERVER_INFO_REQUEST);
    }

    /** @return a request for the list of brokers sending IOIs */
    public static IOIMessage createBrokerListRequest()
    {
        return request(BROKER_LIST_REQUEST);
    }

    /** @return a request for the list of sectors the user may subscribe */
    public static IOIMessage createSectorListRequest()
    {
        return request(SECTOR_LIST_REQUEST);
    }

    /** @return a request subscribing the sectors (fields 628) */
    public static IOIMessage createSectorSubmission(List<String> sectors)
    {
        IOIMessage message = request(SECTOR_SUBMISSION);
        if (sectors != null)
        {
            for (String sector : sectors)
            {
                message.addField(new IOIFieldString(628, sector));
            }
        }
        return message;
    }

    /** @return the message telling that a refresh is complete */
    public static IOIMessage createRefreshComplete()
    {
        return new IOIMessage(REFRESH_COMPLETE);
    }
}

/*
 * Default handler for remote request messages that only logs the message text and code. A single
 * shared instance is created by the holder class the first time getInstance is called.
 */
package com.rentazo.fa.data;

import com.rentazo.connection.RemoteRequestServiceAdapter;
import com.rentazo.util.StringOut;

public class RemoteRequestService implements RemoteRequestServiceAdapter
{
    private static final class LazyInitializationHolder
    {
        private static RemoteRequestService instance = new RemoteRequestService();
    }

    public static RemoteRequestService getInstance()
    {
        return LazyInitializationHolder.instance;
    }

    /**
     * Protected, so subclasses can extend it while other callers use getInstance.
     */
    protected RemoteRequestService()
    {
    }

    public void processMessage(int messageCode, String message)
    {
        StringOut.println("service does not support '" + message + "', for code " + messageCode);
    }
}

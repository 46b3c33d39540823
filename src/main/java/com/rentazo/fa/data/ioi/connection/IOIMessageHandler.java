package com.rentazo.fa.data.ioi.connection;

import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.event.ioi.IOIActionListener;

/**
 * The client's connection to an IOI service: it sends IOI requests and hands the messages it
 * receives, and the losses and resets of the connection, to its listeners.
 */
public interface IOIMessageHandler
{
    void addIOIListener(IOIActionListener listener);

    void removeIOIListener(IOIActionListener listener);

    /** @return true while the service can be reached */
    boolean isConnected();

    /** Sends the request to the service. */
    void sendMessage(IOIMessage message);

    /** Ends the connection; the handler is not used afterwards. */
    void close();
}

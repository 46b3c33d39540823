package com.rentazo.fa.event.ioi;

import com.rentazo.fa.data.ioi.message.IOIMessage;

/**
 * Receives the indications of interest (IOI) messages and the IOI connection's state.
 */
public interface IOIActionListener
{

    void handleIOIMessage(IOIMessage message);

    void handleIOIEvent(IOIEvent event);

    /**
     * The connection came back: every IOI must be requested again.
     */
    void handleConnectionReset();

    void handleConnectionLost();
}

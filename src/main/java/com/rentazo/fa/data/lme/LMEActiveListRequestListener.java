package com.rentazo.fa.data.lme;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NRequestListener;

import java.util.List;

/**
 * Waits for the active contracts of an LME metal asked for with
 * {@link LMEActiveSubscriber#requestLMEActiveList}.
 */
public interface LMEActiveListRequestListener extends NRequestListener {

    /**
     * The active contracts of the metal (root) on the exchange.
     */
    void dataReceived(String root, int exchange, List<TSymInfo> activeList);

    /**
     * The request failed with the server's error code.
     */
    void errorReceived(int errorCode);

    /**
     * The service came back after a disconnection: the list must be asked for again.
     */
    void reconnectServiceRequested();
}

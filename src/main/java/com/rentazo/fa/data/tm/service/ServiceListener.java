package com.rentazo.fa.data.tm.service;

import java.util.Set;

/**
 * Listens to a service of the order entry server: whether it is available, and which exchanges it
 * drops.
 */
public interface ServiceListener {

    void serviceAvailable();

    void serviceUnavailable();

    /**
     * The orders of the exchanges are no longer served; the listener drops them.
     */
    void removeByExchange(Set<Integer> exchangeIds);

    /**
     * The listener's query is no longer valid on the server; the listener sends it again.
     */
    void refreshQuery();
}

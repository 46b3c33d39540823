package com.rentazo.fa.data.tm.service;

import com.rentazo.fa.data.tm.query.AbstractQueryRequest;

/**
 * A typed actor serving the queries of one order entry service to its listeners.
 *
 * @param <L> the listeners of the service
 */
public interface TypedServiceProvider<L extends ServiceListener> extends TypedOEMessageHandler {

    /**
     * Sends the query and hands its results to the listener.
     */
    void subscribe(AbstractQueryRequest queryRequest, L listener);

    /**
     * Ends the query of the listener.
     */
    void unsubscribe(L listener);

    /**
     * Hands the listener every message of the service, whatever query it answers.
     */
    void addBroadcastListener(L broadcastListener);

    void removeBroadcastListener(L broadcastListener);
}

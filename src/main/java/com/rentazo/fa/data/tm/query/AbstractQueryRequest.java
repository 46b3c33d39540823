package com.rentazo.fa.data.tm.query;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.service.ServiceDomain;

/**
 * A query of an order entry service: the service it asks, the accounts it is about, and the
 * request message that sends it under a client query id.
 */
public abstract class AbstractQueryRequest {

    /**
     * @return the service the query asks
     */
    public abstract ServiceDomain getServiceDomain();

    /**
     * @return the numbers of the accounts the query is about
     */
    public abstract Iterable<Integer> getAccounts();

    /**
     * @return the request message of the query, sent under the client query id
     */
    public abstract OrderMessage toOrderMessage(int clientQueryId);

    /**
     * @return the query's parameters, for the debug views
     */
    public abstract String toDisplayString();

    /**
     * @return the request message the query sends, as text, for the debug views
     */
    public String toOrderMessageString() {
        return toOrderMessage(0).toString(1);
    }
}

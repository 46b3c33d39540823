package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * A query the client keeps registered with one of the order server's data services. Its hash
 * code is the client id the service puts in the type field of every reply, so equal queries
 * share one registration.
 */
public interface Query {

    /** @return the message that registers the query, with its client id set */
    OEMessage getQueryMessage();

    /** @return the kinds of data wanted, a bit set */
    int getQueryType();
}

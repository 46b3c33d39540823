package com.rentazo.fa.data.oe.pending.server;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.oe.PendingEvent;

/**
 * Receives the results of a pending orders query.
 */
public interface PendingDataListener {

    /** a pending order of the query arrived or changed */
    void queryUpdate(PendingEvent pendingEvent);

    /** @return the kinds of pending orders wanted */
    int getQueryType();

    /** @return true for a message this listener wants */
    boolean validateMessage(OEMessage message);

    /** the connection the query ran on was lost */
    void lostConnection();
}

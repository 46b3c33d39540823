package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.oe.PositionEvent;

/**
 * Receives the results of a position query.
 */
public interface PositionDataListener {

    /** a position of the query arrived or changed */
    void queryUpdate(PositionEvent positionEvent);

    /** @return the kinds of positions wanted, a bit set */
    int getQueryType();

    /** @return true for a message this listener wants */
    boolean validateMessage(OEMessage message);

    /** the connection the query ran on was lost */
    void lostConnection();
}

package com.rentazo.fa.data.oe.positions;

/**
 * A view told how a history (as of a past date) position query proceeds.
 */
public interface PositionHistoryDataListener {

    void setHistoryQuerySubmitted();

    void setHistoryQueryAcknowledged();

    void setHistoryQueryComplete();

    void setHistoryQueryTimedOut();
}

package com.rentazo.fa.data.oe.pending;

/**
 * Told when the order server starts and finishes sending the orders of an account again, so the
 * pending orders held are complete only after the refresh is done.
 */
public interface OEPendingRefreshListener {

    void pendingRefreshStart();

    void pendingRefreshDone();
}

package com.rentazo.connection;

/**
 * Told by a PendingRequestCollection when a request it tracked has been answered and removed.
 */
public interface PendingRequestCompleteListener {

    void pendingRequestComplete(PendingRequest pendingRequest);
}

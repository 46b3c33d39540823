package com.rentazo.fa.data.tm.service.pending;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.service.ServiceListener;

/**
 * Callbacks for a pending query: its start and finish, plus create, remove, delta and OSU delta
 * events, each carrying one OrderMessage.
 */
public interface PendingServiceListener extends ServiceListener {

    /**
     * Invoked when the (inflight) pending query has started
     */
    public abstract void pendingQueryStarted();

    /**
     * Invoked when the (inflight) pending query has finished
     */
    public abstract void pendingQueryFinished();

    /**
     * Invoked when pending messages have been created
     */
    public abstract void pendingCreate(OrderMessage orderMessage);

    /**
     * Invoked when pending messages have been deleted
     */
    public abstract void pendingRemove(OrderMessage orderMessage);

    /**
     * Invoked when pending message have been updated
     */
    public abstract void pendingDelta(OrderMessage orderMessage);

    /**
     * Invoked when pending message have been updated
     */
    public abstract void pendingOSUDelta(OrderMessage orderMessage);

}

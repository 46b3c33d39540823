package com.rentazo.fa.data.tm.actor;

import akka.actor.ActorRef;
import com.google.common.base.MoreObjects;

/**
 * Asks the channel of pending orders for the order with the main order id; the answer, a
 * {@link FoundPendingOrderMsg} with the same request id, goes to the sender.
 */
public class FindPendingOrderMsg {

    private final long requestId;
    private final String mainOrderId;
    private final ActorRef sender;

    public FindPendingOrderMsg(long requestId, String mainOrderId, ActorRef sender) {
        this.requestId = requestId;
        this.mainOrderId = mainOrderId;
        this.sender = sender;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getMainOrderId() {
        return mainOrderId;
    }

    public ActorRef getSender() {
        return sender;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("requestId", requestId).add("mainOrderId", mainOrderId).toString();
    }
}

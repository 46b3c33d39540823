/*
 * Carries the reply to a pending order lookup back to the asker. It pairs the request id and main
 * order id of the question with the order found, which may be absent.
 */
package com.rentazo.fa.data.tm.actor;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.Optional;

/**
 * The answer to a {@link FindPendingOrderMsg}: the pending order with the main order id, if the
 * channel holds it.
 */
public class FoundPendingOrderMsg {

    private final long requestId;
    private final String mainOrderId;
    private final OrderMessage orderMessage;

    public FoundPendingOrderMsg(long requestId, String mainOrderId, OrderMessage orderMessage) {
        this.requestId = requestId;
        this.mainOrderId = mainOrderId;
        this.orderMessage = orderMessage;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getMainOrderId() {
        return mainOrderId;
    }

    /**
     * A null order, meaning the channel had none, comes back as an empty Optional, so callers test
     * for presence instead of null.
     */
    public Optional<OrderMessage> getOrderMessage() {
        return Optional.ofNullable(orderMessage);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("requestId", requestId).add("mainOrderId", mainOrderId)
                .add("found", orderMessage != null).toString();
    }
}

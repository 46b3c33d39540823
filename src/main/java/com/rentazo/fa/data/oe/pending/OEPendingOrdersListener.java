package com.rentazo.fa.data.oe.pending;

import com.rentazo.fa.data.oe.OrderMessage;

/**
 * Told of pending orders as they come, change and go.
 */
public interface OEPendingOrdersListener {

    void addedPendingOrder(OrderMessage orderMessage);

    void updatedPendingOrder(OrderMessage orderMessage);

    void removedPendingOrder(OrderMessage orderMessage);
}

package com.rentazo.api.orders;

/**
 * Receives the events of the order entry service. The mask tells which notify types the listener
 * wants: 1 sent, 2 status update, 4 final status, 8 error, 16 error status. Only events of a
 * notify type in the mask are delivered, and status updates (2, 4, 16) of the listener's orders
 * are tracked only when the mask asks for any of them.
 */
public interface OrderEventListener {

    long getNotifyTypeMask();

    void handleEvent(OrderEvent event);
}

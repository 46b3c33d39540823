package com.rentazo.api.ordertracking;

/**
 * Receives the events of an order tracking request.
 */
public interface OrderTrackingListener
{
    void handleEvent(OrderTrackingEvent event);
}

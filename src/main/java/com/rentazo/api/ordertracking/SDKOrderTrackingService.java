package com.rentazo.api.ordertracking;

/**
 * The SDK's order tracking service: snapshots of and subscriptions to the orders of the user's
 * accounts.
 */
public interface SDKOrderTrackingService
{

    void shutdown();

    void requestOrders(OrderTrackingFilter queryFilter, OrderTrackingListener listener);

    void subscribeOrders(Object subscriptionKey, OrderTrackingFilter queryFilter, OrderTrackingListener listener);

    void requestOrderByID(String mainOrderID, int accountNumber, OrderTrackingListener listener);

    void subscribeOrderByID(Object subscriptionKey, String mainOrderID, int accountNumber, OrderTrackingListener listener);

    void unsubscribe(Object subscriptionKey);

    Object allocateSubscriptionKey();
}

/*
 * Carries the order id of a subscription to one order's analytics, beside the listener and field
 * ids the base class keeps.
 */
package com.rentazo.fa.data.analytics;

import java.util.Set;

/**
 * A subscription to the analytics of one order.
 */
public class AnalyticsSubscriptionByOrder extends AnalyticsSubscription
{

    private final String orderId;

    public AnalyticsSubscriptionByOrder(String orderId, AnalyticsListener listener, Set<Integer> fieldIds)
    {
        super(listener, fieldIds);
        this.orderId = orderId;
    }

    public String getOrderId()
    {
        return orderId;
    }

    @Override
    public String toString()
    {
        // Log text, such as "order A1 fields [7]".
        return "order " + orderId + " fields " + getFieldIds();
    }
}

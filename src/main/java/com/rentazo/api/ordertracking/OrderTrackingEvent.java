package com.rentazo.api.ordertracking;

import com.rentazo.api.orders.OrderStatusRecord;

import java.util.List;

/**
 * An event of an order tracking request. Event type 1 carries the initial list of tracked orders;
 * type 2 carries one order with the status that changed it.
 */
public class OrderTrackingEvent
{
    private final int requestType;
    private final int eventType;
    private final List<OrderTrackingRecord> records;
    private final OrderTrackingRecord record;
    private final OrderStatusRecord orderState;
    private final OrderTrackingFilter queryFilter;
    private final Object subscriptionKey;

    public OrderTrackingEvent(int requestType, int eventType, List<OrderTrackingRecord> records,
            OrderTrackingFilter queryFilter, Object subscriptionKey)
    {
        this(requestType, eventType, records, null, null, queryFilter, subscriptionKey);
    }

    public OrderTrackingEvent(int requestType, int eventType, OrderTrackingRecord record, OrderStatusRecord orderState,
            OrderTrackingFilter queryFilter, Object subscriptionKey)
    {
        this(requestType, eventType, null, record, orderState, queryFilter, subscriptionKey);
    }

    private OrderTrackingEvent(int requestType, int eventType, List<OrderTrackingRecord> records, OrderTrackingRecord record,
            OrderStatusRecord orderState, OrderTrackingFilter queryFilter, Object subscriptionKey)
    {
        this.requestType = requestType;
        this.eventType = eventType;
        this.records = records;
        this.record = record;
        this.orderState = orderState;
        this.queryFilter = queryFilter;
        this.subscriptionKey = subscriptionKey;
    }

    public int getRequestType()
    {
        return requestType;
    }

    public int getEventType()
    {
        return eventType;
    }

    /**
     * Returns the tracked orders of an initial list event, null for a single order event.
     */
    public List<OrderTrackingRecord> getRecords()
    {
        return records;
    }

    /**
     * Returns the order of a single order event, null for an initial list event.
     */
    public OrderTrackingRecord getRecord()
    {
        return record;
    }

    public OrderStatusRecord getOrderState()
    {
        return orderState;
    }

    public OrderTrackingFilter getQueryFilter()
    {
        return queryFilter;
    }

    /**
     * Returns the key of the request, as SDKOrderTrackingService.unsubscribe takes it.
     */
    public Object getSubscriptionKey()
    {
        return subscriptionKey;
    }
}

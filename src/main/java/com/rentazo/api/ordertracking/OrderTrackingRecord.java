package com.rentazo.api.ordertracking;

import com.rentazo.api.orders.OrderStatusRecord;
import com.rentazo.api.orders.SDKOrderEntryUtil;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One tracked order: the latest status of the order, and when the filter tracks leg orders by
 * their parent, the latest status of each of its legs too.
 */
public class OrderTrackingRecord
{
    private final OrderTrackingFilter queryFilter;
    /**
     * Latest status by order ID (field 17), in the order the orders were first seen.
     */
    private final Map<String, OrderStatusRecord> orderStates = new LinkedHashMap<String, OrderStatusRecord>();
    private OrderStatusRecord lastOrderState = null;
    private volatile boolean initialListComplete = false;

    public OrderTrackingRecord(OrderTrackingFilter queryFilter)
    {
        this.queryFilter = queryFilter;
    }

    /**
     * Adds a status of the order, or of one of its legs, and returns its record. The notify type
     * is read from the status as the order entry service does: 16 for an error, 4 for a final
     * status, 2 otherwise.
     */
    public synchronized OrderStatusRecord addOrderState(OEMessage message)
    {
        long notifyType = 2L;
        if (SDKOrderEntryUtil.isOrderErrorStatus(message))
        {
            notifyType = 16L;
        }
        else if (SDKOrderEntryUtil.isOrderStatusCompleteState(message))
        {
            notifyType = 4L;
        }
        OrderStatusRecord record = new OrderStatusRecord(message.copy(), notifyType);

        String key = "";
        if (queryFilter != null && queryFilter.isTrackLegOrdersByParentID())
        {
            // leg orders keep a status each under their own order ID
            String orderID = message.getString(17);
            key = (orderID == null) ? "" : orderID;
        }
        orderStates.put(key, record);
        lastOrderState = record;
        return record;
    }

    /**
     * Returns the latest status of the order and of each of its tracked legs.
     */
    public synchronized List<OrderStatusRecord> getOrderStates()
    {
        return new ArrayList<OrderStatusRecord>(orderStates.values());
    }

    /**
     * Returns the status added last.
     */
    public synchronized OrderStatusRecord getLastOrderState()
    {
        return lastOrderState;
    }

    /**
     * Returns true once the record has been delivered in the request's initial list.
     */
    public boolean isInitialListComplete()
    {
        return initialListComplete;
    }

    public void setInitialListComplete()
    {
        initialListComplete = true;
    }
}

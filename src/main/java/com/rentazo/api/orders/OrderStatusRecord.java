package com.rentazo.api.orders;

import com.rentazo.api.BaseOrderRecord;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessages;

/**
 * One status of an order as the order server reported it, with the notify type it was delivered
 * as (2 status update, 4 final status, 16 error status).
 */
public class OrderStatusRecord extends BaseOrderRecord {
    private final long notifyType;

    public OrderStatusRecord(OEMessage message, long notifyType) {
        super(message);
        this.notifyType = notifyType;
    }

    public long getNotifyType() {
        return notifyType;
    }

    /**
     * Returns the tracking ID (field 1091) of an order sent through the SDK, so the status matches
     * the unique key of its NewOrderRecord; any other order is keyed by its order ID.
     */
    public Object getUniqueKey() {
        String trackingId = oeMessage.getStringValue(1091);
        if (trackingId != null && trackingId.length() > 0) {
            return trackingId;
        }
        return OrderMessages.getOrderId(oeMessage);
    }
}

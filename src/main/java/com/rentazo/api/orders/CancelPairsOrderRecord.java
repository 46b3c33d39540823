package com.rentazo.api.orders;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * A request to cancel a pairs order. Each leg's order is set on that leg's cancel record (see
 * CancelOrderRecord.setOrderToCancel); the order of leg 1 decides whether the server cancels one
 * leg or both.
 */
public class CancelPairsOrderRecord {
    private final CancelOrderRecord leg1OrderToCancel = new CancelOrderRecord();
    private final CancelOrderRecord leg2OrderToCancel = new CancelOrderRecord();

    public CancelOrderRecord getLeg1OrderToCancel() {
        return leg1OrderToCancel;
    }

    public CancelOrderRecord getLeg2OrderToCancel() {
        return leg2OrderToCancel;
    }

    /**
     * Keeps the cancel message sent for leg 1 on leg 1's cancel record.
     */
    public void setLeg1OEMessage(OEMessage message) {
        leg1OrderToCancel.setOEMessage(message);
    }

    public void setLeg2OEMessage(OEMessage message) {
        leg2OrderToCancel.setOEMessage(message);
    }
}

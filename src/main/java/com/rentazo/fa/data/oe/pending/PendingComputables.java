package com.rentazo.fa.data.oe.pending;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;

/**
 * Adds to a pending order the fields the views compute rather than the server sends: the shares
 * left to fill (37), from the order's shares (22) less those traded (36), when the order lacks
 * them.
 */
public final class PendingComputables {

    private PendingComputables() {
    }

    /** @return the order with the computed fields added */
    public static OrderMessage addComputables(OrderMessage message) {
        if (message.getOEFieldLong(37) != null) {
            return message;
        }
        OEFieldLong shares = message.getOEFieldLong(22);
        if (shares == null) {
            return message;
        }
        OEFieldLong traded = message.getOEFieldLong(36);
        long leaves = shares.getLongInteger() - (traded == null ? 0L : traded.getLongInteger());
        return message.addOEField(new OEFieldLong(37, Math.max(0L, leaves)));
    }
}

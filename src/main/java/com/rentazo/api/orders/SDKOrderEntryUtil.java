package com.rentazo.api.orders;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderStatus.ORDER_STATUS;

import java.util.UUID;

/**
 * Helpers of the order entry service: tracking IDs and the reading of order statuses, by the
 * action code (field 25) the order server reports.
 */
public class SDKOrderEntryUtil {

    /**
     * The notify types of order status updates: 2 update, 4 final status, 16 error status.
     */
    private static final long MESSAGE_HANDLER_NOTIFY_TYPES = 2L | 4L | 16L;

    private SDKOrderEntryUtil() {
    }

    /**
     * Returns a new ID that no other call returns.
     */
    public static String getUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns true when the listener wants any of the order status updates, which makes the
     * service track the statuses of the listener's orders.
     */
    public static boolean isNotifyTypeMessageHandler(OrderEventListener listener) {
        return (listener.getNotifyTypeMask() & MESSAGE_HANDLER_NOTIFY_TYPES) != 0;
    }

    /**
     * Returns true for a status that ends the order: canceled, rejected, done for the day or
     * complete, or a fill that leaves no shares working.
     */
    public static boolean isOrderStatusCompleteState(OEMessage message) {
        int action = getAction(message);
        if (action == ORDER_STATUS.CANCELED.getID() || action == ORDER_STATUS.CANCELED_PARTIAL.getID()
                || action == ORDER_STATUS.REJECTED.getID() || action == ORDER_STATUS.DONE_FOR_DAY.getID()
                || action == ORDER_STATUS.COMPLETE.getID()) {
            return true;
        }
        if (action == ORDER_STATUS.TRADE.getID() || action == ORDER_STATUS.PARTIAL.getID()
                || action == ORDER_STATUS.EXECUTED.getID()) {
            // A fill ends the order only when it reports its leaves, and they are 0.
            return message.findField(37) != null && !message.isPending();
        }
        return false;
    }

    /**
     * Returns true for a canceled status, with or without fills.
     */
    public static boolean isOrderStatusCancelState(OEMessage message) {
        int action = getAction(message);
        return action == ORDER_STATUS.CANCELED.getID() || action == ORDER_STATUS.CANCELED_PARTIAL.getID();
    }

    /**
     * Returns true when the server rejected the order, or a change or cancel of it.
     */
    public static boolean isOrderErrorStatus(OEMessage message) {
        int action = getAction(message);
        return action == ORDER_STATUS.REJECTED.getID() || action == ORDER_STATUS.REJECTED_REPLACE.getID()
                || action == ORDER_STATUS.REJECTED_CANCEL.getID();
    }

    private static int getAction(OEMessage message) {
        OEField field = (message == null) ? null : message.findField(25);
        return (field == null) ? -1 : field.getDataAsInt();
    }
}

package com.rentazo.api.orders;

/**
 * An event of the order entry service. The event type names the request it answers (1 new order,
 * 2 cancel, 3 change of order fields, 4 change order, 1000 order status); the event object is
 * that request's record, or an OrderStatusRecord for a status. A status of 0 means success, -1
 * an error, described by the error code and message.
 */
public class OrderEvent {
    private final int eventType;
    private final Object eventObject;
    private final int eventStatus;
    private long notifyType = 0L;
    private int errorCode = 0;
    private String errorMessage = null;

    public OrderEvent(int eventType, Object eventObject, int eventStatus) {
        this.eventType = eventType;
        this.eventObject = eventObject;
        this.eventStatus = eventStatus;
    }

    /**
     * Returns true when the listener's notify type mask includes the given notify type.
     */
    public static boolean shouldNotify(OrderEventListener listener, long notifyType) {
        return (listener.getNotifyTypeMask() & notifyType) != 0;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getEventObject() {
        return eventObject;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public long getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(long notifyType) {
        this.notifyType = notifyType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}

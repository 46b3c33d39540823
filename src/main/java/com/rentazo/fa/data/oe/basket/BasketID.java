package com.rentazo.fa.data.oe.basket;

/**
 * Identifies the order sent for a basket entry: the execution wave it went out in and the order's
 * own basket order ID (field 543). Two IDs are equal when both parts are.
 */
public class BasketID implements Cloneable {
    protected String waveExecutionID;
    protected String orderID;

    public BasketID(String waveExecutionID, String orderID) {
        this.waveExecutionID = waveExecutionID;
        this.orderID = orderID;
    }

    public String getWaveExecutionID() {
        return waveExecutionID;
    }

    public String getOrderID() {
        return orderID;
    }

    @Override
    public Object clone() {
        return new BasketID(waveExecutionID, orderID);
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof BasketID) {
            BasketID other = (BasketID) o;
            isEqual = equalStrings(waveExecutionID, other.waveExecutionID) && equalStrings(orderID, other.orderID);
        }
        return isEqual;
    }

    private static boolean equalStrings(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public int hashCode() {
        return ((waveExecutionID == null) ? 0 : waveExecutionID.hashCode()) * 31 + ((orderID == null) ? 0 : orderID.hashCode());
    }

    @Override
    public String toString() {
        return waveExecutionID + ":" + orderID;
    }
}

package com.rentazo.api.orders;

import com.rentazo.api.BaseMessageRecord;

/**
 * A change of single fields of a working order: its price, its quantity or its leaves quantity,
 * and its exchange. Only the values set are changed.
 */
public class ChangeOrderFieldRecord extends BaseMessageRecord {
    private String accountName = null;
    private int accountNumber = 0;
    private String orderID = null;
    private OrderStatusRecord orderRecord = null;
    private boolean changePrice = false;
    private double price = 0.0;
    private boolean changeQuantity = false;
    private int quantity = 0;
    private boolean changeLeavesQuantity = false;
    private int leavesQuantity = 0;
    private int exchangeID = 0;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(int accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /**
     * Returns the last status of the order to change. A leaves quantity change is worked out from
     * its size and leaves.
     */
    public OrderStatusRecord getOrderRecord() {
        return orderRecord;
    }

    public void setOrderRecord(OrderStatusRecord orderRecord) {
        this.orderRecord = orderRecord;
    }

    public boolean isChangePrice() {
        return changePrice;
    }

    public double getChangePrice() {
        return price;
    }

    public void setChangePrice(double price) {
        this.changePrice = true;
        this.price = price;
    }

    public boolean isChangeQuantity() {
        return changeQuantity;
    }

    public int getChangeQuantity() {
        return quantity;
    }

    /**
     * Sets a new total quantity; it takes the place of a leaves quantity change.
     */
    public void setChangeQuantity(int quantity) {
        this.changeQuantity = true;
        this.quantity = quantity;
    }

    public boolean isChangeLeavesQuantity() {
        return changeLeavesQuantity;
    }

    public int getChangeLeavesQuantity() {
        return leavesQuantity;
    }

    /**
     * Sets the quantity that should be left working; it is used only when no total quantity is
     * set.
     */
    public void setChangeLeavesQuantity(int leavesQuantity) {
        this.changeLeavesQuantity = true;
        this.leavesQuantity = leavesQuantity;
    }

    /**
     * Returns the exchange to move the order to, 0 to leave it where it is.
     */
    public int getExchangeID() {
        return exchangeID;
    }

    public void setExchangeID(int exchangeID) {
        this.exchangeID = exchangeID;
    }
}

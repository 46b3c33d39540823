package com.rentazo.api.orders;

import com.rentazo.api.BaseMessageRecord;
import com.rentazo.api.BaseOrderRecord;

/**
 * A request to cancel an order, identified by the order's last status or pending record, or to
 * cancel every order of an account.
 */
public class CancelOrderRecord extends BaseMessageRecord {
    private String accountName = null;
    private int accountNumber = 0;
    private String orderID = null;
    private BaseOrderRecord orderToCancel = null;
    private boolean cancelAccountOrders = false;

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
     * Returns the order to cancel: an OrderStatusRecord or a PendingOrderRecord.
     */
    public BaseOrderRecord getOrderToCancel() {
        return orderToCancel;
    }

    /**
     * Sets the order to cancel. Its message identifies the order to the server.
     *
     * @param orderToCancel an OrderStatusRecord or a PendingOrderRecord
     */
    public void setOrderToCancel(BaseOrderRecord orderToCancel) {
        this.orderToCancel = orderToCancel;
    }

    public boolean isCancelAccountOrders() {
        return cancelAccountOrders;
    }

    /**
     * Makes the request cancel every order of the account instead of one order.
     */
    public void setCancelAccountOrders() {
        this.cancelAccountOrders = true;
    }
}

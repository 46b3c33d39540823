package com.rentazo.fa.data.oe.basket;

/**
 * A row that was not sent when the basket executed, with the reason.
 */
public class BasketExecutionError {
    public static final String NO_SHARES_LEFT_ERR_STRING = "No shares left to execute"; // $NON-NLS$
    public static final String ORDER_NOT_SENT_STRING = "Order not sent"; // $NON-NLS$
    public static final String SHORT_CANCELLED_STRING = "Short sale cancelled"; // $NON-NLS$

    protected final BasketEntry basketEntry;
    protected final String error;

    public BasketExecutionError(BasketEntry basketEntry, String error) {
        this.basketEntry = basketEntry;
        this.error = error;
    }

    public BasketEntry getBasketEntry() {
        return basketEntry;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return error;
    }
}

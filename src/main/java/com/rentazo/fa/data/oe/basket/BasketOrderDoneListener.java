package com.rentazo.fa.data.oe.basket;

/**
 * Told when the order sent for a basket entry is no longer working.
 */
public interface BasketOrderDoneListener {
    void doBasketOrderDone();
}

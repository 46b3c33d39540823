package com.rentazo.fa.data.oe.basket;

/**
 * A row reported by one of the checks run before a basket is sent (currency limit, notional
 * limit, first notice date).
 */
public interface BasketErrorRow {
    String getSymbol();
}

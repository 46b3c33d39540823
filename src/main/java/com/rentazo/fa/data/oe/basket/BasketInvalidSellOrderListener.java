package com.rentazo.fa.data.oe.basket;

/**
 * Answers the position check of a basket through BasketEntryList.setInvalidSellResponse.
 */
public interface BasketInvalidSellOrderListener {
    void handleInvalidSellOrders(BasketInvalidSellOrderEvent event);
}

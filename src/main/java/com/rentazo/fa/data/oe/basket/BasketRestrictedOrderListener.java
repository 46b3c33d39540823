package com.rentazo.fa.data.oe.basket;

/**
 * Answers the restricted-symbol check of a basket through BasketEntryList.setRestrictedResponse.
 */
public interface BasketRestrictedOrderListener {
    void handleRestrictedOrders(BasketRestrictedOrderEvent event);
}

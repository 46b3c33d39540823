package com.rentazo.fa.data.oe.basket;

/**
 * A check BasketData runs on the orders of a basket before they are sent.
 */
public interface BasketOrderValidator {
    void validateOrders(BasketEntryList listToBeExecuted) throws BasketExecutionException;
}

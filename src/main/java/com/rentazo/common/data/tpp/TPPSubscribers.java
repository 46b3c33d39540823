package com.rentazo.common.data.tpp;

/**
 * Gets what a subscription's stream delivers: its entries and its errors.
 */
public interface TPPSubscribers {

    /**
     * @return whether the response was consumed
     */
    boolean handleStreamResponse(Object response);
}

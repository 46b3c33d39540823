package com.rentazo.fa.view.oe.consolidator.confirm.rules;

import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;

/**
 * An interface defining the contract for validating whether an order can be modified.
 */

public interface ModifyOrderRule {

    /**
     * Returns false to reject the edit. Throwing OrderModificationException also rejects it and
     * supplies a message.
     */
    boolean validate(OrderConfirmRow order, int key, Object value) throws OrderModificationException;
}

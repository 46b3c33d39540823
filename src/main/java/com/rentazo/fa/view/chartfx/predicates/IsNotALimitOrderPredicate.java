package com.rentazo.fa.view.chartfx.predicates;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.function.Predicate;

/**
 * Predicate that returns true if the message is not a limit order.
 * 
 *
 */
public class IsNotALimitOrderPredicate implements Predicate<OEMessage> {
    @Override
    public boolean test(OEMessage message) {
        int orderType = OEMessage.getOrderType(message);
        // Exact complement of IsALimitOrderPredicate; change both code lists together.
        return orderType != 1 && orderType != 37 && orderType != 3;
    }
}

package com.rentazo.fa.view.chartfx.predicates;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.function.Predicate;

/**
 * Predicate that returns true if the message is a limit order.
 * 
 *
 */
public class IsALimitOrderPredicate implements Predicate<OEMessage> {

    @Override
    public boolean test(OEMessage message) {
        int orderType = OEMessage.getOrderType(message);
        // Only these three order type codes count as limit; keep them identical to
        // IsNotALimitOrderPredicate.
        return orderType == 1 || orderType == 37 || orderType == 3;
    }
}

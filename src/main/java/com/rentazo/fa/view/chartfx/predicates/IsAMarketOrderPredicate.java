package com.rentazo.fa.view.chartfx.predicates;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.function.Predicate;

/**
 * Predicate that returns true if the message is a market order.
 * 
 *
 */
public class IsAMarketOrderPredicate implements Predicate<OEMessage> {

    @Override
    public boolean test(OEMessage message) {
        int orderType = OEMessage.getOrderType(message);
        // Only these three order type codes count as market; codes in neither list are neither
        // market nor limit.
        return orderType == 0 || orderType == 255 || orderType == 4;
    }
}

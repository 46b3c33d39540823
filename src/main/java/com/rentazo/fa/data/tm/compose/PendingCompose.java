/*
 * Supplies the compose id for pending orders by reading long field 36903 of each message, on top
 * of the shared behaviour in AbstractCompose.
 */
package com.rentazo.fa.data.tm.compose;

import akka.actor.ActorRef;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;

public class PendingCompose extends AbstractCompose {

    public PendingCompose(BasketType basketType, ComputeDomain computeDomain, ActorRef aggregateRef) {
        super(basketType, computeDomain, aggregateRef);
    }

    @Override
    String composeIdFrom(OrderMessage orderMessage) {
        // Passes 0L as the fallback value and renders the result in decimal.
        return String.valueOf(OrderMessages.getLong(orderMessage, 36903, 0L));
    }
}

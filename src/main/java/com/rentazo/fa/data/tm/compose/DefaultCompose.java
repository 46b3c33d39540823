/*
 * Compose actor that inherits all handling from AbstractCompose and defines only its grouping key,
 * taking each order's own order id as the compose id.
 */
package com.rentazo.fa.data.tm.compose;

import akka.actor.ActorRef;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;

public class DefaultCompose extends AbstractCompose {

    public DefaultCompose(final BasketType basketType, final ComputeDomain assemblerType,
            final ActorRef rowCalculatorRef) {
        super(basketType, assemblerType, rowCalculatorRef);
    }

    @Override
    String composeIdFrom(final OrderMessage orderMessage) {
        return OrderMessages.getOrderId(orderMessage);
    }
}

/*
 * Matches messages whose field 25, read as an int, equals the ID of the SENT order status.
 */
package com.rentazo.fa.view.chartfx.predicates;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderStatus;

import java.util.function.Predicate;

/**
 * Predicate that evaluates if a message is a sent message.
 * 
 *
 */
public class IsSentMessagePredicate implements Predicate<OEMessage> {

    /**
     * Looked up once when the predicate is created, not on each test call.
     */
    int fieldID = OrderStatus.ORDER_STATUS.SENT.getID();

    @Override
    public boolean test(OEMessage m) {
        OEField actionField = m.findField(25);
        // A message without field 25 never matches.
        return actionField != null ? actionField.getDataAsInt() == fieldID : false;
    }
}

/*
 * Tests whether a message's field 25 holds the integer 9, and treats a missing field as no match.
 */
package com.rentazo.fa.view.chartfx.predicates;

import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.function.Predicate;

/**
 * Returns true if the message is a replace message.
 * 
 *
 */
public class IsAReplaceMessagePredicate implements Predicate<OEMessage> {

    @Override
    public boolean test(OEMessage message) {
        // The field is cast to OEFieldAction, so a field 25 of any other type makes this cast
        // throw ClassCastException.
        OEFieldAction action = (OEFieldAction) message.findField(25);
        if (action != null && action.getInteger() == 9) {
            return true;
        }
        return false;
    }
}

package com.rentazo.fa.view.chartfx.predicates;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.function.Predicate;

/**
 * Predicate that determines if an order is complete. It does this by evaluating the action field.
 * 
 *
 */
public class IsOrderCompletePredicate implements Predicate<OEMessage> {

    @Override
    public boolean test(OEMessage m) {
        boolean isTrue = false;
        OEFieldLong actionField = m.getLong(25);
        if (actionField != null) {
            long action = actionField.getLongInteger();
            // Complete means any action outside the four still-working codes. A message with no
            // action field is not complete.
            isTrue = ((action != 65316L) && (action != 65315L) && (action != 65113L) && (action != 6L));
        }
        return isTrue;
    }
}

/*
 * Reads field 25 as a long and answers true for four listed values; where the field exists it is
 * the exact opposite of IsOrderCompletePredicate, and both predicates return false when it is
 * absent.
 */
package com.rentazo.fa.view.chartfx.predicates;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.function.Predicate;

/**
 * Predicate that answers true if the order is still working.
 * 
 *
 */
public class IsOrderStillWorkingPredicate implements Predicate<OEMessage> {
    @Override
    public boolean test(OEMessage m) {
        boolean isTrue = false;
        OEFieldLong actionField = m.getLong(25);
        if (actionField != null) {
            long action = actionField.getLongInteger();
            isTrue = (action == 65316L) || (action == 65315L) || (action == 65113L)
                    || (action == 6L);
        }
        return isTrue;
    }
}

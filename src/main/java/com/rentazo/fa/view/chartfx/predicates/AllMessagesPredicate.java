package com.rentazo.fa.view.chartfx.predicates;

import com.rentazo.fa.data.oe.OEMessage;

import java.util.function.Predicate;

/**
 * Predicate that returns true for each OEMessage.
 * 
 *
 */
public class AllMessagesPredicate implements Predicate<OEMessage> {

    @Override
    public boolean test(OEMessage m) {
        // Accepts every message, including null, since the argument is never read.
        return true;
    }
}

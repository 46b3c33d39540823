package com.rentazo.fa.view.chartfx.predicates;

import java.util.function.Predicate;

/**
 * Predicate to determine if an object value is not null.
 * 
 *
 */
public class NotANullPredicate implements Predicate<Object> {

    @Override
    public boolean test(Object value) {
        // Any non-null object passes, whatever its type or content.
        return value != null;
    }

}

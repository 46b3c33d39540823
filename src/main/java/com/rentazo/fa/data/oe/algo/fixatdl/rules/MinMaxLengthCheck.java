package com.rentazo.fa.data.oe.algo.fixatdl.rules;

import com.rentazo.fa.data.oe.algo.AlgoLog;

/**
 * Checks the length of a text parameter's value against the minLength and maxLength of its
 * definition and logs an error when it is out of bounds. A missing value or bound is not
 * checked.
 */
public final class MinMaxLengthCheck {

    private MinMaxLengthCheck() {
    }

    public static boolean evaluate(String displayName, Object value, Integer minLength, Integer maxLength, AlgoLog log) {
        boolean valid = true;
        if (value != null) {
            int length = value.toString().length();
            if (minLength != null && length < minLength.intValue()) {
                valid = false;
                log.error(displayName + " must be at least " + minLength + " characters long");
            }
            if (maxLength != null && length > maxLength.intValue()) {
                valid = false;
                log.error(displayName + " must be at most " + maxLength + " characters long");
            }
        }
        return valid;
    }
}

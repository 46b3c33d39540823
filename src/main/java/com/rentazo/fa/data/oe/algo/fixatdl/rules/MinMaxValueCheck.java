package com.rentazo.fa.data.oe.algo.fixatdl.rules;

import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.TimeDate;

/**
 * Checks a parameter value against the minValue and maxValue of its definition and logs an error
 * for a value out of bounds. Times are compared by timestamp, anything else as a number; a
 * missing value or bound is not checked.
 */
public final class MinMaxValueCheck {

    private MinMaxValueCheck() {
    }

    public static boolean evaluate(String displayName, Object value, Object minValue, Object maxValue, AlgoLog log) {
        boolean valid = true;
        if (value != null) {
            if (minValue != null && compare(value, minValue) < 0) {
                valid = false;
                log.error(displayName + " must be at least " + minValue);
            }
            if (maxValue != null && compare(value, maxValue) > 0) {
                valid = false;
                log.error(displayName + " must be at most " + maxValue);
            }
        }
        return valid;
    }

    /**
     * 0 when the two cannot be compared.
     */
    private static int compare(Object value, Object bound) {
        int comparison = 0;
        if (value instanceof TimeDate && bound instanceof TimeDate) {
            TimeDate timeValue = (TimeDate) value;
            TimeDate timeBound = (TimeDate) bound;
            if (timeValue.getTimestamp() != null && timeBound.getTimestamp() != null) {
                comparison = timeValue.compareTo(timeBound);
            }
        } else {
            Double number = FXAlgoUtil.toDoubleValue(value);
            Double boundNumber = FXAlgoUtil.toDoubleValue(bound);
            if (number != null && boundNumber != null) {
                comparison = number.compareTo(boundNumber);
            }
        }
        return comparison;
    }
}

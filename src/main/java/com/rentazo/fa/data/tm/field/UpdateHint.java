package com.rentazo.fa.data.tm.field;

/**
 * How soon a column's value is computed again after its inputs change: at once (IMMEDIATE), on
 * the fast or the normal compute interval, or on the interval of custom, time dependent fields.
 */
public enum UpdateHint {
    IMMEDIATE,
    FAST,
    NORMAL,
    CUSTOM
}

package com.rentazo.fa.data.tm.calculator.field.quantity;

/**
 * How a quantity is cut to a whole number of lots: down to the lot below, or not at all.
 */
public enum ClipDirection {
    NONE,
    DOWN
}

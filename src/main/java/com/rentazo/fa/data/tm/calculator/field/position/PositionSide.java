package com.rentazo.fa.data.tm.calculator.field.position;

/**
 * The side of a position a value is computed for: long, short, or both together (NONE).
 */
public enum PositionSide {
    LONG,
    SHORT,
    NONE
}

package com.rentazo.fa.data.tm.calculator.field;

/**
 * How a field's value for a summary row is made from the values of the rows under it: their
 * average, their sum, their common value (ROLLUP), or by the field's own calculator (CUSTOM).
 */
public enum ReductionMethod {
    AVERAGE,
    SUM,
    ROLLUP,
    CUSTOM
}

/*
 * Wraps a non-null Number that always reports itself as numeric and never empty; the getters cast
 * the stored value to Number and convert it with its own narrowing methods.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.rentazo.fa.data.tm.field.TMField;

import java.util.Objects;

public abstract class NumberCalculatorValue extends CalculatorValue {
    public NumberCalculatorValue(TMField field, Number value) {
        // A null number throws NullPointerException here, so the getters can cast without a null
        // check.
        super(field, Objects.requireNonNull(value));
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public Integer getInteger() {
        final Number number = (Number) value;
        // intValue truncates and narrows, so a stored 3.9 yields 3.
        return number.intValue();
    }

    @Override
    public Long getLong() {
        final Number number = (Number) value;
        return number.longValue();
    }


    @Override
    public Double getDouble() {
        final Number number = (Number) value;
        return number.doubleValue();
    }

    @Override
    public boolean isNullOrEmpty() {
        return false;
    }
}

/*
 * Supplies an always-empty value for rollup fields, whether asked for a single provider or a
 * composite.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Calculator of values for rollup {@code TMField}s. Always returns an empty value.
 * 
 */
public class RollupCalculator implements Calculator {

    /**
     * Shared by all instances and fields. It is filled on the first call with a null value for
     * that call's field, then returned for every later call, whatever field is passed.
     */
    static CalculatorValue EMPTY_VALUE;

    public RollupCalculator() {
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        if (EMPTY_VALUE == null) {
            EMPTY_VALUE = createEmptyValue(fid);
        }
        return EMPTY_VALUE;
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        if (EMPTY_VALUE == null) {
            EMPTY_VALUE = createEmptyValue(fid);
        }
        return EMPTY_VALUE;
    }

    private static CalculatorValue createEmptyValue(TMField fid) {
        return CalculatorValues.nullValue(fid);
    }
}

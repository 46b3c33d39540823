/*
 * Post-processes the inherited analytics value for a single component. A null or empty value
 * becomes the field's null value. A numeric value is divided by 1000 and rewrapped as a long. Any
 * other value is returned as the base class produced it.
 */
package com.rentazo.fa.data.tm.calculator.field.analytics;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class DeltaTimeAnalyticsCalculator extends AnalyticsCalculator {

    public DeltaTimeAnalyticsCalculator(int fieldId) {
        super(fieldId);
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        CalculatorValue value = super.calculateComponentValue(fid, calculatorProvider);
        if (value.isNullOrEmpty()) {
            return CalculatorValues.nullValue(fid);
        }
        if (value.isNumeric()) {
            long deltaTime = value.getLong();
            // Long division truncates toward zero: 2500 becomes 2, and -1500 becomes -1.
            deltaTime = deltaTime / 1000;
            value = CalculatorValues.longValue(fid, deltaTime);
        }
        return value;
    }
}

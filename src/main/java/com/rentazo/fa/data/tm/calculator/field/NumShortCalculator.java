/*
 * Scores a component one when Calculators.isSellSide accepts its provider, and zero otherwise.
 * Composite handling is inherited from AbstractCalculator.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class NumShortCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return Calculators.isSellSide(calculatorProvider) ? CalculatorValues.oneValue(fid) : CalculatorValues.zeroValue(fid);
    }
}

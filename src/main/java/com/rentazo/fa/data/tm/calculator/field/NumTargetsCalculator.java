/*
 * Counts target messages. A component scores one only for a target message. A composite sums those
 * scores over its targets, or returns zero when it has none.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class NumTargetsCalculator extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        if (OrderMessages.isTargetMessage(calculatorProvider.getOrderMessage())) {
            return CalculatorValues.oneValue(fid);
        }
        return CalculatorValues.zeroValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // Orders are never summed here, so a composite with orders but no targets counts zero.
        return compositeProvider.hasTargets() ? CalculatorValues.sumValue(fid, compositeProvider.getTargets())
                : CalculatorValues.zeroValue(fid);
    }
}

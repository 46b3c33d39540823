/*
 * Counts orders as opposed to targets. A component scores one unless its message is a target
 * message. A composite sums those scores over its orders, or returns zero when it has none.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class NumOrdersCalculator extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        if (!OrderMessages.isTargetMessage(calculatorProvider.getOrderMessage())) {
            return CalculatorValues.oneValue(fid);
        }
        return CalculatorValues.zeroValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // Only the order collection is summed, so a composite's targets never add to this count.
        return (compositeProvider.hasOrders() ? CalculatorValues.sumValue(fid, compositeProvider
                .getOrders()) : CalculatorValues.zeroValue(fid));
    }
}

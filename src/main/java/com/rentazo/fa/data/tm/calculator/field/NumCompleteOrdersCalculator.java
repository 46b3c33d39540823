/*
 * Counts completed orders. A component scores one when its message is a pending or position
 * message that PendingCalculators reports as completed, and zero otherwise. A composite sums those
 * scores over its orders only. It returns zero for an empty order collection or when the sum is a
 * string value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;

public class NumCompleteOrdersCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        // Unlike the canceled count, position messages also pass this gate. isPendingCompleted
        // then decides for either kind.
        if (OrderMessages.isPendingOrPositionMessage(message)) {
            return PendingCalculators.isPendingCompleted(message) ? CalculatorValues.oneValue(fid)
                    : CalculatorValues.zeroValue(fid);
        }
        return CalculatorValues.zeroValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        Collection<OrderCalculatorProvider> orderCalculatorProviders = compositeProvider.getOrders();
        if (orderCalculatorProviders.isEmpty()) {
            return CalculatorValues.zeroValue(fid);
        }

        CalculatorValue value = CalculatorValues.sumValue(fid, orderCalculatorProviders);
        // A string-typed sum is reported as zero rather than passed through as the count.
        if (value instanceof StringCalculatorValue) {
            return CalculatorValues.zeroValue(fid);
        }

        return value;
    }
}

/*
 * Counts canceled-and-dead pending orders. A component scores one when its message is a pending
 * message that PendingCalculators reports as canceled and dead, and zero otherwise. A composite
 * sums those scores over its orders only, so targets are never consulted. It returns zero for an
 * empty order collection or when the sum comes back as a string value.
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

public class NumCanceledOrdersCalculator extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        if (OrderMessages.isPendingMessage(orderMessage)) {
            // Only pending messages can score one here; every other message kind reaches the zero
            // below.
            return PendingCalculators.isPendingCanceledAndDead(orderMessage) ? CalculatorValues.oneValue(fid)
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
        // A string-typed sum from sumValue is replaced by zero, so the count never shows that
        // string.
        if (value instanceof StringCalculatorValue) {
            return CalculatorValues.zeroValue(fid);
        }

        return value;
    }
}

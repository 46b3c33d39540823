/*
 * Counts held orders. For a single component the result is one when HeldStateCalculator reports
 * the message held. Portfolio messages instead report their own held count from a long field. A
 * composite takes its targets when it has any, else its orders. If the first provider is a
 * pending-or-position provider on a future spread, the composite returns that provider's own
 * value. Otherwise it delegates to getSummaryValue, and an empty collection yields zero.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Iterator;

public class NumHeldOrdersCalculator extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return calculateNumHeldOrders(fid, calculatorProvider.getOrderMessage());
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // Targets take precedence over orders whenever the composite has any.
        Iterable<? extends AbstractCalculatorProvider> calculatorProviders = compositeProvider.hasTargets() ? compositeProvider
                .getTargets() : compositeProvider.getOrders();
        Iterator<? extends AbstractCalculatorProvider> iterator = calculatorProviders.iterator();
        if (iterator.hasNext()) {
            AbstractCalculatorProvider calculatorProvider = iterator.next();
            // Only the first provider is inspected. For example, three orders whose first is a
            // future-spread pending or position provider yield that first provider's value, not a
            // sum over all three.
            if (CalculatorProviders.isPendingOrPositionProvider(calculatorProvider)
                    &&  calculatorProvider.getSymbolData().isFutureSpread()) {
                return calculateComponentValue(fid, calculatorProvider);
            } else {
                return getSummaryValue(fid, calculatorProviders);
            }
        }
        return CalculatorValues.zeroValue(fid);
    }

    /**
     * Special calculation for num-held-positions
     */
    private static CalculatorValue calculateNumHeldOrders(TMField field, OrderMessage message) {
        // Portfolio messages never reach the held-state check. If their long field is absent they
        // score zero.
        if (OrderMessages.isPortfolioMessage(message)) {
            // special handling for held num positions
            OEFieldLong numHeldField = message.getLong(36951);
            if (numHeldField != null) {
                return CalculatorValues.integerValue(field, numHeldField.getInteger());
            }
        } else if (HeldStateCalculator.isOrderHeld(message)) {
            return CalculatorValues.oneValue(field);
        }
        return CalculatorValues.zeroValue(field);
    }
}

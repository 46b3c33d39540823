/*
 * Yields the display name of an order message's destination, for a single order or for a
 * composite. A composite asks its targets if it has any, otherwise its orders, and takes the first
 * non-blank display name in iteration order. Every lookup maps the raw destination through
 * OEDestinationNameMap.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class DestinationCalculator extends AbstractCalculator
{

    @Override
    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider)
    {
        final String destination = calculateOEMessageDestination(calculatorProvider);
        return CalculatorValues.valueOf(field, destination);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider)
    {
        final Iterable<? extends AbstractCalculatorProvider> entries;
        // Targets win over orders even when the composite also has orders.
        if (compositeProvider.hasTargets())
        {
            entries = compositeProvider.getTargets();
        }
        else
        {
            entries = compositeProvider.getOrders();
        }
        final String oeMessageDestination = findOEMessageDestination(entries);
        return CalculatorValues.valueOf(field, oeMessageDestination);
    }

    /**
     * Returns null when no provider gives a non-blank name, which includes an empty iterable. A
     * name made only of spaces is skipped, but a name that is found is returned untrimmed.
     */
    static String findOEMessageDestination(Iterable<? extends CalculatorProvider> calculatorProviders)
    {
        for (CalculatorProvider calculatorProvider : calculatorProviders)
        {
            String destination = calculateOEMessageDestination(calculatorProvider);
            if ((destination != null) && (!destination.trim().isEmpty())) return destination;
        }
        return null;
    }

    /**
     * Maps the raw destination of the provider's order message to its display name.
     */
    static String calculateOEMessageDestination(CalculatorProvider calculatorProvider)
    {
        OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        return OEDestinationNameMap.getDisplayName(orderMessage.getDestination());
    }
}

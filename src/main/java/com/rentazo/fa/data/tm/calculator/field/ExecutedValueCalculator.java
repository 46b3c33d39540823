/*
 * Gives the dollar amount executed for orders whose side is in a configured set, as completed
 * quantity times average price. For a composite it summarises over the composite's orders or, when
 * there are none, over its targets.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;

/**
 * dollar value of shares traded
 */
public class ExecutedValueCalculator extends AbstractCalculator
{
    /**
     * The sides accepted by this instance. copyOf copies the varargs, and Guava's ImmutableSet
     * rejects null elements with a NullPointerException.
     */
    final ImmutableSet<Integer> sides;

    public ExecutedValueCalculator(Integer... sides)
    {
        this.sides = ImmutableSet.copyOf(sides);
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider)
    {
        final Integer sideValue = SideValueCalculator.sideValueAsInteger(calculatorProvider.getOrderMessage());
        // Orders on other sides report zero rather than null.
        if (sides.contains(sideValue))
        {
            return CalculatorValues.doubleValue(field, executedValue(calculatorProvider));
        }
        return CalculatorValues.zeroDoubleValue(field);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider)
    {
        final Collection<? extends AbstractCalculatorProvider> calculatorProviders = compositeProvider.hasOrders() ? compositeProvider.getOrders() : compositeProvider.getTargets();
        // An empty collection gives zero instead of calling getSummaryValue.
        return !calculatorProviders.isEmpty() ? getSummaryValue(field, calculatorProviders) : CalculatorValues.zeroDoubleValue(field);

    }

    /**
     * Completed quantity comes from the order message and average price comes from
     * AveragePriceCalculator.
     */
    private static double executedValue(CalculatorProvider calculatorProvider)
    {
        final int completedQuantity = CompletedQuantityCalculator.calculateCompletedQuantity(calculatorProvider.getOrderMessage());
        final double averagePrice = AveragePriceCalculator.averagePrice(calculatorProvider);
        return executedValue(completedQuantity, averagePrice);
    }

    /**
     * The int quantity is widened to double, so 200 shares at 12.5 give 2500.0.
     */
    private static double executedValue(int completedQuantity, double averagePrice)
    {
        return completedQuantity * averagePrice;
    }
}

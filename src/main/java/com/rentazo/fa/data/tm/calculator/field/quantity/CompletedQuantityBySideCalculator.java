package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.function.Predicate;

/**
 * Reports completed quantity only for orders whose side satisfies the predicate given at
 * construction; a single order on the other side reports 0. For a composite it sums the completed
 * quantity of the member orders that pass the same predicate, but a composite heading pairs yields
 * a null value. Each order's figure comes from CompletedQuantityCalculator.orderCompletedQuantity,
 * so no portfolio branch is applied here.
 */
public class CompletedQuantityBySideCalculator implements Calculator
{
    /**
     * Applied both to the single provider and to each composite member, so one side rule governs
     * both paths.
     */
    final Predicate<CalculatorProvider> sidePredicate;
    
    public CompletedQuantityBySideCalculator(Predicate<CalculatorProvider> sidePredicate)
    {
        this.sidePredicate = sidePredicate;
    }
    
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        // Starts at zero, so an order on the other side still reports an integer 0 rather than a
        // null value.
        int quantityValue = 0;
        boolean isExpectedSide = sidePredicate.test(calculatorProvider);
        if (isExpectedSide)
        {
            quantityValue = completedQuantity(calculatorProvider.getOrderMessage());
        }
        return CalculatorValues.integerValue(fid, quantityValue);
    }
    
    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider)
    {
        if (compositeProvider.isHeadFor(Multileg.PAIRS))
        {
            return CalculatorValues.nullValue(fid);
        } else
        {
            // Members failing the predicate drop out, and an empty or fully filtered composite
            // sums to 0. Example: matching orders with 300 and 200 completed plus a non-matching
            // order with 500 give 500.
            final int completedQuantitySum = compositeProvider.getOrders().stream().filter(sidePredicate)
                .mapToInt(c->completedQuantity(c.getOrderMessage())).sum();
            return CalculatorValues.integerValue(fid, completedQuantitySum);
        }
    }
    
    /**
     * Goes straight to the order path, skipping the portfolio check that
     * calculateCompletedQuantity makes.
     */
    private static int completedQuantity(OrderMessage orderMessage) {
        return CompletedQuantityCalculator.orderCompletedQuantity(orderMessage);
    }
}

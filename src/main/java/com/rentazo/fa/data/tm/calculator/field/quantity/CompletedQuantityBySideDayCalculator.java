/*
 * Reports the day's completed quantity for orders whose side satisfies the predicate given at
 * construction, and 0 for a single order on the other side. Composites sum the day figure over the
 * member orders that pass the predicate, except that a composite heading pairs gives a null value.
 * The day figure is read from the order message, with a fallback chosen by message kind from
 * CompletedQuantityCalculator's static helpers.
 */
package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.function.Predicate;

public class CompletedQuantityBySideDayCalculator implements Calculator
{
    final Predicate<CalculatorProvider> sidePredicate;
    
    public CompletedQuantityBySideDayCalculator(Predicate<CalculatorProvider> sidePredicate)
    {
        this.sidePredicate = sidePredicate;
    }
    
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        // Zero rather than null for the other side, matching the sum path where filtered-out
        // members add nothing.
        int quantityValue = 0;
        boolean isExpectedSide = sidePredicate.test(calculatorProvider);
        if (isExpectedSide)
        {
            quantityValue = pendingCompletedQuantityDay(calculatorProvider.getOrderMessage());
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
            // Members are filtered before mapping, so only matching sides are read; no members
            // gives 0. Example: day figures 100 and 40 on matching orders give 140.
            final int completedQuantityDaySum = compositeProvider.getOrders().stream()
                .filter(sidePredicate).mapToInt(c->pendingCompletedQuantityDay(c.getOrderMessage())).sum();
            return CalculatorValues.integerValue(fid, completedQuantityDaySum);
        }
    }
    
    /**
     * Reads iDAY_SHARES_COMPLETE, passing a fallback picked by the message check: target messages
     * use the calculated completed field, others use cumulative shares or shares minus leaves.
     * This check uses isTargetMessage, while the other calculators here branch on
     * isPortfolioMessage.
     */
    private int pendingCompletedQuantityDay(final OrderMessage message)
    {
        return OrderMessages.getInteger(message, OEFieldIDs.iDAY_SHARES_COMPLETE,
                                        OrderMessages.isTargetMessage(message) ? CompletedQuantityCalculator::targetCompletedQuantity
                                                                : CompletedQuantityCalculator::orderCompletedQuantity);
    }
}

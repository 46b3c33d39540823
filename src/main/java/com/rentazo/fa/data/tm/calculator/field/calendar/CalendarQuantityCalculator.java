/*
 * Sums the position quantities of the composite's orders that match a calendar predicate. Each
 * quantity comes from PositionQuantityCalculator.positionQuantity. The component value is always a
 * null value. When no order matches, the result is a null value rather than an integer zero.
 */
package com.rentazo.fa.data.tm.calculator.field.calendar;

import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.PositionQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.function.Predicate;

public class CalendarQuantityCalculator implements Calculator {
    final Predicate<CalculatorProvider> calendarPredicate;

    public CalendarQuantityCalculator(final Predicate<CalculatorProvider> calendarPredicate) {
        this.calendarPredicate = calendarPredicate;
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider) {
        return CalculatorValues.nullValue(field);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider) {

        // The orders are streamed twice: once here to find a match, and again below to add the
        // quantities.
        if (!compositeProvider.getOrders().stream().anyMatch(calendarPredicate)) {
            return CalculatorValues.nullValue(field);
        }

        // The int sum wraps silently on overflow, as Java int addition does.
        return CalculatorValues.integerValue(field, compositeProvider.getOrders().stream().filter(calendarPredicate).mapToInt(PositionQuantityCalculator::positionQuantity).sum());
    }
}

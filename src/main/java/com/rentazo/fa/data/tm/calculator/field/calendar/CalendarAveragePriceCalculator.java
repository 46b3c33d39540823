/*
 * Gives composites the average price of only those orders that match a calendar predicate. The
 * component value is always a null value. The composite value is null for any pairs head, for a
 * composite without orders, and when no order matches. Otherwise the matching orders go to
 * AveragePriceCalculator.totalAveragePrice, and the result is formatted with the first matching
 * order's symbol data. Any exception raised while doing this is printed and also yields a null
 * value.
 */
package com.rentazo.fa.data.tm.calculator.field.calendar;

import com.rentazo.fa.data.tm.calculator.field.AveragePriceCalculator;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CalendarAveragePriceCalculator implements Calculator {
    /**
     * Chooses which orders count, for example one of the CalendarPredicates constants.
     */
    final Predicate<CalculatorProvider> calendarPredicate;

    public CalendarAveragePriceCalculator(Predicate<CalculatorProvider> calendarPredicate) {
        this.calendarPredicate = calendarPredicate;
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fieldId, CalculatorProvider calculatorProvider) {
        return CalculatorValues.nullValue(fieldId);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fieldId, Composite compositeProvider) {

        // Unlike the analytics calculators, this returns null for every pairs head, whether or not
        // the field is flagged as an empty pairs header.
        if (compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fieldId);
        }
        if (!compositeProvider.hasOrders()) {
            return CalculatorValues.nullValue(fieldId);
        }

        // The filter keeps the orders in their original order, so the first element below is the
        // first matching order.
        final List<OrderCalculatorProvider> orders = compositeProvider.getOrders().stream()
                .filter(calendarPredicate)
                .collect(Collectors.toList());

        if (orders.isEmpty()) {
            return CalculatorValues.nullValue(fieldId);
        }
        try {
            return CalculatorValues.priceValue(fieldId,
                                                                 AveragePriceCalculator.totalAveragePrice(orders),
                                                                 orders.iterator().next().getSymbolData());
        } catch (Exception e) {
            // The exception is printed to standard error and then falls through to the null value
            // below.
            e.printStackTrace();
        }
        return CalculatorValues.nullValue(fieldId);
    }
}

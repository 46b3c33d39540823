/*
 * Gives composite rows the difference between the average execution price of sell-side orders and
 * that of buy-side orders. Single orders always get a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class ExecutedNetPriceCalculator implements Calculator
{
    public ExecutedNetPriceCalculator()
    {

    }

    @Override
    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider)
    {
        return CalculatorValues.nullValue(field);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider)
    {
        final Collection<OrderCalculatorProvider> orders = compositeProvider.getOrders();
        if (orders.isEmpty())
        {
            return CalculatorValues.nullValue(field);
        }

        // Orders that match neither side predicate are left out of both averages.
        final List<OrderCalculatorProvider> buyOrders = orders.stream().filter(Calculators.IS_BUY_SIDE).collect(Collectors.toList());
        final List<OrderCalculatorProvider> sellOrders = orders.stream().filter(Calculators.IS_SELL_SIDE).collect(Collectors.toList());

        // Each side is averaged separately, over its own list only.
        final double buyAveragePrice = AveragePriceCalculator.totalAveragePrice(buyOrders);
        final double sellAveragePrice = AveragePriceCalculator.totalAveragePrice(sellOrders);

        // The result is sell minus buy: a sell average of 10.50 and a buy average of 10.20 give
        // 0.30. The first order's symbol data formats the result, and the empty check above keeps
        // iterator().next() from throwing NoSuchElementException.
        return CalculatorValues.priceValue(field, sellAveragePrice - buyAveragePrice, orders.iterator().next().getSymbolData());
    }
}

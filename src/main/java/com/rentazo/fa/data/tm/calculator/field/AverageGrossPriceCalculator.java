/*
 * Derives a net average price for a composite's orders, while a single component always gets a
 * null value. Orders are split by side, and each side's completed quantities are summed. Each
 * side's quantity-weighted average price comes from AveragePriceCalculator, and
 * calculateAvgGrossPx nets the two sides. The result is formatted with the first order's symbol
 * data, and an empty composite, a zero net quantity or a NaN price all yield a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class AverageGrossPriceCalculator implements Calculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return CalculatorValues.nullValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {

        Collection<OrderCalculatorProvider> orders = compositeProvider.getOrders();

        if (orders.isEmpty()) {
            return CalculatorValues.nullValue(fid);
        }

        // An order that matches neither side predicate is left out of both the quantity sums and
        // the side prices.
        List<OrderCalculatorProvider> buyOrders = orders.stream().filter(Calculators.IS_BUY_SIDE).collect(Collectors.toList());
        List<OrderCalculatorProvider> sellOrders = orders.stream().filter(Calculators.IS_SELL_SIDE).collect(Collectors.toList());
        int buyCompQtySum = buyOrders
            .stream()
            .map(c -> c.getOrderMessage())
            .mapToInt(CompletedQuantityCalculator::orderCompletedQuantity)
            .sum();
        int sellCompQtySum = sellOrders
            .stream()
            .map(c -> c.getOrderMessage())
            .mapToInt(CompletedQuantityCalculator::orderCompletedQuantity)
            .sum();
        // These return 0 when the average price field is not computed by AveragePriceCalculator,
        // which zeroes that side's cost term.
        double buyAveragePrice = AveragePriceCalculator.totalAveragePrice(buyOrders);
        double sellAveragePrice = AveragePriceCalculator.totalAveragePrice(sellOrders);
        Optional<Double> avgPx = calculateAvgGrossPx(buyCompQtySum, sellCompQtySum, buyAveragePrice, sellAveragePrice);
        return avgPx
            .map(d -> CalculatorValues.priceValue(fid, d, orders.iterator().next().getSymbolData()))
            .orElse(CalculatorValues.nullValue(fid));
    }

    public static Optional<Double> calculateAvgGrossPx(int buysQty, int sellsQty, double buyPx, double sellPx) {
        // The divisor is the absolute net quantity: buys of 300 at 10 and sells of 100 at 12 give
        // (3000 - 1200) / 200 = 9, while equal buy and sell quantities return empty instead of
        // dividing by zero.
        int totalQty = Math.abs(buysQty - sellsQty);
        if (totalQty == 0) {
            return Optional.empty();
        }
        double price = ((buysQty * buyPx) - (sellsQty * sellPx)) / totalQty;
        // A NaN input price would carry through the arithmetic, so it also becomes an empty
        // result.
        if (Double.isNaN(price)) {
            return Optional.empty();
        }
        return Optional.of(price);
    }
}

/*
 * Computes a netted buy-versus-sell average price from day quantities and day average prices, and
 * returns a null value for any single component. Each side's quantity is summed from every order's
 * day shares-complete field, falling back to that order's overall completed quantity. Each side's
 * price comes from AveragePriceDayCalculator. The result uses Guava's Optional, so the absent case
 * is checked with isPresent before the price is formatted with the first order's symbol data.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Optional;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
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
import java.util.stream.Collectors;

public class AverageGrossPriceDayCalculator implements Calculator {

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

        // Orders on neither side drop out of both the quantity sums and the side prices.
        List<OrderCalculatorProvider> buyOrders = orders.stream().filter(Calculators.IS_BUY_SIDE).collect(Collectors.toList());
        List<OrderCalculatorProvider> sellOrders = orders.stream().filter(Calculators.IS_SELL_SIDE).collect(Collectors.toList());
        long buyCompQty = sumCompletedQuantityDay(buyOrders);
        long sellCompQty = sumCompletedQuantityDay(sellOrders);
        double buyAveragePrice = AveragePriceDayCalculator.totalAveragePrice(buyOrders);
        double sellAveragePrice = AveragePriceDayCalculator.totalAveragePrice(sellOrders);

        Optional<Double> avgPx = calculateAvgGrossPx(buyCompQty, sellCompQty, buyAveragePrice, sellAveragePrice);
        if (!avgPx.isPresent()) {
            return CalculatorValues.nullValue(fid);
        }
        return CalculatorValues.priceValue(
            fid,
            avgPx.get(),
            orders.iterator().next().getSymbolData()
        );
    }

    /**
     * Uses the same formula with long quantities: buys of 500 at 20 and sells of 200 at 25 give
     * (10000 - 5000) / 300 ≈ 16.67. Equal quantities return absent rather than dividing by zero,
     * and a NaN price also returns absent.
     */
    public Optional<Double> calculateAvgGrossPx(long buysQty, long sellsQty, double buyPx, double sellPx) {
        long totalQty = Math.abs(buysQty - sellsQty);
        if (totalQty == 0) {
            return Optional.absent();
        }
        double price = ((buysQty * buyPx) - (sellsQty * sellPx)) / totalQty;
        if (Double.isNaN(price)) {
            return Optional.absent();
        }
        return Optional.of(price);
    }

    private static int sumCompletedQuantityDay(Iterable<? extends CalculatorProvider> calculatorProviders) {

        // The int total is widened to long at the call sites.
        int sum = 0;
        for (CalculatorProvider calculatorProvider : calculatorProviders) {
            sum += pendingCompletedQuantityDay(calculatorProvider.getOrderMessage());
        }
        return sum;
    }

    private static int pendingCompletedQuantityDay(OrderMessage message) {
        // Tag iDAY_SHARES_COMPLETE is used when present; otherwise the supplier computes the
        // order's overall completed quantity.
        return OrderMessages.getInteger(message, OEFieldIDs.iDAY_SHARES_COMPLETE, CompletedQuantityCalculator::orderCompletedQuantity);
    }
}

package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

import java.util.Collection;

/**
 * The average price of today's executions (Avg Price Day). An order's own is the day average
 * price the server sends (26956), counted only when the message is from today, with option
 * prices divided by 100; a composite's is the average of its orders' day prices, weighted by each
 * order's quantity completed today.
 */
public class AveragePriceDayCalculator extends AbstractCalculator {

    /** The day average price the server sends with an order. */
    static final int AVERAGE_PRICE_DAY = 26956;

    @Override
    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider) {
        final double dayAveragePrice = dayAveragePrice(calculatorProvider);
        if (Double.isNaN(dayAveragePrice)) {
            return CalculatorValues.nullValue(field);
        }
        return CalculatorValues.priceValue(field, dayAveragePrice, calculatorProvider.getSymbolData());
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider) {
        final Collection<? extends CalculatorProvider> orders = compositeProvider.getOrders();
        if (orders.isEmpty()) {
            return CalculatorValues.nullValue(field);
        }
        if (orders.size() == 1) {
            return calculateComponentValue(field, orders.iterator().next());
        }
        return CalculatorValues.priceValue(field, totalAveragePrice(orders),
                orders.stream().findFirst().map(CalculatorProvider::getSymbolData).orElse(SymbolGroup.EMPTY_SYMBOL));
    }

    /**
     * @return the day average price of the orders, weighted by the quantity each completed today;
     *         0 when none has a day price or a completed quantity
     */
    public static double totalAveragePrice(Collection<? extends CalculatorProvider> calculatorProviders) {
        double totalCost = 0d;
        long totalQuantity = 0L;
        for (CalculatorProvider provider : calculatorProviders) {
            final double dayAveragePrice = dayAveragePrice(provider);
            if (Double.isNaN(dayAveragePrice)) {
                continue;
            }
            final OrderMessage message = provider.getOrderMessage();
            final double ratio = OrderMessages.getDouble(message, OEFieldIDs.dOE_LEG_RATIOQTY, 1d);
            final int quantity = Math.abs(completedQuantityDay(message));
            totalCost += ratio * dayAveragePrice * quantity;
            totalQuantity += quantity;
        }
        return totalQuantity > 0 ? totalCost / totalQuantity : 0d;
    }

    /**
     * @return the order's day average price, NaN when it has none from today
     */
    public static double dayAveragePrice(CalculatorProvider calculatorProvider) {
        final OrderMessage message = calculatorProvider.getOrderMessage();
        final OEFieldDouble dayPriceField = message.getDouble(AVERAGE_PRICE_DAY);
        final OEFieldDateTime dateTime = message.getDateTime();
        if (dayPriceField == null || dateTime == null || !dateTime.isToday()) {
            return Double.NaN;
        }
        double dayAveragePrice = dayPriceField.getDouble();
        if (message.isOption() || message.isFutureOption()) {
            dayAveragePrice /= 100d;
        }
        return dayAveragePrice;
    }

    private static int completedQuantityDay(OrderMessage message) {
        return OrderMessages.getInteger(message, OEFieldIDs.iDAY_SHARES_COMPLETE,
                CompletedQuantityCalculator::orderCompletedQuantity);
    }
}

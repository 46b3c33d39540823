/*
 * Keeps the parent's side and order-kind selection but averages today's average price field per
 * order, weighted by each order's position quantity. An order with no usable day price is skipped.
 * MLS sides always give a null value in this variant.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.quantity.PositionQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;
import java.util.function.Predicate;

public class SideAveragePriceDayCalculator
        extends SideAveragePriceCalculator
{
    public SideAveragePriceDayCalculator(final Predicate<CalculatorProvider> sidePredicate)
    {
        super(sidePredicate);
    }

    @Override
    CalculatorValue totalAveragePrice(final TMField field,
                                      final Collection<? extends CalculatorProvider> calculatorProviders)
    {
        return CalculatorProviders
                .firstSymbolData(calculatorProviders)
                .map(s -> {
                    // Each order adds ratio × dayPrice × |qty| to cost and |qty| to quantity.
                    // Example: price 10 with qty 200 plus price 12 with qty 100 gives 3200 / 300 ≈
                    // 10.67.
                    double totalCost = 0d;
                    long totalQuantity = 0;
                    for (final CalculatorProvider provider : calculatorProviders)
                    {
                        final double dayAvgPrice = calculateDayAveragePrice(provider);
                        // Orders without a day price for today add neither cost nor quantity, so
                        // they do not pull the average toward zero.
                        if (Double.isNaN(dayAvgPrice))
                        {
                            continue;
                        }

                        // Scales the day price by a per-order double from field 674, which
                        // defaults to 1 when the field is absent.
                        final double ratio = OrderMessages.getDouble(provider.getOrderMessage(), 674, 1d);
                        final double ratioAvgPrice = ratio * dayAvgPrice;

                        final int quantity = PositionQuantityCalculator.positionQuantity(provider);
                        final double avgCost = averageCostOp(ratioAvgPrice, quantity);
                        totalCost += avgCost;
                        // Absolute quantity keeps negative position quantities from cancelling
                        // positive ones in the weight.
                        totalQuantity += Math.abs(quantity);
                    }

                    // If no order contributed, totalQuantity is 0 and the result is 0, not NaN.
                    final double totalAvgPrice = totalAveragePriceOp(totalCost, totalQuantity);
                    return CalculatorValues.priceValue(field,
                                                       totalAvgPrice,
                                                       s);
                })
                .orElse(CalculatorValues.nullValue(field));
    }

    @Override
    CalculatorValue mlsAveragePriceValue(final TMField field,
                                         final Collection<OrderCalculatorProvider> mlsCalculatorProviders)
    {
        // Day averages are not computed for MLS sides, so they always get a null value.
        return CalculatorValues.nullValue(field);
    }

    /**
     * Returns NaN when field 26956 is missing, the message has no date-time, or the date-time is
     * not today. The caller uses NaN as the skip signal.
     */
    private static double calculateDayAveragePrice(final CalculatorProvider calculatorProvider)
    {
        final OrderMessage message = calculatorProvider.getOrderMessage();
        double avgPriceDay = Double.NaN;
        final OEFieldDouble avgPriceDayField = message.getDouble(26956); // Today
        final OEFieldDateTime dateTime = message.getDateTime();
        if ((avgPriceDayField != null) &&
            (dateTime != null) &&
            dateTime.isToday())
        {
            avgPriceDay = avgPriceDayField.getDouble();
            if (message.isOption() ||
                message.isFutureOption())
            {
                // Options and future options store this price scaled by 100, so it is divided back
                // here. Example: 250 becomes 2.5.
                avgPriceDay /= 100d;
            }
        }
        return avgPriceDay;
    }

    private static double averageCostOp(final double averagePrice,
                                        final int quantity)
    {
        return averagePrice * Math.abs(quantity);
    }

    private static double totalAveragePriceOp(final double totalCost,
                                              final long totalQuantity)
    {
        // Guards against dividing by zero when every order was skipped.
        double result = 0d;
        if (totalQuantity > 0)
        {
            result = totalCost / totalQuantity;
        }

        return result;
    }
}

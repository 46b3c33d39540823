/*
 * Works out how many units of the hedge symbol offset an order's completed value. The completed
 * value is converted into the hedge symbol's currency, divided by the hedge last price and
 * rounded, and its sign is flipped for buy orders. A composite row sums the values of its targets.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyCalculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.util.StringOut;

public class HedgeQuantityCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider) {
        return CalculatorValues.valueOf(fid, hedgeQuantity(calculatorProvider));
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
        final Iterable<TargetCalculatorProvider> entries = compositeProvider.getTargets();
        return CalculatorValues.sumValue(fid, entries);
    }

    public static long hedgeQuantity(final CalculatorProvider calculatorProvider) {
        // No hedge symbol means a quantity of 0, before any price or currency work is done.
        final Iterable<CompleteSymbolKey> hedgeKeys = calculatorProvider.getSymbolKeys(AbstractCalculatorProvider.SymbolDomain.HEDGE);
        if (Iterables.isEmpty(hedgeKeys)) {
            return 0;
        }
        final SymbolData hedgeSymbol = Iterables.get(hedgeKeys, 0).getSymbolData();
        final SymbolData primarySymbol = calculatorProvider.getSymbolData();
        double completedValue;
        try {
            completedValue = normalizedCompletedValue(primarySymbol, hedgeSymbol, calculatorProvider);
        } catch (final CurrencySubscriptionException e) {
            // If the currency subscription fails, the unconverted completed value is used instead
            // and the exception is logged.
            completedValue = CompletedValueCalculator.completedValue(calculatorProvider);
            StringOut.printException(e);
        }
        final double lastPrice = HedgeLastPriceCalculator.hedgeLastPrice(calculatorProvider);
        // For example, a completed value of 10000 with a hedge last price of 25 gives 400, and a
        // buy order turns that into -400.
        long hedgeQuantity = computeHedgeQuantity(completedValue, lastPrice);
        if (SideValueCalculator.isBuySide(calculatorProvider.getOrderMessage())) {
            hedgeQuantity = -hedgeQuantity;
        }
        return hedgeQuantity;
    }

    private static long computeHedgeQuantity(final double completedValue, final double lastPrice) {
        long quantity = 0;
        // A last price of 0 or below, which includes a missing hedge price, yields 0 and avoids
        // dividing by zero. Math.round rounds to the nearest unit, for example 10/3 gives 3.
        if (lastPrice > 0) {
            final double quantityCalc = completedValue / lastPrice;
            quantity = Math.round(quantityCalc);
        }
        return quantity;
    }

    private static double normalizedCompletedValue(final SymbolData primarySymbol,
                                                   final SymbolData hedgeSymbol,
                                                   final CalculatorProvider calculatorProvider) throws CurrencySubscriptionException {
        final double avgPrice = AveragePriceCalculator.averagePrice(calculatorProvider);
        // The average price is converted from the primary symbol's currency into the hedge
        // symbol's currency. When the conversion gives no value, 0 is used instead of the average
        // price.
        final double avgPriceCurrency = CurrencyCalculators.calculateCurrency(avgPrice, primarySymbol, hedgeSymbol).or(Double.valueOf(0));
        final long completedQuantity = CompletedQuantityCalculator.calculateCompletedQuantity(calculatorProvider.getOrderMessage());
        return CompletedValueCalculator.completedValueOp(avgPriceCurrency, completedQuantity, calculatorProvider);
    }

}

/*
 * Gives the last price of the first symbol in the provider's hedge domain. The field value is null
 * when the order has no hedge symbol, while the static accessor reports 0 in that case.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;

public class HedgeLastPriceCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider) {
        final Double hedgeLastPrice = hedgeLastPriceDouble(calculatorProvider);
        return CalculatorValues.valueOf(fid, hedgeLastPrice);
    }

    private static Double hedgeLastPriceDouble(final CalculatorProvider calculatorProvider) {
        // Only the first hedge key is used; any further hedge symbols are ignored.
        final Iterable<CompleteSymbolKey> hedgeSymbols = calculatorProvider.getSymbolKeys(AbstractCalculatorProvider.SymbolDomain.HEDGE);
        if (Iterables.isEmpty(hedgeSymbols)) {
            return null;

        }
        final SymbolData hedgeSymbol = Iterables.get(hedgeSymbols, 0).getSymbolData();
        final double last = Calculators.last(hedgeSymbol);
        return last;
    }

    /**
     * Callers that need a primitive, such as the hedge quantity calculation, get 0 for a missing
     * hedge symbol. That 0 then fails their positive-price check.
     */
    public static double hedgeLastPrice(final CalculatorProvider calculatorProvider) {
        final Double lastDouble = hedgeLastPriceDouble(calculatorProvider);
        if (lastDouble == null) {
            return 0;
        } else {
            return lastDouble;
        }
    }

}

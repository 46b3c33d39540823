/*
 * Wraps another calculator and converts the amounts it returns from the currency of a row's symbol
 * into a target currency, using the rates that CurrencyCalculators looks up. For one row, the
 * delegate computes the value, the symbol is picked by the field's symbol domain, and the value is
 * converted. For a composite, each row is converted on its own and the results are added together.
 * Rows in different currencies therefore end up summed in one currency. Calls that name no
 * currency use the system currency.
 */
package com.rentazo.fa.data.tm.calculator.field.currency;

import com.google.common.base.Optional;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Objects;

/**
 * Gives the amounts another calculator computes in the currency of the row's symbol converted to
 * a chosen currency; to the system currency when none is chosen.
 */
public class CurrencyCalculator extends AbstractCalculator implements CurrencyContextCalculator {

    /**
     * Source of the unconverted amounts; it is required to be non-null at construction.
     */
    private final Calculator delegateCalculator;

    public CurrencyCalculator(Calculator delegateCalculator) {
        this.delegateCalculator = Objects.requireNonNull(delegateCalculator);
    }

    public Calculator getDelegateCalculator() {
        return delegateCalculator;
    }

    /**
     * @return the symbol of the row the field's amounts are in: the hedge symbol for a hedge
     * field, else the row's own symbol
     */
    public static SymbolData getSymbolDataByDomain(TMField field, CalculatorProvider calculatorProvider) {
        // For a non-primary domain, the first symbol key that has symbol data is used. If no key
        // has data, or the provider is not an AbstractCalculatorProvider, the row's own symbol is
        // used instead.
        if (field.getSymbolDomain() != AbstractCalculatorProvider.SymbolDomain.PRIMARY
                && calculatorProvider instanceof AbstractCalculatorProvider) {
            return ((AbstractCalculatorProvider) calculatorProvider).getSymbolKeys(field.getSymbolDomain()).stream()
                    .map(k -> k.getSymbolData())
                    .filter(Objects::nonNull)
                    .findFirst()
                    .orElse(calculatorProvider.getSymbolData());
        }
        return calculatorProvider.getSymbolData();
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return calculateComponentCurrency(fid, calculatorProvider, OEFieldPrice.getSystemCurrency());
    }

    @Override
    public CalculatorValue calculateComponentCurrency(TMField fid, CalculatorProvider calculatorProvider, String currency) {
        CalculatorValue value = delegateCalculator.calculateComponentValue(fid, calculatorProvider);
        // The currency converted from is that of the domain's symbol, which may differ from the
        // delegate's row symbol.
        return convert(fid, value, getSymbolDataByDomain(fid, calculatorProvider), currency);
    }

    /**
     * The rows of the composite are converted one by one, then summed up as the field's
     * calculation hint says.
     */
    @Override
    public CalculatorValue calculateCompositeCurrency(TMField fid, Composite compositeProvider, String currency) {
        // A pairs head row of a field flagged as an empty pairs header gets the null value and no
        // total.
        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(com.rentazo.fa.data.tm.multileg.Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }
        // Targets take precedence; orders are only read when the composite has no targets.
        Iterable<? extends CalculatorProvider> providers =
                compositeProvider.hasTargets() ? compositeProvider.getTargets() : compositeProvider.getOrders();
        CalculatorValue total = null;
        for (CalculatorProvider provider : providers) {
            CalculatorValue value = calculateComponentCurrency(fid, provider, currency);
            // A null or empty row is skipped, so one missing value does not void the total. If
            // every row is skipped, the field's null value is returned.
            if (CalculatorValues.isNullOrEmpty(value)) {
                continue;
            }
            total = total == null ? value : total.add(value);
        }
        return total == null ? CalculatorValues.nullValue(fid) : total;
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        return calculateCompositeCurrency(fid, compositeProvider, OEFieldPrice.getSystemCurrency());
    }

    private static CalculatorValue convert(TMField fid, CalculatorValue value, SymbolData symbolData, String currency) {
        // Null, empty and non-numeric values, or a null currency, pass through unconverted.
        if (CalculatorValues.isNullOrEmpty(value) || !value.isNumeric() || currency == null) {
            return value;
        }
        Optional<Double> converted = CurrencyCalculators.calculateCurrency(value.getDouble(),
                CurrencyCalculators.getCurrencyKey(symbolData), currency, Optional.<FieldID>absent());
        // With no rate (an unknown currency or a failed subscription), the amount stays in the
        // symbol's currency. With a rate of 1.1, an amount of 100 becomes 110.
        return converted.isPresent() ? CalculatorValues.doubleValue(fid, converted.get()) : value;
    }
}

/*
 * Computes a security value as the day profit and loss plus an asset amount read from the order
 * message under the requested field's ID. The asset amount is converted from the message's
 * currency into the symbol's currency before adding. When no conversion is returned, the raw
 * amount is added instead. When the message has no such field, the day profit and loss is returned
 * alone.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyCalculators;
import com.rentazo.fa.data.tm.calculator.field.position.DayPLCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.function.Supplier;

/**
 * Security day PL
 * 
 */
public class SecurityDayPLCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {

        // day PL value
        double dayPlValue = DayPLCalculator.dayPLValue(calculatorProvider);

        // security value
        OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        OEFieldDouble assetField = orderMessage.getDouble(fid.getID());
        if (assetField == null) {
            return CalculatorValues.doubleValue(fid, dayPlValue);
        }

        // normalize the asset value to the currency of the symbol
        double assetValue = assetField.getDouble();
        SymbolData toSymbolData = calculatorProvider.getSymbolData();
        String toCurrencyName = CurrencyCalculators.getCurrencyKey(toSymbolData);
        // Field 1528 holds the source currency, and DEFAULT_CURRENCY is passed as the fallback
        // supplier.
        String fromCurrency = OrderMessages.getString(orderMessage, 1528, DEFAULT_CURRENCY);
        Optional<Double> normalizedAssetValue = normalizedAssetValue(assetValue, fromCurrency, toCurrencyName);

        // falls back to the unconverted asset value
        double securityValue = dayPlValue + normalizedAssetValue.or(assetValue);
        return CalculatorValues.doubleValue(fid, securityValue);
    }

    private Optional<Double> normalizedAssetValue(double fromValue, String fromCurrencyName, String toCurrencyName) {
        return CurrencyCalculators.calculateCurrency(fromValue, fromCurrencyName, toCurrencyName, Optional.absent());
    }

    /**
     * Looks up the currency with ID usd_key each time it is invoked, and uses the literal USD when
     * that lookup returns null.
     */
    static final private Supplier<String> DEFAULT_CURRENCY = () -> {
            Currency fromCurrency = Currencies.getCurrencyByID("usd_key");
            return fromCurrency != null ? fromCurrency.getName() : "USD";
        };
}

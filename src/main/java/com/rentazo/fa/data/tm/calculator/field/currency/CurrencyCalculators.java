package com.rentazo.fa.data.tm.calculator.field.currency;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;

/**
 * Converts amounts between currencies at the forex rates of the trade manager's currencies.
 */
public final class CurrencyCalculators {

    /** The field whose price the rates are read from when none is named: the last trade. */
    private static final int LAST_FIELD_ID = 116;

    private CurrencyCalculators() {
    }

    /**
     * @return the currency of the symbol (258), or null when it has none
     */
    public static String getCurrencyKey(SymbolData symbolData) {
        if (symbolData == null) {
            return null;
        }
        SymbolAttributeData sad = symbolData.getAttribute(258);
        return sad == null ? null : Strings.emptyToNull(sad.getFormattedString());
    }

    /**
     * @param priceField the field of the forex symbols the rate is read from; the last trade when
     *                   absent
     * @return the rate that converts an amount of the one currency to the other
     */
    public static double getConversionRate(String fromCurrency, String toCurrency, Optional<FieldID> priceField)
            throws CurrencySubscriptionException {
        FieldID field = priceField.isPresent() ? priceField.get() : FieldIDList.get(LAST_FIELD_ID);
        return TMCurrencies.getExchangeRate(fromCurrency, toCurrency, field);
    }

    /**
     * @return the amount in the other currency, absent when either currency is unknown or has no
     * rate
     */
    public static Optional<Double> calculateCurrency(double value, String fromCurrency, String toCurrency,
            Optional<FieldID> priceField) {
        if (Strings.isNullOrEmpty(fromCurrency) || Strings.isNullOrEmpty(toCurrency)) {
            return Optional.absent();
        }
        try {
            return Optional.of(value * getConversionRate(fromCurrency, toCurrency, priceField));
        } catch (CurrencySubscriptionException e) {
            return Optional.absent();
        }
    }

    /**
     * @param priceFieldId the id of the field of the forex symbols the rate is read from
     * @return the amount, in the currency of the symbol, in the other currency
     */
    public static Optional<Double> calculateCurrency(double value, SymbolData fromSymbolData, String toCurrency,
            int priceFieldId) {
        return calculateCurrency(value, getCurrencyKey(fromSymbolData), toCurrency,
                Optional.fromNullable(FieldIDList.get(priceFieldId)));
    }

    /**
     * @return the amount, in the currency of the one symbol, in the currency of the other
     */
    public static Optional<Double> calculateCurrency(double value, SymbolData fromSymbolData, SymbolData toSymbolData) {
        return calculateCurrency(value, getCurrencyKey(fromSymbolData), getCurrencyKey(toSymbolData),
                Optional.<FieldID>absent());
    }
}

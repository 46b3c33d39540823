package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.oe.currencies.Currencies;

/**
 * Converts prices at the currency pair rates the currencies keep subscribed.
 */
public class CurrencyConverterImpl implements CurrencyConverter {

    @Override
    public double convertCurrency(double price, String marketSymbol, String fromCurrency, String toCurrency,
            boolean forceConvert) throws CurrencySubscriptionException {
        return Currencies.convertCurrency(price, marketSymbol, fromCurrency, toCurrency, forceConvert);
    }
}

package com.rentazo.fa.data.oe;

/**
 * Converts prices between currencies for the price fields; the program installs one at start up.
 */
public interface CurrencyConverter {

    /**
     * @param price the price in the first currency
     * @param marketSymbol the symbol the price is of
     * @param fromCurrency the currency the price is in
     * @param toCurrency the currency wanted
     * @param forceConvert true to convert even while the user has currency conversion off
     * @return the price in the currency wanted
     */
    double convertCurrency(double price, String marketSymbol, String fromCurrency, String toCurrency, boolean forceConvert)
            throws CurrencySubscriptionException;
}

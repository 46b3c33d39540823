package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.SymbolData;

/**
 * A currency rate could not be had: the currency pair's symbol is unknown, not subscribed, or has
 * no usable price yet.
 */
public class CurrencySubscriptionException extends Exception {

    private static final long serialVersionUID = 2811290731536447618L;

    public CurrencySubscriptionException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param symbolData the pair's symbol data, named in the message by the callers
     */
    public CurrencySubscriptionException(String message, SymbolData symbolData) {
        super(message);
    }
}

package com.rentazo.fa.data.oe.currencies;

/**
 * Told the rate between two currencies once its currency pairs have been subscribed.
 */
public interface CurrencyRateListener {

    /** @param rate what one unit of the first currency is worth in the second */
    void conversionRateSubscribed(double rate);
}

package com.rentazo.fa.data.oe.currencies;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.Forex;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes a rate that takes one or more currency pairs (a direct pair, or the legs through the
 * currencies the two are pegged to), each with a factor, off the caller's thread: it subscribes
 * every pair, waits for its quote, and tells the listener the product of the legs. A leg whose
 * pair cannot be had counts as 1, as a failed synchronous conversion does.
 */
public class GroupedCurrencyListener implements Runnable {

    private final CurrencyRateListener listener;
    private final List<Leg> legs = new ArrayList<Leg>();

    public GroupedCurrencyListener(CurrencyRateListener listener) {
        this.listener = listener;
    }

    /**
     * @param forex the pair
     * @param field the price field the rate is read from
     * @param factor what the pair's rate is multiplied by
     */
    public void addSymbol(Forex forex, FieldID field, double factor) {
        legs.add(new Leg(forex, field, factor));
    }

    /** computes the rate on a thread of its own */
    public void start() {
        Thread thread = new Thread(this, "GroupedCurrencyListener");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        double rate = 1d;
        for (Leg leg : legs) {
            if (leg.forex == null) {
                continue;
            }
            try {
                SymbolData symbolData = Currencies.subscribeSymbolCurrency(leg.forex.getForexSymbol(), null);
                rate *= Currencies.getTheRateNew(symbolData, leg.field, leg.forex.isInvert(), leg.factor);
            } catch (CurrencySubscriptionException e) {
                StringOut.println("Currency pair " + leg.forex + " not available: " + e.getMessage());
            }
        }
        listener.conversionRateSubscribed(rate);
    }

    private static final class Leg {
        final Forex forex;
        final FieldID field;
        final double factor;

        Leg(Forex forex, FieldID field, double factor) {
            this.forex = forex;
            this.field = field;
            this.factor = factor;
        }
    }
}

package com.rentazo.fa.data.oe;

/**
 * A currency pair symbol that quotes the rate between two currencies. An inverted pair quotes the
 * rate the other way round, so its price is the reciprocal of the wanted rate.
 */
public class Forex {

    private final String forexSymbol;
    private final boolean invert;

    /**
     * @param forexSymbol the pair's symbol, e.g. "EURUSD"
     * @param invert true when the pair quotes the reciprocal of the rate
     */
    public Forex(String forexSymbol, boolean invert) {
        this.forexSymbol = forexSymbol;
        this.invert = invert;
    }

    public String getForexSymbol() {
        return forexSymbol;
    }

    public boolean isInvert() {
        return invert;
    }

    @Override
    public String toString() {
        return forexSymbol;
    }
}

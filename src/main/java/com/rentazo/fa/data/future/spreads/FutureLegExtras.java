package com.rentazo.fa.data.future.spreads;

import com.rentazo.fa.data.SymbolData;

/**
 * A futures contract as the spread matrix's expiry filters show it: the leg, the text shown for
 * it, and its symbol.
 */
public class FutureLegExtras extends FutureLeg {

    private final String dispText;
    private final SymbolData symbolData;

    public FutureLegExtras(String name, int julianDate, int exchange, String dispText, SymbolData symbolData) {
        super(name, julianDate, exchange);
        this.dispText = dispText;
        this.symbolData = symbolData;
    }

    public String getDispText() {
        return dispText;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    @Override
    public String toString() {
        return dispText;
    }
}

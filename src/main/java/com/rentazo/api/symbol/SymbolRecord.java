package com.rentazo.api.symbol;

import com.rentazo.fa.data.SymbolData;

/**
 * The SDK's view of a subscribed symbol. It holds the program's symbol data, handed out as an
 * Object, and the key of the subscription that delivered it.
 */
public class SymbolRecord {
    private volatile SymbolData symbolData;
    private SymbolSubcriptionKey subscriptionKey = null;

    public SymbolRecord(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    /**
     * Returns the symbol's SymbolData, or null before the first update arrived.
     */
    public Object getSymbolData() {
        return symbolData;
    }

    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    public SymbolSubcriptionKey getSubscriptionKey() {
        return subscriptionKey;
    }

    public void setSubscriptionKey(SymbolSubcriptionKey subscriptionKey) {
        this.subscriptionKey = subscriptionKey;
    }
}

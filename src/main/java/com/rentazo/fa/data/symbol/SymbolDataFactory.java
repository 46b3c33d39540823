package com.rentazo.fa.data.symbol;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SymbolData;

/**
 * Makes the symbol data objects of the program.
 */
public final class SymbolDataFactory {

    private SymbolDataFactory() {
    }

    /**
     * @return symbol data without a symbol
     */
    public static SymbolData newInstance() {
        return new SymbolDataImpl();
    }

    /**
     * @return the symbol data of the symbol string
     */
    public static SymbolData newInstance(String symbolString) {
        return new SymbolDataImpl(symbolString);
    }

    /**
     * @param userData the user whose portfolio the symbol belongs to
     */
    public static SymbolData newInstance(String symbolString, boolean listenForNewTrades, DataSource userData) {
        return new SymbolDataImpl(symbolString, listenForNewTrades, userData);
    }
}

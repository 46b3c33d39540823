package com.rentazo.fa.data.symbolList;

/**
 * Told when the symbols of a {@link SymbolListSource} change.
 */
public interface SymbolListListener {

    void handleSymbolListEvent(SymbolListEvent event);
}

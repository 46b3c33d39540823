/*
 * Holds one SymbologyInfo in a final field, set by the constructor and returned unchanged by the
 * getter.
 */
package com.rentazo.api.symbol;

import com.rentazo.fa.event.SymbologyInfo;

/**
 * The symbol to resolve with SDKSymbolService.resolveSymbol.
 */
public class SymbolResolveCriteria {
    private final SymbologyInfo symbologyInfo;

    public SymbolResolveCriteria(SymbologyInfo symbologyInfo) {
        this.symbologyInfo = symbologyInfo;
    }

    public SymbologyInfo getSymbologyInfo() {
        return symbologyInfo;
    }
}

package com.rentazo.fa.data.oc;

import com.rentazo.fa.data.SymbolData;

/**
 * Told when the levels in the money of an option chain changed with its underlier's price.
 */
public interface OCNewLevelListener {
    void ocNewLevel(OptionChain optionChain, SymbolData underlierSymbolData);
}

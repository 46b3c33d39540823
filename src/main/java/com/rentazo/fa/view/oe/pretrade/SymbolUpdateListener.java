/*
 * Declares one callback, symbolUpdate, which receives a SymbolData object.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.data.SymbolData;

public interface SymbolUpdateListener {
    public void symbolUpdate(SymbolData symbolData);
}

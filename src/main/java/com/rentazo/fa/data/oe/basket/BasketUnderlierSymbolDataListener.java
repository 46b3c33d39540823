package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Keeps the underlier of an option entry subscribed while the entry builds its order, and holds
 * the latest underlier data it was sent.
 */
public class BasketUnderlierSymbolDataListener implements NSymbolChangedListener {
    private volatile SymbolData symbolData;

    /**
     * Only symbol complete updates (1).
     */
    @Override
    public int getChangeTypeMask() {
        return 1;
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        symbolData = event.getSymbolData();
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }
}

package com.rentazo.api.symbol;

import com.rentazo.fa.event.SymbologyInfo;

/**
 * Receives the events of a symbol subscription. Only events whose type shares a bit with the
 * listener's mask are delivered.
 */
public interface SymbolRecordListener {

    long getSupportedEventTypeMask();

    void handleEvent(SymbologyInfo symbologyInfo, SymbolRecordEvent event);
}

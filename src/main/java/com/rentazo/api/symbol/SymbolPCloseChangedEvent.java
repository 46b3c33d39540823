package com.rentazo.api.symbol;

import com.rentazo.api.common.SymbolPriceData;

/**
 * Created for changes of the previous close. It carries a snapshot of the new previous close.
 */
public class SymbolPCloseChangedEvent extends SymbolRecordEvent {

    private final SymbolPriceData pCloseData;

    public SymbolPCloseChangedEvent(int eventType, SymbolRecord symbolRecord, SymbolPriceData pCloseData, int status) {
        super(eventType, symbolRecord, status);
        this.pCloseData = pCloseData;
    }

    public SymbolPriceData getPCloseData() {
        return pCloseData;
    }
}

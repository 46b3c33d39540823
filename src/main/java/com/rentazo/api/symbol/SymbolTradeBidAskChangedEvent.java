/*
 * A SymbolRecordEvent that also carries a trade, bid and ask snapshot; doEvent creates it when the
 * change type has bit 4, 8 or 0x10 set.
 */
package com.rentazo.api.symbol;

import com.rentazo.api.common.SymbolTradeBidAskInfo;

public class SymbolTradeBidAskChangedEvent extends SymbolRecordEvent {

    private final SymbolTradeBidAskInfo tradeBidAskInfo;

    public SymbolTradeBidAskChangedEvent(int eventType, SymbolRecord symbolRecord, SymbolTradeBidAskInfo tradeBidAskInfo, int status) {
        super(eventType, symbolRecord, status);
        this.tradeBidAskInfo = tradeBidAskInfo;
    }

    public SymbolTradeBidAskInfo getTradeBidAskInfo() {
        return tradeBidAskInfo;
    }
}

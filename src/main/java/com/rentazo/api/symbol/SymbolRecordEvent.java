package com.rentazo.api.symbol;

/**
 * A change of a subscribed symbol. The event type carries the change bits of the market data
 * (1 symbol complete, 4 trade, 8 bid, 0x10 ask, 0x80 previous close); the status is the server's
 * error code, 0 when there is none.
 */
public class SymbolRecordEvent {
    private final int eventType;
    private final SymbolRecord symbolRecord;
    private final int status;

    public SymbolRecordEvent(int eventType, SymbolRecord symbolRecord, int status) {
        this.eventType = eventType;
        this.symbolRecord = symbolRecord;
        this.status = status;
    }

    public int getEventType() {
        return eventType;
    }

    public SymbolRecord getSymbolRecord() {
        return symbolRecord;
    }

    public int getStatus() {
        return status;
    }
}

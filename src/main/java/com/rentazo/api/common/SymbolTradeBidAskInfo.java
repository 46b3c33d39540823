package com.rentazo.api.common;

import com.rentazo.fa.data.TradeBidAskInfo;

/**
 * A snapshot of a trade, bid or ask update of a symbol, copied from the update when the event
 * that carries it was created, so later updates do not change it.
 */
public class SymbolTradeBidAskInfo {
    private final int type;
    private final SymbolPriceData price;
    private final long size;
    private final int timeStamp;
    private final int center;

    public SymbolTradeBidAskInfo(TradeBidAskInfo info) {
        this.type = info.getType();
        this.price = new SymbolPriceData(info.getPrice());
        this.size = info.getIntSize();
        this.timeStamp = info.getTimeStamp();
        this.center = info.getCenter();
    }

    /**
     * Returns the update's type bits: TRADE (1), BID (8) or ASK (0x10), as the market data
     * reports them.
     */
    public int getType() {
        return type;
    }

    public SymbolPriceData getPrice() {
        return price;
    }

    public long getSize() {
        return size;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public int getCenter() {
        return center;
    }
}

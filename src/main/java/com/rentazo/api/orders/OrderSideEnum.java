package com.rentazo.api.orders;

import com.rentazo.fa.data.oe.TradeType;

/**
 * The sides of an order, each the SDK name of one of the order server's trade types.
 */
public enum OrderSideEnum {
    BUY(TradeType.BUY),
    SELL(TradeType.SELL),
    SELL_SHORT(TradeType.SELL_SHORT),
    BUY_MINUS(TradeType.BUY_MINUS),
    SELL_PLUS(TradeType.SELL_PLUS),
    SELL_SHORT_EXEMPT(TradeType.SELL_SHORT_EXEMPT),
    BUY_COVER(TradeType.BUY_COVER);

    private final TradeType tradeType;

    OrderSideEnum(TradeType tradeType) {
        this.tradeType = tradeType;
    }

    /**
     * Returns the value of the trade type field (26) for this side.
     */
    public int getSystemID() {
        return tradeType.getValue();
    }

    public String getDisplayName() {
        return tradeType.getName();
    }
}

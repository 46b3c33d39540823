/*
 * Enum of order trade types for the target view, each wrapping a TradeType that supplies its
 * display name and numeric message id. A side string is turned into a constant in two steps:
 * OrderSideMapping gives an integer side, and a switch maps that side to a constant. Sides it does
 * not know map to NONE.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.rentazo.fa.data.oe.OrderSideMapping;
import com.rentazo.fa.data.oe.TradeType;

public enum TargetTradeType {
    /**
     * COVER and SHORT wrap BUY_COVER and SELL_SHORT, so their names come from those TradeType
     * values.
     */
    NONE(TradeType.NONE), BUY(TradeType.BUY), SELL(TradeType.SELL), COVER(TradeType.BUY_COVER), SHORT(TradeType.SELL_SHORT);
    private final TradeType tradeType;

    TargetTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }

    public String getName() {
        return tradeType.getName();
    }

    public int getOEMessageId() {
        return tradeType.getValue();
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public String toString() {
        return getName();
    }

    public static TargetTradeType createTradeTypeBaseFromSideString(String typeString) {
        TargetTradeType orderType = NONE;
        // An empty string gives NONE without a lookup. The string must not be null, because
        // isEmpty is called on it.
        if (!typeString.isEmpty()) {
            int side = OrderSideMapping.getSide(typeString);
            orderType = createTradeTypeBaseFromSideValue(side);
        }

        return orderType;
    }


    private static TargetTradeType createTradeTypeBaseFromSideValue(int side) {
        TargetTradeType orderType = NONE;
        // Example: side 3 gives SHORT and side 99 gives COVER, while a side such as 4 leaves NONE.
        switch (side) {
            case 1:
                orderType = BUY;
                break;

            case 3:
                orderType = SHORT;
                break;

            case 99:
                orderType = COVER;
                break;

            case 2:
                orderType = SELL;
                break;
        }
        return orderType;
    }
}

package com.rentazo.fa.data.oe;

import java.util.function.Predicate;

/**
 * The side of an order, by its value in the trade type field (26, OE_TTYPE_...).
 */
public enum TradeType implements Predicate<TradeType> {
    NONE(0, OrderEntryFieldStrings.NONE_STRING),
    BUY(1, OrderEntryFieldStrings.BUY_STRING),
    SELL(2, OrderEntryFieldStrings.SELL_STRING),
    SELL_SHORT(3, OrderEntryFieldStrings.SSHORT_STRING),
    BUY_MINUS(4, OrderEntryFieldStrings.BUYMINUS_STRING),
    SELL_PLUS(5, OrderEntryFieldStrings.SELLPLUS_STRING),
    SELL_SHORT_EXEMPT(6, OrderEntryFieldStrings.SSX_STRING),
    BUY_SPREAD(9, OrderEntryFieldStrings.BUY_SPREAD_STRING),
    SELL_SPREAD(10, OrderEntryFieldStrings.SELL_SPREAD_STRING),
    BUY_WRITE(11, OrderEntryFieldStrings.BUY_WRITE_STRING),
    BUY_COVER(99, OrderEntryFieldStrings.BCOVER_STRING);

    private final int value;
    private final String name;

    TradeType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /** @return the value in the trade type field */
    public Integer getValue() {
        return value;
    }

    public int getID() {
        return value;
    }

    /** @return the side's display name */
    public String getName() {
        return name;
    }

    /** @return true when the given side is this one */
    @Override
    public boolean test(TradeType tradeType) {
        return this == tradeType;
    }

    @Override
    public String toString() {
        return name;
    }

    /** @return the side of this trade type value, null for an unknown one */
    public static TradeType fromValue(int value) {
        return fromValue(value, null);
    }

    /** @return the side of this trade type value, defaultValue for an unknown one */
    public static TradeType fromValue(int value, TradeType defaultValue) {
        for (TradeType tradeType : values()) {
            if (tradeType.value == value) {
                return tradeType;
            }
        }
        return defaultValue;
    }

    /** @return the side by its constant name or display name, either in any case, or null */
    public static TradeType fromString(String text) {
        return fromString(text, null);
    }

    /** @return the side by its constant name or display name, either in any case, or defaultValue */
    public static TradeType fromString(String text, TradeType defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        for (TradeType tradeType : values()) {
            if (tradeType.name().equalsIgnoreCase(text) || tradeType.name.equalsIgnoreCase(text)) {
                return tradeType;
            }
        }
        return defaultValue;
    }

    /** @return the value of the order's trade type field (26), 0 when it has none */
    public static int valueOf(OrderMessage orderMessage) {
        final OEFieldLong field = orderMessage == null ? null : orderMessage.getLong(26);
        return field == null ? NONE.value : field.getInteger();
    }

    /** @return the side of the order (field 26), NONE when it has none */
    public static TradeType fromOrderMessage(OrderMessage orderMessage) {
        final OEFieldLong field = orderMessage.getLong(26);
        return field == null ? NONE : fromValue(field.getInteger(), NONE);
    }

    /** @return true for the buying sides */
    public static boolean isBuy(TradeType tradeType) {
        return tradeType == BUY || tradeType == BUY_MINUS || tradeType == BUY_COVER || tradeType == BUY_SPREAD
                || tradeType == BUY_WRITE;
    }

    /** @return true for the selling sides */
    public static boolean isSell(TradeType tradeType) {
        return tradeType == SELL || tradeType == SELL_SHORT || tradeType == SELL_PLUS || tradeType == SELL_SHORT_EXEMPT
                || tradeType == SELL_SPREAD;
    }
}

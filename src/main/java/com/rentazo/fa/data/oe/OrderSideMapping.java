package com.rentazo.fa.data.oe;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads an order side typed or imported as text: the side names shown in the order tickets, the
 * usual abbreviations and the side codes themselves, ignoring case.
 */
public final class OrderSideMapping {

    private static final Map<String, Integer> SIDES = new HashMap<String, Integer>();

    static {
        put(1, "1", "b", "buy", OrderEntryFieldStrings.BUY_STRING);
        put(2, "2", "s", "sell", OrderEntryFieldStrings.SELL_STRING);
        put(3, "3", "ss", "short", "sshort", "sell short", "sellshort", OrderEntryFieldStrings.SSHORT_STRING);
        put(4, "4", "b-", "buy minus", OrderEntryFieldStrings.BUYMINUS_STRING);
        put(5, "5", "s+", "sell plus", OrderEntryFieldStrings.SELLPLUS_STRING);
        put(6, "6", "ssx", "sshrtx", "sell short exempt", "sellshortexempt", OrderEntryFieldStrings.SSX_STRING);
        put(99, "99", "bc", "cover", "bcover", "buycover", "buy cover", "buy to cover", OrderEntryFieldStrings.BCOVER_STRING);
    }

    private OrderSideMapping() {
    }

    private static void put(int side, String... names) {
        for (String name : names) {
            if (name != null && !name.isEmpty()) {
                SIDES.put(name.trim().toLowerCase(Locale.ROOT), side);
            }
        }
    }

    /**
     * @return the side code (26), or 0 when the text names no side
     */
    public static int getSide(String sideText) {
        if (sideText == null) {
            return 0;
        }
        Integer side = SIDES.get(sideText.trim().toLowerCase(Locale.ROOT));
        return side == null ? 0 : side.intValue();
    }
}

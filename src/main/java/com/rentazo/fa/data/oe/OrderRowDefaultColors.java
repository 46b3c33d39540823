package com.rentazo.fa.data.oe;

import java.awt.Color;

/**
 * The default background of an order table row for each status and side, keyed
 * "&lt;status key&gt;.&lt;side name&gt;". Rows of buys are green, sells red, short sells yellow
 * and buys to cover blue; rows of orders that are out of the market (canceled, rejected, done)
 * are grey whatever their side.
 */
public final class OrderRowDefaultColors {

    private static final Color BUY_COLOR = new Color(200, 255, 200);
    private static final Color SELL_COLOR = new Color(255, 200, 200);
    private static final Color SHORT_COLOR = new Color(255, 245, 180);
    private static final Color COVER_COLOR = new Color(200, 230, 255);
    private static final Color INACTIVE_COLOR = new Color(220, 220, 220);

    private static final OrderRowDefaultColors[] VALUES = createValues();

    private final String keyName;
    private final Color color;

    private OrderRowDefaultColors(String keyName, Color color) {
        this.keyName = keyName;
        this.color = color;
    }

    private static OrderRowDefaultColors[] createValues() {
        final OEColorDefaults.TRADE_TYPES[] sides = OEColorDefaults.TRADE_TYPES.values();
        final OrderStatus.ORDER_STATUS[] statuses = OrderStatus.ORDER_STATUS.values();
        final OrderRowDefaultColors[] values = new OrderRowDefaultColors[sides.length * statuses.length];
        int i = 0;
        for (OrderStatus.ORDER_STATUS status : statuses) {
            for (OEColorDefaults.TRADE_TYPES side : sides) {
                values[i++] = new OrderRowDefaultColors(status.getKeyName() + "." + side.getName(), colorOf(status, side));
            }
        }
        return values;
    }

    private static Color colorOf(OrderStatus.ORDER_STATUS status, OEColorDefaults.TRADE_TYPES side) {
        switch (status) {
        case CANCELED:
        case CANCELED_PARTIAL:
        case REJECTED:
        case TRADE_CANCELED:
        case DONE_FOR_DAY:
            return INACTIVE_COLOR;
        default:
            break;
        }
        switch (side) {
        case BUY:
            return BUY_COLOR;
        case SELL:
            return SELL_COLOR;
        case BUYCOVER:
            return COVER_COLOR;
        default:
            return SHORT_COLOR;
        }
    }

    /** @return every default row color */
    public static OrderRowDefaultColors[] values() {
        return VALUES.clone();
    }

    /** @return the color table key of the row */
    public String getKeyName() {
        return keyName;
    }

    public Color getColor() {
        return color;
    }
}

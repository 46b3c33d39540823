package com.rentazo.fa.data.oe;

import java.awt.Color;
import java.util.Properties;

/**
 * The colors the user chose for the order entry buttons and the order table rows, kept as
 * "r,g,b" strings by key. Button keys are "button.&lt;button&gt;.&lt;background|foreground&gt;",
 * row keys "&lt;status key&gt;.&lt;side name&gt;". Keys the user never set take their default.
 */
public final class OEColorDefaults {

    /** the buttons whose colors the user can choose */
    public enum TRADE_BUTTON {
        BUY("Buy", new Color(40, 200, 30), Color.BLACK),
        SELL("Sell", new Color(230, 42, 22), Color.BLACK),
        SELLSHORT("SShort", new Color(230, 210, 0), Color.BLACK),
        SSX("SSX", new Color(230, 210, 0), Color.BLACK),
        BUYCOVER("BCover", new Color(32, 176, 100), Color.BLACK),
        CANCELALL("CancelAll", new Color(115, 25, 40), Color.WHITE),
        CANCELLAST("CancelLast", new Color(40, 70, 150), Color.WHITE),
        CANCELORDER("CancelOrder", new Color(50, 35, 128), Color.WHITE),
        CANCELSIDE("CancelSide", new Color(90, 20, 90), Color.WHITE),
        CANCELSYMBOL("CancelSymbol", new Color(120, 80, 30), Color.WHITE);

        private final String name;
        private final Color defaultBackground;
        private final Color defaultForeground;

        TRADE_BUTTON(String name, Color defaultBackground, Color defaultForeground) {
            this.name = name;
            this.defaultBackground = defaultBackground;
            this.defaultForeground = defaultForeground;
        }

        public String getName() {
            return name;
        }

        /** @return the button's current color of this type */
        public Color getColor(COLOR_TYPE colorType) {
            return getTradeButtonColor(this, colorType);
        }
    }

    public enum COLOR_TYPE {
        BACKGROUND("background"), FOREGROUND("foreground");

        private final String name;

        COLOR_TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** the sides the order table rows are colored by */
    public enum TRADE_TYPES {
        BUY(OrderEntryFieldStrings.BUY_STRING),
        SELL(OrderEntryFieldStrings.SELL_STRING),
        SELLSHORT(OrderEntryFieldStrings.SSHORT_STRING),
        BUYCOVER(OrderEntryFieldStrings.BCOVER_STRING),
        SSX(OrderEntryFieldStrings.SSX_STRING);

        private final String name;

        TRADE_TYPES(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static final String FOREGROUND_SUFFIX = ".foreground";

    private static final Color DEFAULT_COLOR = Color.WHITE;

    /** the current colors, the defaults until the user changes them */
    private static final Properties colors = getDefaultProperties();

    private OEColorDefaults() {
    }

    /** @return the key of a button's color */
    public static String makeKey(TRADE_BUTTON tradeButton, COLOR_TYPE colorType) {
        return "button." + tradeButton.getName() + "." + colorType.getName();
    }

    /** @return a new table of every default color */
    public static Properties getDefaultProperties() {
        final Properties defaults = new Properties();
        for (TRADE_BUTTON button : TRADE_BUTTON.values()) {
            defaults.setProperty(makeKey(button, COLOR_TYPE.BACKGROUND), toString(button.defaultBackground));
            defaults.setProperty(makeKey(button, COLOR_TYPE.FOREGROUND), toString(button.defaultForeground));
        }
        for (OrderRowDefaultColors rowColor : OrderRowDefaultColors.values()) {
            defaults.setProperty(rowColor.getKeyName(), toString(rowColor.getColor()));
            defaults.setProperty(rowColor.getKeyName() + FOREGROUND_SUFFIX, toString(Color.BLACK));
        }
        return defaults;
    }

    /** @return a copy of the current colors */
    public static Properties getProperties() {
        synchronized (colors) {
            final Properties copy = new Properties();
            copy.putAll(colors);
            return copy;
        }
    }

    /** @return the color stored under key as "r,g,b", or null */
    public static String getProperty(String key) {
        return colors.getProperty(key);
    }

    /**
     * @return the color stored under key; when there is none, black for a foreground (as the row
     *         foregrounds default) and the default color for a background
     */
    public static Color getColor(String key) {
        final Color color = parse(colors.getProperty(key));
        if (color == null) {
            return key.endsWith(FOREGROUND_SUFFIX) ? Color.BLACK : DEFAULT_COLOR;
        }
        return color;
    }

    public static void setColor(String key, Color color) {
        if (color != null) {
            colors.setProperty(key, toString(color));
        }
    }

    /** @return the color of keys without one */
    public static Color getDefaultColor() {
        return DEFAULT_COLOR;
    }

    public static Color getTradeButtonColor(TRADE_BUTTON tradeButton, COLOR_TYPE colorType) {
        return getColor(makeKey(tradeButton, colorType));
    }

    /** @return the row color of orders of this status and side */
    public static Color getTradeTypeColor(OrderStatus.ORDER_STATUS orderStatus, TRADE_TYPES tradeType) {
        return getColor(orderStatus.getKeyName() + "." + tradeType.getName());
    }

    public static Color getBuyColor() {
        return getTradeButtonColor(TRADE_BUTTON.BUY, COLOR_TYPE.BACKGROUND);
    }

    public static Color getSellColor() {
        return getTradeButtonColor(TRADE_BUTTON.SELL, COLOR_TYPE.BACKGROUND);
    }

    private static String toString(Color color) {
        return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
    }

    private static Color parse(String value) {
        if (value == null) {
            return null;
        }
        final String[] parts = value.split(",");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

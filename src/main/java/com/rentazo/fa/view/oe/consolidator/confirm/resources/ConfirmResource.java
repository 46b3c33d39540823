/*
 * Static lookup tables for the order confirmation view: trade-side codes map to row background
 * colors and sort positions, action types to icons and labels, column keys to headers, and
 * controller modes to the initializer that prepares each row. All maps are built once in the
 * static block and only read afterwards through the getters, so every caller shares the same
 * instances. The one shared PredefinedOrderSort starts with an empty order, so until a caller sets
 * one it treats every pair as equal and a sort keeps the input order.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.resources;

import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.Icon;

public class ConfirmResource {

    private static final HashMap<Integer, Color> TABLE_BACKGROUND_COLORS;
    private static final HashMap<Integer, Integer> ORDER_INDICES;
    public static final int GROUP_PANEL_ROW_HEIGHT = ScaleUtil.deriveSize(15);
    public static final int CONFIRM_ROW_HEIGHT = ScaleUtil.deriveSize(21);
    private static final PredefinedOrderSort ORDER_COLUMN_SORTER;
    private static final HashMap<Integer, String> ORDER_COLUMN_LABELS;
    /**
     * Not final, unlike the other tables, but assigned only once, in the static block below.
     */
    private static HashMap<Integer, OrderActionInitializer> ORDER_INITIALIZERS;

    static {

        TABLE_BACKGROUND_COLORS = createTableBackgrounds();
        ORDER_INDICES = createOrderIndices();
        ORDER_COLUMN_SORTER = createOrderColumnOrderSorter();
        ORDER_COLUMN_LABELS = createColumnLabelMapping();
        ORDER_INITIALIZERS = createOrderInitializers();
    }

    private static PredefinedOrderSort createOrderColumnOrderSorter() {
        return new PredefinedOrderSort();
    }

    /**
     * Create the mapping from the trade side value to table background color
     */
    private static final HashMap<Integer, Color> createTableBackgrounds() {
        HashMap<Integer, Color> map = new HashMap();

        // Five side codes (1, 2, 3, 99, 6) each map to the executed-status color of one trade
        // type; any other code falls through to white in getTableBackground.
        map.put(Integer.valueOf(1),
                OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.BUY));
        map.put(Integer.valueOf(2),
                OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELL));
        map.put(Integer.valueOf(3),
                OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED,
                        OEColorDefaults.TRADE_TYPES.SELLSHORT));
        map.put(Integer.valueOf(99),
                OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED,
                        OEColorDefaults.TRADE_TYPES.BUYCOVER));
        map.put(Integer.valueOf(6),
                OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SSX));

        return map;
    }

    /**
     * Simplify & consolidate trade types for sorting
     */
    private static final HashMap<Integer, Integer> createOrderIndices() {
        HashMap<Integer, Integer> map = new HashMap();

        // Side codes are remapped to consecutive positions 0 to 4, so code 99 sorts before code 6
        // even though its raw value is larger.
        map.put(Integer.valueOf(1), Integer.valueOf(0));
        map.put(Integer.valueOf(2), Integer.valueOf(1));
        map.put(Integer.valueOf(3), Integer.valueOf(2));
        map.put(Integer.valueOf(99), Integer.valueOf(3));
        map.put(Integer.valueOf(6), Integer.valueOf(4));

        return map;
    }

    private static final HashMap<Integer, OrderActionInitializer> createOrderInitializers() {
        HashMap<Integer, OrderActionInitializer> map = new HashMap();

        // Mode 1 gets the plain initializer and mode 9 the change initializer. Each instance is
        // shared by every row asking for that mode, so initializers must keep no per-row state.
        // Modes without an entry, including 4, make getOrderInitializer return null.
        OrderActionInitializer initializer = new OrderActionInitializer();
        map.put(Integer.valueOf(1), initializer);
        map.put(Integer.valueOf(9), new ChangeOrderActionInitializer());

        return map;
    }

    public static Color getTableBackground(Integer type) {
        // A null type skips the lookup; both null and an unmapped code such as 4 end up as white.
        Color c = type == null ? null : TABLE_BACKGROUND_COLORS.get(type);
        if (c == null) {
            c = Color.WHITE;
        }
        return c;
    }

    public static Integer getSideIndex(Integer side) {
        // Returns null for an unmapped or null side, so callers must handle a missing position.
        return ORDER_INDICES.get(side);
    }

    public static Icon getConfirmIcon(int actionType) {
        // Only actions 1, 4 and 9 have icons, and the same three codes are the only ones with
        // labels in getConfirmActionLabel; anything else returns null.
        switch (actionType) {
            case 1:
                return ViewDefaults.getGreenCheck();
            case 4:
                return ViewDefaults.getRedX();
            case 9:
                return ViewUtil.getImageIcon("images/SVG/bluec.svg");
        }
        return null;
    }

    public static String getConfirmActionLabel(int actionType) {
        switch (actionType) {
            case 1:
                return "Execute Orders";
            case 4:
                return "Cancel Orders";
            case 9:
                return "Modify Orders";
        }
        return null;
    }

    public static PredefinedOrderSort getOrderColumnSorter() {
        // Returns the single shared sorter, not a copy, so setOrder or setField on it affects
        // every later caller.
        return ORDER_COLUMN_SORTER;
    }

    private static HashMap<Integer, String> createColumnLabelMapping() {
        HashMap<Integer, String> map = new HashMap();

        // Only key 22 has a header; getColumnHeader returns null for every other key.
        map.put(Integer.valueOf(22), "Order Quantity");

        return map;
    }

    public static String getColumnHeader(int key) {
        return ORDER_COLUMN_LABELS.get(Integer.valueOf(key));
    }

    public static OrderActionInitializer getOrderInitializer(int mode) {
        return ORDER_INITIALIZERS.get(Integer.valueOf(mode));
    }
}

/*
 * Holds the state of a configurable click-pad: a pool of every selectable value, a default grid of
 * rows, columns and values, the current grid on show, and the selected value. Callers fill the
 * pool with initAllAvailableValues before any load, because each load turns stored strings back
 * into values by matching them against that pool, and a string with no match becomes a null slot.
 * The current grid is written to and read from three stores (a layout, order-entry defaults and a
 * custom ticket field) under the same key suffixes. When a store has no defined flag, the load
 * falls back to the default grid. Two factory methods build ready-made pads for order types and
 * expiries.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;

import java.util.ArrayList;
import java.util.List;

public class ClickPadData {
    /**
     * Key suffixes shared by every store: the layout and order-entry methods prefix them with the
     * caller's name and a dot, while the custom ticket methods use them as bare property names
     * under the ticket field.
     */
    public static final String KEYPAD_DEFINED = "clickpad.defined";
    public static final String ROWS_KEY = "clickpad.rows";
    public static final String COLUMNS_KEY = "clickpad.columns";
    /**
     * Slot keys are this prefix followed by the slot index in list order, for example
     * "clickpad.rcValue.0" and then "clickpad.rcValue.1".
     */
    public static final String RC_VALUE_KEY = "clickpad.rcValue.";

    /**
     * Pool that settingsStringToValue searches; the first entry whose toString matches a stored
     * string wins.
     */
    private final List allValuesList = new ArrayList();
    /**
     * Grid that clearCurrent restores, and that a load copies in when it finds no defined flag.
     */
    private final List defaultValuesList = new ArrayList();
    private int defaultKeypadRows = 0;
    private int defaultKeypadColumns = 0;
    /**
     * Grid in use; it may hold null slots, both for empty cells and for stored strings that
     * matched nothing in the pool.
     */
    private final List currentValuesList = new ArrayList();
    private int currentKeypadRows = 0;
    private int currentKeypadColumns = 0;
    private Object currentSelection = null;
    /**
     * Only stored and returned here; no method in this class reads it.
     */
    private final List supportedValuesList = new ArrayList();

    public ClickPadData() {

    }

    /**
     * Resets everything, the pool and the defaults included, so a pad cleared this way needs its
     * init calls again before a load can resolve any value.
     */
    public void clear() {
        allValuesList.clear();
        defaultValuesList.clear();
        defaultKeypadRows = 0;
        defaultKeypadColumns = 0;
        currentValuesList.clear();
        currentKeypadRows = 0;
        currentKeypadColumns = 0;
        currentSelection = null;
        supportedValuesList.clear();
    }

    /**
     * Unlike setDefaults, this also drops the selection.
     */
    public void clearCurrent() {
        initCurrentKeypad(defaultKeypadRows, defaultKeypadColumns, defaultValuesList);
        currentSelection = null;
    }

    public Object getCurrentSelection() {
        return currentSelection;
    }

    public void setCurrentSelection(Object currentSelection) {
        this.currentSelection = currentSelection;
    }

    /**
     * Copies the elements, so later edits to the caller's list do not reach the pool.
     */
    public void initAllAvailableValues(List keypadValues) {
        allValuesList.clear();
        allValuesList.addAll(keypadValues);
    }

    public void initDefaultKeypad(int rows, int columns, List keypadValues) {
        defaultKeypadColumns = columns;
        defaultKeypadRows = rows;
        defaultValuesList.clear();
        defaultValuesList.addAll(keypadValues);
    }

    /**
     * Rows and columns are stored as given, and nothing ties them to the list size; loads pass
     * lists that end with padding nulls.
     */
    public void initCurrentKeypad(int rows, int columns, List keypadValues) {
        currentKeypadColumns = columns;
        currentKeypadRows = rows;
        currentValuesList.clear();
        currentValuesList.addAll(keypadValues);
    }

    public void initSupportedValues(List supportedValues) {
        supportedValuesList.clear();
        supportedValuesList.addAll(supportedValues);
    }

    /**
     * The getters return the internal lists themselves, so a caller that edits one changes this
     * object's state.
     */
    public List getAllValuesList() {
        return allValuesList;
    }

    public List getSupportedValues() {
        return supportedValuesList;
    }

    public List getDefaultValuesList() {
        return defaultValuesList;
    }

    public int getDefaultKeypadRows() {
        return defaultKeypadRows;
    }

    public int getDefaultKeypadColumns() {
        return defaultKeypadColumns;
    }

    public List getCurrentValuesList() {
        return currentValuesList;
    }

    public int getCurrentKeypadRows() {
        return currentKeypadRows;
    }

    public int getCurrentKeypadColumns() {
        return currentKeypadColumns;
    }

    public String valueToDisplayString(Object value) {
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * The saved form is the plain toString, so a value round-trips only if that text matches,
     * ignoring case, the toString of an entry in the pool.
     */
    public String valueToSettingsString(Object value) {
        if (value == null) {
            return null;
        }
        return value.toString();
    }

    /**
     * Linear, case-insensitive search over the pool. Null pool entries are skipped, and an
     * unmatched or null string yields null.
     */
    public Object settingsStringToValue(String valueStr) {
        if (valueStr == null) {
            return null;
        }
        Object foundValue = null;
        for (final Object value : allValuesList) {
            if (value == null) {
                continue;
            }
            final String str = value.toString();
            if (valueStr.equalsIgnoreCase(str)) {
                foundValue = value;
                break;
            }
        }
        return foundValue;
    }

    /**
     * Keeps the current selection, unlike clearCurrent.
     */
    private void setDefaults() {
        initCurrentKeypad(defaultKeypadRows, defaultKeypadColumns, defaultValuesList);
    }

    public void loadFromLayout(String name, SettingsData layout) {
        final String prefix = name + ".";
        // Without the defined flag nothing else is read, and the current grid becomes a copy of
        // the default one.
        final boolean hasKeypadData = layout.getBoolean(prefix + KEYPAD_DEFINED, false);
        if (!hasKeypadData) {
            setDefaults();
            return;
        }
        int rows = layout.getInt(prefix + ROWS_KEY, 0);
        int columns = layout.getInt(prefix + COLUMNS_KEY, 0);
        // Normalises the sizes. If both are below one, the pad becomes a single column with rows
        // 0; otherwise any side below one becomes 0, so rows 0 and columns 4 stay 0 and 4.
        if (rows < 1 || columns < 1) {
            if (rows < 1 && columns < 1) {
                // use a single column list by default
                columns = 1;
                rows = 0;
            } else {
                if (rows < 1) {
                    rows = 0;
                }
                if (columns < 1) {
                    columns = 0;
                }
            }
        }
        // Sets how many misses are allowed before the scan stops: rows times columns when nonzero,
        // else the pool size, else 5. A 3 by 1 grid allows 3; a 0 by 1 grid with a pool of 6
        // allows 6.
        final int maxNotFoundCount = (rows * columns != 0 ? rows * columns : allValuesList.size())
                != 0 ? (rows * columns != 0 ? rows * columns : allValuesList.size()) : 5;
        int notFoundCount = 0;
        final ArrayList values = new ArrayList();
        // Misses are counted in total, not in a row, and each one still adds a null slot. With a
        // limit of 3 and only keys 0 and 1 stored, indexes 2, 3 and 4 miss, giving [v0, v1, null,
        // null, null].
        for (int index = 0; notFoundCount < maxNotFoundCount; ++index) {
            final String valueStr = layout.get(prefix + RC_VALUE_KEY + index, null);
            if (valueStr == null) {
                ++notFoundCount;
                values.add(null);
            } else {
                // A string with no match in the pool adds a null slot but does not count as a
                // miss.
                final Object value = settingsStringToValue(valueStr);
                values.add(value);
            }
        }
        initCurrentKeypad(rows, columns, values);
    }

    /**
     * Null slots are skipped and no key is removed, so slot keys already under this prefix stay in
     * the layout.
     */
    public void saveToLayout(String name, SettingsData layout) {
        final String prefix = name + ".";
        layout.putBoolean(prefix + KEYPAD_DEFINED, true);
        layout.putInt(prefix + ROWS_KEY, currentKeypadRows);
        layout.putInt(prefix + COLUMNS_KEY, currentKeypadColumns);
        for (int index = 0; index < currentValuesList.size(); ++index) {
            final Object value = currentValuesList.get(index);
            final String valueStr = valueToSettingsString(value);
            if (valueStr != null) {
                layout.put(prefix + RC_VALUE_KEY + index, valueStr);
            }
        }
    }

    /**
     * Same steps as loadFromLayout, but it reads order-entry default properties with a null first
     * argument.
     */
    public void loadFromOEDefaults(String defaultsKey, OrderEntryDefaults oeDefaults) {
        final String prefix = defaultsKey + ".";
        final boolean hasKeypadData = oeDefaults.getBooleanProperty(null, prefix + KEYPAD_DEFINED, false);
        if (!hasKeypadData) {
            setDefaults();
            return;
        }
        int rows = oeDefaults.getIntProperty(null, prefix + ROWS_KEY, 0);
        int columns = oeDefaults.getIntProperty(null, prefix + COLUMNS_KEY, 0);
        if (rows < 1 || columns < 1) {
            if (rows < 1 && columns < 1) {
                // use a single column list by default
                columns = 1;
                rows = 0;
            } else {
                if (rows < 1) {
                    rows = 0;
                }
                if (columns < 1) {
                    columns = 0;
                }
            }
        }
        final int maxNotFoundCount = (rows * columns != 0 ? rows * columns : allValuesList.size())
                != 0 ? (rows * columns != 0 ? rows * columns : allValuesList.size()) : 5;
        int notFoundCount = 0;
        final ArrayList values = new ArrayList();
        for (int index = 0; notFoundCount < maxNotFoundCount; ++index) {
            final String valueStr = oeDefaults.getProperty(null, prefix + RC_VALUE_KEY + index, null);
            if (valueStr == null) {
                ++notFoundCount;
                values.add(null);
            } else {
                final Object value = settingsStringToValue(valueStr);
                values.add(value);
            }
        }
        initCurrentKeypad(rows, columns, values);
    }

    public void saveToOEDefaults(String defaultsKey, OrderEntryDefaults oeDefaults) {
        final String prefix = defaultsKey + ".";
        oeDefaults.setBooleanProperty(null, prefix + KEYPAD_DEFINED, true);
        oeDefaults.setIntProperty(null, prefix + ROWS_KEY, currentKeypadRows);
        oeDefaults.setIntProperty(null, prefix + COLUMNS_KEY, currentKeypadColumns);
        // Empty slots, and as many slots past the end as a load may scan, lose any key an earlier
        // save left there, so a later load does not bring those values back.
        final int staleEnd = currentValuesList.size()
                + Math.max(currentKeypadRows * currentKeypadColumns, Math.max(allValuesList.size(), 5));
        // Example: 5 slots, a 3 by 1 grid and a pool of 6 give staleEnd 5 + max(3, 6) = 11.
        // Indexes 0 to 4 are written or removed by value, and indexes 5 to 10 are removed.
        for (int index = 0; index < staleEnd; ++index) {
            final Object value = index < currentValuesList.size() ? currentValuesList.get(index) : null;
            final String valueStr = valueToSettingsString(value);
            if (valueStr != null) {
                oeDefaults.setProperty(null, prefix + RC_VALUE_KEY + index, valueStr);
            } else {
                oeDefaults.remove(null, prefix + RC_VALUE_KEY + index);
            }
        }
    }

    /**
     * Same steps as the other loads, except that the flag and sizes come through the lenient
     * helpers below, which accept either typed or string values.
     */
    public void loadFromCustomTicket(OECustomTicket ticket, String field) {
        final boolean hasKeypadData = getBooleanProperty(ticket, field, KEYPAD_DEFINED, false);
        if (!hasKeypadData) {
            setDefaults();
            return;
        }
        int rows = getIntProperty(ticket, field, ROWS_KEY, 0);
        int columns = getIntProperty(ticket, field, COLUMNS_KEY, 0);
        if (rows < 1 || columns < 1) {
            if (rows < 1 && columns < 1) {
                // use a single column list by default
                columns = 1;
                rows = 0;
            } else {
                if (rows < 1) {
                    rows = 0;
                }
                if (columns < 1) {
                    columns = 0;
                }
            }
        }
        final int maxNotFoundCount = (rows * columns != 0 ? rows * columns : allValuesList.size())
                != 0 ? (rows * columns != 0 ? rows * columns : allValuesList.size()) : 5;
        int notFoundCount = 0;
        final ArrayList values = new ArrayList();
        for (int index = 0; notFoundCount < maxNotFoundCount; ++index) {
            final String valueStr = ticket.getFieldProperty(field, RC_VALUE_KEY + index);
            if (valueStr == null) {
                ++notFoundCount;
                values.add(null);
            } else {
                final Object value = settingsStringToValue(valueStr);
                values.add(value);
            }
        }
        initCurrentKeypad(rows, columns, values);
    }

    public void saveToCustomTicket(OECustomTicket ticket, String field) {
        // Values are written as strings; the helpers below parse them back on load.
        ticket.putFieldProperty(field, KEYPAD_DEFINED, Boolean.TRUE.toString());
        ticket.putFieldProperty(field, ROWS_KEY, Integer.toString(currentKeypadRows));
        ticket.putFieldProperty(field, COLUMNS_KEY, Integer.toString(currentKeypadColumns));
        // Stale slot keys are removed as in saveToOEDefaults.
        final int staleEnd = currentValuesList.size()
                + Math.max(currentKeypadRows * currentKeypadColumns, Math.max(allValuesList.size(), 5));
        for (int index = 0; index < staleEnd; ++index) {
            final Object value = index < currentValuesList.size() ? currentValuesList.get(index) : null;
            final String valueStr = valueToSettingsString(value);
            if (valueStr != null) {
                ticket.putFieldProperty(field, RC_VALUE_KEY + index, valueStr);
            } else {
                ticket.removeFieldProperty(field, RC_VALUE_KEY + index);
            }
        }
    }

    /**
     * Returns the int value of a Number, or a parsed numeric string. Null, unparsable text or any
     * other type gives the default, so "12" gives 12 and "x" gives the default.
     */
    private static int getIntProperty(OECustomTicket ticket, String field, String key, int defaultValue) {
        final Object value = ticket.getFieldProperty(field, key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    private static boolean getBooleanProperty(OECustomTicket ticket, String field, String key, boolean defaultValue) {
        final Object value = ticket.getFieldProperty(field, key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof String) {
            try {
                // Only "true", in any letter case, gives true; any other string, such as "yes",
                // gives false rather than the default.
                return Boolean.parseBoolean((String) value);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    // special instances

    public static final ClickPadData getOrderTypeInstance() {
        // Anonymous subclass that changes only display text: order types with ids 2 and 3 show
        // "STOP MKT" and "STOP LMT", while saving still uses toString.
        final ClickPadData data = new ClickPadData() {
            @Override
            public String valueToDisplayString(Object value) {
                if (value instanceof OEFieldOrderType) {
                    final int id = ((OEFieldOrderType) value).getInteger();
                    if (id == 2) {
                        return "STOP MKT";
                    } else if (id == 3) {
                        return "STOP LMT";
                    }
                }
                return super.valueToDisplayString(value);
            }
        };
        final List allOrderTypes = new ArrayList();
        allOrderTypes.add(new OEFieldOrderType(1));
        allOrderTypes.add(new OEFieldOrderType(37));
        allOrderTypes.add(new OEFieldOrderType(6));
        allOrderTypes.add(new OEFieldOrderType(2));
        allOrderTypes.add(new OEFieldOrderType(10));
        allOrderTypes.add(new OEFieldOrderType(3));

        final List defOrderTypes = new ArrayList();
        defOrderTypes.add(new OEFieldOrderType(1));
        defOrderTypes.add(new OEFieldOrderType(2));
        defOrderTypes.add(new OEFieldOrderType(3));

        data.initAllAvailableValues(allOrderTypes);
        // The default and current grids each copy defOrderTypes, giving a single column of ids 1,
        // 2 and 3 while the pool holds all six.
        data.initDefaultKeypad(3, 1, defOrderTypes);
        data.initCurrentKeypad(3, 1, defOrderTypes);
        // The selection starts as the first pool entry, id 1, which is a separate object from the
        // id 1 in the grids.
        data.setCurrentSelection(allOrderTypes.get(0));

        return data;
    }

    /**
     * Builds a two-row, one-column pad of "DAY" and "GTD" over the four-entry pool from
     * getKeypadExpiresAvailList, with "DAY" selected.
     */
    public static final ClickPadData getOrderExpiresInstance() {
        final ClickPadData data = new ClickPadData();
        final List allList = getKeypadExpiresAvailList();
        final List defaultList = new ArrayList();
        defaultList.add("DAY");
        defaultList.add("GTD");

        data.initAllAvailableValues(allList);
        data.initDefaultKeypad(2, 1, defaultList);
        data.initCurrentKeypad(2, 1, defaultList);
        data.setCurrentSelection(defaultList.get(0));

        return data;
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting other pads.
     */
    public static final List<String> getKeypadExpiresAvailList() {
        final List allList = new ArrayList();
        allList.add("DAY");
        allList.add("GTD");
        allList.add("GTT");
        allList.add("GTC");
        return allList;
    }


    /**
     * Longer list whose first four entries match the keypad list, in the same order.
     */
    public static final List<String> getComboExpiresAvailList() {
        final List allList = new ArrayList();
        allList.add("DAY");
        allList.add("GTD");
        allList.add("GTT");
        allList.add("GTC");
        allList.add("OPG");
        allList.add("FOK");
        allList.add("FAK");
        allList.add("IOC");
        allList.add("DAY+");
        allList.add("GTX");
        allList.add("NOW");
        return allList;
    }
}

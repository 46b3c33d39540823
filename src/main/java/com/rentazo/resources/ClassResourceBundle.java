package com.rentazo.resources;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A resource bundle whose entries are loaded in code: a subclass keeps its entries in a table of
 * its own (usually static, so every instance shares it), and fills it in loadObjects through
 * loadObject. The table is built on first lookup. Values may be any object: texts, images paths,
 * actions, priorities.
 */
public abstract class ClassResourceBundle extends ResourceBundle {

    // Popup menu priorities. The tool bar sorts its menu by priority and starts a new separated
    // group at each band of 1000.
    public static final Integer MENU_PRIORITY_HIGH = 1000;

    public static final Integer MENU_PRIORITY_BUY = 2000;
    public static final Integer MENU_PRIORITY_SELL = 2001;
    public static final Integer MENU_PRIORITY_ACCT = 2002;
    public static final Integer MENU_PRIORITY_TARGET_NOTIFY = 2003;

    public static final Integer MENU_PRIORITY_SYMBOL_LOOKUP = 3000;
    public static final Integer MENU_PRIORITY_LME_LOOKUP = 3001;
    public static final Integer MENU_PRIORITY_FIELDS = 3002;
    public static final Integer MENU_PRIORITY_ADD_PANE = 3004;
    public static final Integer MENU_PRIORITY_QQ_WIDGETS = 3005;
    public static final Integer MENU_PRIORITY_REFRESH = 3006;
    public static final Integer MENU_PRIORITY_CLEAR = 3007;
    public static final Integer MENU_PRIORITY_CYCLE = 3008;
    public static final Integer MENU_PRIORITY_HIDE = 3009;
    public static final Integer MENU_PRIORITY_LOCK = 3011;
    public static final Integer MENU_PRIORITY_POPUP_BLOCK = 3012;
    public static final Integer MENU_PRIORITY_SOUND = 3013;

    public static final Integer MENU_PRIORITY_IMPORT = 4000;
    public static final Integer MENU_PRIORITY_EXPORT = 4001;
    public static final Integer MENU_PRIORITY_EXAMPLE_IMPORT_TEMPLATE = 4002;
    public static final Integer MENU_PRIORITY_REST_EXAMPLE_TEMPLATE = 4003;
    public static final Integer MENU_PRIORITY_PRINT = 4004;
    public static final Integer MENU_PRIORITY_REPORT = 4005;

    public static final Integer MENU_PRIORITY_DEFAULT_MAKE = 5000;
    public static final Integer MENU_PRIORITY_DEFAULT_REMOVE = 5001;

    public static final Integer MENU_PRIORITY_PREF = 6000;
    public static final Integer MENU_PRIORITY_PREF_TM = 6003;
    public static final Integer MENU_PRIORITY_PREF_MM = 6004;
    public static final Integer MENU_PRIORITY_PREF_CUSTOM = 6005;

    public static final Integer MENU_PRIORITY_HELP = 9000;
    public static final Integer MENU_PRIORITY_HELP_TM = 9001;
    public static final Integer MENU_PRIORITY_HELP_MM = 9002;
    public static final Integer MENU_PRIORITY_HELP_OPTIONS = 9003;

    /**
     * @return the table that holds this bundle's entries, null until it is built
     */
    public abstract Hashtable<String, Object> getObjectTable();

    public abstract void setObjectTable(Hashtable<String, Object> objectTable);

    /**
     * Fills the table through {@link #loadObject(String, Object)}.
     */
    protected abstract void loadObjects();

    /**
     * Puts one entry in the table; a later entry for the same key replaces the earlier one. A null
     * value leaves the key out.
     */
    protected void loadObject(String key, Object value) {
        if (key != null && value != null) {
            getObjectTable().put(key, value);
        }
    }

    /**
     * Puts each entry of the map in the table, as {@link #loadObject(String, Object)} does.
     */
    protected void copyProperties(Map<String, Object> properties) {
        properties.forEach(this::loadObject);
    }

    /**
     * Builds the table on first use. Bundles that share a static table build it once.
     */
    private Hashtable<String, Object> getLoadedTable() {
        synchronized (getClass()) {
            Hashtable<String, Object> table = getObjectTable();
            if (table == null) {
                table = new Hashtable<>();
                setObjectTable(table);
                loadObjects();
            }
            return table;
        }
    }

    @Override
    protected Object handleGetObject(String key) {
        return getLoadedTable().get(key);
    }

    @Override
    protected Set<String> handleKeySet() {
        return new HashSet<>(getLoadedTable().keySet());
    }

    @Override
    public Enumeration<String> getKeys() {
        Set<String> keys = handleKeySet();
        if (parent != null) {
            keys.addAll(parent.keySet());
        }
        return Collections.enumeration(keys);
    }
}

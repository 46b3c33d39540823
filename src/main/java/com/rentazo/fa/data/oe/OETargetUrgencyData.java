/*
 * Loads the list of order urgency choices and answers lookups between display names, wire values,
 * allowed order types and special instructions. The static initializer calls loadItems, which
 * clears every static table and refills it from the first source that yields any item: a file
 * named in the master user's settings, then the drUrgency system property, then a built-in
 * three-item list. Each table is keyed by the upper-cased display name, except the reverse map,
 * which is keyed by the upper-cased wire value. getItems reloads when the loaded file's
 * modification time changes or the file disappears, and the synchronized readers share the class
 * lock with the loader.
 */
package com.rentazo.fa.data.oe;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class OETargetUrgencyData {
    /**
     * Name of the settings entry, in the master user's settings collection 0, that holds the file
     * path key below.
     */
    public static final String SETTINGS = "ItemListFiles";
    public static final String URGENCY_FILE_LID = "UrgencyItems.file";
    /**
     * System property read as a comma-separated item list when the file yields no items.
     */
    private static final String URGENCY_PROPERTY_KEY = "drUrgency";
    /**
     * Last-resort list with no "*" entry, so no default item is chosen when it is used.
     */
    private static final String DEFAULT_URGENCY_LIST = "1|HIGH, 2|MEDIUM, 3|LOW";

    /**
     * Display names in load order, with a blank entry inserted at index 0 whenever any item loads.
     * Duplicate names in the input are kept.
     */
    private static final Vector<String> itemNames = new Vector();
    /**
     * Values keep their original case. A later item with the same display name overwrites an
     * earlier one.
     */
    private static final HashMap<String,String> itemNameToWireMap = new HashMap<>();
    private static final HashMap<String,String> itemWireToNameMap = new HashMap<>();
    /**
     * The order-type and special-instruction tables only get an entry for items whose third or
     * fourth field yields at least one value.
     */
    private static final HashMap<String,List<OEFieldOrderType>> itemNameToOrderTypesMap = new HashMap<>();
    private static final HashMap<String,String> itemNameToDefaultOrderTypeMap = new HashMap<>();
    private static final HashMap<String,List<String>> itemNameToSpecialInstructionsListMap = new HashMap<>();
    private static final HashMap<String,String> itemNameToDefaultSpecialInstructionMap = new HashMap<>();

    /**
     * Stays empty when no item carries a "*" prefix and no default was picked from the system
     * property.
     */
    private static String defaultItemDisplayName = "";
    private static String defaultItemWireValue = "";

    /**
     * Last file actually loaded and its timestamp. While this stays null, no file has been found,
     * and isFileModifiedSinceLastLoad never asks for a reload.
     */
    private static File loadFilePref = null;
    private static long loadFileLastModified = 0;
    /**
     * Guards double-checked loading. reloadItems clears it to force loadItems to rebuild.
     */
    private static AtomicBoolean itemsLoaded = new AtomicBoolean(false);

    static {
        // Runs when the class is first used, so the tables are filled before any static method
        // executes.
        loadItems();
    }

    /**
     * Not synchronized itself; the rebuild runs under the class lock inside loadItems.
     */
    public static void reloadItems() {
        itemsLoaded.set(false);
        loadItems();
    }

    public static void checkReload() {
        if(isFileModifiedSinceLastLoad()) {
            reloadItems();
        }
    }

    /**
     * Returns a copy, so callers can change it without touching the shared list. Element 0 is the
     * blank entry.
     */
    public static synchronized Vector<String> getItems() {
        checkReload();
        return new Vector(itemNames);
    }


    public static synchronized String getDefaultItemDisplayName() { return defaultItemDisplayName; }
    public static synchronized String getDefaultItemWireValue() { return defaultItemWireValue; }


    /**
     * A later source is tried only while itemNames is still empty after the earlier ones.
     */
    private static void loadItems() {
        if(!itemsLoaded.get()) {
            synchronized(OETargetUrgencyData.class) {

                // Checked again under the lock, so two threads that both saw false rebuild only
                // once.
                if(!itemsLoaded.get()) {

                    // Clearing first keeps a reload from mixing entries from the old and new
                    // sources.
                    itemNames.clear();
                    itemNameToWireMap.clear();
                    itemWireToNameMap.clear();
                    itemNameToOrderTypesMap.clear();
                    itemNameToDefaultOrderTypeMap.clear();
                    itemNameToSpecialInstructionsListMap.clear();
                    itemNameToDefaultSpecialInstructionMap.clear();
                    defaultItemDisplayName = "";
                    defaultItemWireValue = "";

                    ArrayList<String> tmp;

                    File file = getFile();

                    if(file!=null && file.exists() && file.isFile()) {
                        loadFilePref = file;
                        // The timestamp is taken before reading, so a change made during the read
                        // still differs at the next check.
                        loadFileLastModified = loadFilePref.lastModified();
                        // getValuesFromFile returns null on a read error. The list overload treats
                        // that as empty, and loading falls through to the property.
                        tmp = getValuesFromFile(file);
                        loadItems(tmp);
                    }

                    if(itemNames.size()==0) {
                        String itemsString = System.getProperty(URGENCY_PROPERTY_KEY, null);

                        if(itemsString!=null && itemsString.length()>0) {
                            String[] tmp2 = itemsString.split(",");
                            loadItems(Arrays.asList(tmp2));

                            // Without a "*" item, the last item becomes the default. For
                            // "1|A,2|B", itemNames is ["", "A", "B"] and the default is "B".
                            if(itemNames.size()>0) {
                                if(defaultItemDisplayName==null || defaultItemDisplayName.isEmpty()) {
                                    defaultItemDisplayName = itemNames.get(itemNames.size()-1);
                                }
                            }
                        }
                    }

                    if(itemNames.size()==0) {
                        String itemsString = DEFAULT_URGENCY_LIST;
                        String[] tmp2 = itemsString.split(",");
                        loadItems(Arrays.asList(tmp2));
                        // The built-in list never supplies a default item.
                        defaultItemDisplayName = "";
                    }

                    // The default wire value stays empty when no default display name was chosen.
                    if(defaultItemDisplayName!=null && !defaultItemDisplayName.isEmpty()) {
                        defaultItemWireValue = getWireValue(defaultItemDisplayName);
                    }

                    // getDebugString synchronizes on the class lock that is already held here,
                    // which is allowed because the lock is reentrant.
                    StringOut.println(getDebugString());

                    // Set last, so a thread whose unlocked check sees false still waits on the
                    // lock until loading has finished.
                    itemsLoaded.set(true);
                }
            }
        }
    }

    /*
     * Fields separated by pipe char "|"
     *  field 0: wireValue
     *  field 1: displayName
     *  field 2: tilde "~" separated order types - e.g. -1~0~1~...
     *  field 3: tilde "~" separated special instruction list - e.g. "Hold~Auction only"
     *
     * A "*" prefix on an item, an order type or a special instruction marks it as the default.
     *
     * example:
     *  1|HIGH|0~2~4
     *  2|LOW|-1~2~4~5~6
     *  1|HIGH|0~2~4|Hold~Auction only
     *
     * Fields other than the first two are ignored if missing.
     */

    private static void loadItems(List<String> inItems) {
        // Null here comes from a failed file read.
        if(inItems==null || inItems.isEmpty()) {
            return;
        }

        String tmpDefaultItem = "";

        for(String str : inItems) {
            boolean isDefault = false;

            if(str!=null) {
                str = str.trim();

                // A leading "*" marks the default item. If several lines carry it, the last one
                // wins.
                if(str.startsWith("*")) {
                    isDefault = true;
                    str = str.substring(1).trim();
                }

                // A line without "|" is listed whole as its display name but gets no map entries,
                // so lookups for it return null.
                String itemName = str;
                List<String> tok = Splitter.on("|").splitToList(str);

                // Example: "*2|LOW|-1~*2~4|Hold~*Auction only" gives wire "2" and display "LOW".
                // Its order types are built from "-1", "2" and "4", with default "2". Its
                // instructions are Hold and Auction only, with default "Auction only". LOW becomes
                // the default item.
                if(tok.size() >= 2) {
                    String wireValue = tok.get(0).trim();
                    String displayName = tok.get(1).trim();

                    itemNameToWireMap.put(displayName.toUpperCase(), wireValue);
                    itemWireToNameMap.put(wireValue.toUpperCase(), displayName);

                    itemName = displayName;

                    if (tok.size() >= 3) {
                        // Order types are upper-cased before parsing, while special instructions
                        // keep their case.
                        String orderTypes = tok.get(2).trim().toUpperCase();

                        if(orderTypes.length()>0) {
                            List<String> otypes = Splitter.on("~").omitEmptyStrings().splitToList(orderTypes);

                            if(otypes.size()>0) {
                                HashSet<Integer> set = new HashSet<>();
                                List<OEFieldOrderType> list = new ArrayList<>();
                                String defaultOrderType = "";

                                for(String otypeStr : otypes) {
                                    // omitEmptyStrings already drops "" tokens, but a token made
                                    // only of spaces survives until it is trimmed here.
                                    String otype = Strings.emptyToNull(otypeStr.trim());
                                    if(otype==null)continue;

                                    if(otype.startsWith("*")) {
                                        otype = otype.substring(1).trim();
                                        // Only the first "*" order type becomes the default. It is
                                        // stored as written, even if that entry is later dropped
                                        // as a duplicate or as type 35.
                                        if(defaultOrderType==null || defaultOrderType.isEmpty()) {
                                            defaultOrderType = otype;
                                        }
                                    }

                                    OEFieldOrderType field = new OEFieldOrderType();
                                    field.setOrderType(otype);

                                    // Duplicates are detected by this integer, so two spellings
                                    // that give the same integer keep only the first.
                                    int id = field.getInteger();

                                    if(id == 35) {
                                        //order type 35 is never listed
                                    } else if(!set.contains(id)) {
                                        set.add(id);
                                        list.add(field);
                                    }
                                }

                                // The default is stored even when empty; getDefaultOrderType turns
                                // an empty value into null.
                                if(list.size()>0) {
                                    itemNameToOrderTypesMap.put(displayName.toUpperCase(), list);
                                    itemNameToDefaultOrderTypeMap.put(displayName.toUpperCase(), defaultOrderType);
                                }
                            }
                        }
                    }

                    if (tok.size() >= 4) {
                        String instructions = tok.get(3).trim();
                        if(instructions.length()>0) {
                            List<String> inList = Splitter.on("~").omitEmptyStrings().splitToList(instructions);

                            if(inList.size()>0) {
                                List<String> list = new ArrayList<>();
                                String defaultItem = "";

                                for(String item : inList) {
                                    String text = Strings.emptyToNull(item.trim());

                                    if(text==null)continue;

                                    if(text.startsWith("*")) {
                                        text = text.substring(1).trim();
                                        // As with order types, only the first "*" instruction
                                        // becomes the default.
                                        if(defaultItem==null || defaultItem.isEmpty()) {
                                            defaultItem = text;
                                        }
                                    }

                                    list.add(text);
                                }

                                if(list.size()>0) {
                                    itemNameToSpecialInstructionsListMap.put(displayName.toUpperCase(), list);
                                    itemNameToDefaultSpecialInstructionMap.put(displayName.toUpperCase(), defaultItem);
                                }
                            }
                        }
                    }
                }

                //add DisplayName to the list...
                if(!itemName.isEmpty()) {
                    // Empty names, such as one from a bare "*" line, are not listed.
                    itemNames.add(itemName);
                }

                //if * prefix, this is the default item...
                if(isDefault) {
                    tmpDefaultItem = itemName;
                }
            }
        }

        //add an empty name at 0 and set the default display name
        if (itemNames.size()>0) {
            // Inserted only after at least one name was added, so the list is never a lone blank.
            itemNames.add(0, "");
            // Overwrites any earlier default, with "" when no line was marked.
            defaultItemDisplayName = tmpDefaultItem;
        }

    }

    /**
     * Returns null unless the configured path, after Util.resolveWindowsVariables, names an
     * existing regular file.
     */
    private static File getFile() {
        File file = null;

        String fileStr = getFilePreference();

        if(fileStr!=null && !fileStr.isEmpty()) {
            //try to resolve system path
            String filepath = Util.resolveWindowsVariables(fileStr);
            if(filepath!=null && !filepath.isEmpty()) {
                File tmp = new File(filepath);

                if(tmp.exists() && tmp.isFile()) {
                    file = tmp;
                }
            }
        }
        return file;
    }

    /**
     * A file that has vanished counts as modified and resets the stored timestamp to 0.
     */
    private static boolean isFileModifiedSinceLastLoad() {
        boolean isModified = false;

        if(loadFilePref!=null) {
            if(loadFilePref.exists() && loadFilePref.isFile()) {
                long modified = loadFilePref.lastModified();
                isModified = (modified!=loadFileLastModified);
            } else {
                isModified = true;
                loadFileLastModified = 0;
            }
        }

        return isModified;
    }

    private static ArrayList<String> getValuesFromFile(File file) {
        ArrayList<String> list = new ArrayList<>();
        boolean hasError = false;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            while(reader.ready()) {
                String line = reader.readLine().trim();
                //skip empty lines and lines starting with "["
                if(!line.isEmpty() && !line.startsWith("[")) {
                    list.add(line);
                }
            }
            // Closing here and nulling the reader keeps the finally block from closing it a second
            // time.
            reader.close();
            reader = null;
        } catch(Exception ex) {
            ex.printStackTrace();
            hasError = true;
        } finally {
            if(reader!=null) {
                try {reader.close();} catch(IOException ex) {}
            }
        }

        // Any exception discards the partial list, so a half-read file is never loaded.
        if(hasError) {
            list = null;
        }

        return list;
    }

    //lookup wire value given the displayed value
    public static String getWireValue(String displayValue) {
        // Matches either a display or a wire value, ignoring case, and returns null when nothing
        // matches.
        return getWireValueFromString(displayValue, false);
    }

    //lookup wire value by either the display value or the wire value
    public static synchronized String getWireValueFromString(String str, boolean returnDefaultIfNotFound) {
        if(str!=null) {
            // Linear scan. When a string equals one item's display name and another item's wire
            // value, the result depends on HashMap iteration order, which is unspecified.
            for(Map.Entry<String, String> entry : itemNameToWireMap.entrySet()) {
                String display = entry.getKey();
                String wire = entry.getValue();
                if(display.equalsIgnoreCase(str) || wire.equalsIgnoreCase(str)) {
                    return wire;
                }
            }
        }

        if (returnDefaultIfNotFound)
        {
            return getDefaultItemWireValue();
        }

        return null;
    }


    public static synchronized String getDisplayNameFromString(String str, boolean returnDefaultIfNotFound)
    {
        if(str!=null) {
            for(Map.Entry<String, String> entry : itemNameToWireMap.entrySet()) {
                String display = entry.getKey();
                String wire = entry.getValue();
                if(display.equalsIgnoreCase(str) || wire.equalsIgnoreCase(str)) {
                    // Returns the map key, which is the upper-cased display name, not the spelling
                    // kept in itemNames.
                    return display;
                }
            }
        }

        if (returnDefaultIfNotFound)
        {
            // The default display name keeps its original case, unlike a matched result.
            return getDefaultItemDisplayName();
        }
        return null;
    }

    //lookup display value given the wire value
    public static synchronized String getDisplayValue(String wireValue) {
        String displayName = null;

        if(wireValue!=null && !wireValue.isEmpty()) {
            displayName = itemWireToNameMap.get(wireValue.toUpperCase());
        }

        // Null when the wire value is null, empty or unknown.
        return displayName;
    }

    //is the given string a display value
    public static synchronized boolean containsDisplayValue(String displayName) {
        boolean contains = false;

        if(displayName!=null) {
            if(itemNameToWireMap.containsKey(displayName.toUpperCase())) {
                contains = true;
            }
        }

        return contains;
    }

    /**
     * True when at least one item configured order types that survived de-duplication.
     */
    public static synchronized boolean hasUrgencyOrderTypes() {
        return !itemNameToOrderTypesMap.isEmpty();
    }

    public static synchronized List<OEFieldOrderType> getOrderTypesAllowed(String displayName) {
        List<OEFieldOrderType> filter = null;

        if(displayName!=null) {
            filter = itemNameToOrderTypesMap.get(displayName.toUpperCase());
        }

        // Callers get null, never an empty list. The stored list itself is returned, so changing
        // it alters the table.
        if(filter!=null && filter.isEmpty()) {
            filter = null;
        }

        return filter;
    }

    public static synchronized String getDefaultOrderType(String displayName) {
        String defaultOrderType = null;

        if(displayName!=null) {
            defaultOrderType = itemNameToDefaultOrderTypeMap.get(displayName.toUpperCase());
        }

        if(defaultOrderType!=null && defaultOrderType.isEmpty()) {
            defaultOrderType = null;
        }

        return defaultOrderType;
    }

    public static synchronized List<String> getSpecialInstructions(String urgencyDisplayName) {
        List<String> list = null;

        if(urgencyDisplayName!=null) {
            list = itemNameToSpecialInstructionsListMap.get(urgencyDisplayName.toUpperCase());
        }

        // Null rather than an empty list. The stored list is returned directly, as with order
        // types.
        if(list!=null && list.isEmpty()) {
            list = null;
        }

        return list;
    }

    public static synchronized String getDefaultSpecialInstruction(String urgencyDisplayName) {
        String defaultOrderType = null;

        if(urgencyDisplayName!=null) {
            defaultOrderType = itemNameToDefaultSpecialInstructionMap.get(urgencyDisplayName.toUpperCase());
        }

        if(defaultOrderType!=null && defaultOrderType.isEmpty()) {
            defaultOrderType = null;
        }

        return defaultOrderType;
    }

    /**
     * Null when there is no master user, no settings collection, no settings entry or no file key.
     */
    private static String getFilePreference() {
        String filepath = null;
        SettingsData settings = getSettingsData(false);

        if (settings != null) {
            filepath = settings.get(URGENCY_FILE_LID, null);
        }

        return filepath;
    }

    private static SettingsData getSettingsData(boolean createIfMissing) {
        SettingsData settingsData = null;

        if(UserData.getMasterUser()!=null) {
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            if(settingsCollection!=null) {
                settingsData = settingsCollection.get(SETTINGS);
                if(settingsData==null && createIfMissing) {
                    settingsData = SettingsData.createSettings(0, SETTINGS, true);
                }
            }
        }

        return settingsData;
    }

    /**
     * Skips the blank entry at index 0. Reads the maps while holding the class lock.
     */
    public static synchronized String getDebugString() {
        StringBuilder builder = new StringBuilder();

        builder.append("OETargetUrgencyData: ");
        for(String name : itemNames) {
            if(name==null || name.isEmpty()) {
                continue;
            }
            builder.append("\n");
            // Names here keep their original case. The lookups still match because
            // getWireValueFromString ignores case and the other getters upper-case their argument.
            String wireValue = getWireValue(name) ;
            List<OEFieldOrderType> orderTypes = getOrderTypesAllowed(name);
            String defaultOrderType = getDefaultOrderType(name);
            builder.append("Urgency name:").append(name).append(", wire:").append(wireValue);
            if(orderTypes!=null) {
                builder.append(", order types:");
                int index = 0;
                for(OEFieldOrderType field : orderTypes) {
                    if(index>0) {
                        builder.append(", ");
                    }
                    builder.append(field.getDisplayString());
                    index++;
                }
            }
            if(defaultOrderType!=null) {
                builder.append(", default order type:");
                builder.append(defaultOrderType);
            }
        }

        return builder.toString();
    }
}

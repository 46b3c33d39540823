package com.rentazo.fa.data.oe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>The OEDestinationNameMap class is used to determine what an OE destination will be called in
 * the UI. Multiple real names can map to one display name.</p>
 */
public class OEDestinationNameMap {

    /**
     * Shared by all callers with no locking. Real names are keys as given, while display names are
     * stored upper-cased.
     */
    private static HashMap<String, String>       realToDisplayMap;
    private static HashMap<String, List<String>> displayToRealMap;


    static {
        realToDisplayMap = new HashMap<String, String>();
        displayToRealMap = new HashMap<String, List<String>>();
    }


    /**
     * Remove all mappings.
     */
    public static void clearMappings() {
        realToDisplayMap.clear();
        displayToRealMap.clear();
    }


    /**
     * Add a mapping to the map. If a mapping from <code>displayName</code> is already present in the
     * map then the previous entries are kept. This method is the ONLY way for adding entries to
     * the map.
     * @param displayName The name that the destination will be displayed as.
     * @param realName The name that this destination goes by internally.
     */
    public static void addMapping(String displayName, String realName) {
        // This entry is written before the display name is upper-cased, so a null displayName
        // leaves a real-to-display entry and then throws. Re-adding a real name points it at the
        // newest display name, but it also stays in the earlier display name's list.
        realToDisplayMap.put(realName, displayName);
        // Upper-casing makes display lookups ignore case, so "Abc" and "ABC" share one list.
        List<String> realNames = displayToRealMap.get(displayName.toUpperCase());
        if(realNames == null) {
            realNames = new ArrayList<String>();
            displayToRealMap.put(displayName.toUpperCase(), realNames);
        }
        realNames.add(realName);
    }


    /**
     * <p>Gets the name that a destination will be displayed as when the application is being used.
     * The name of the destination is being discovered from the map. If a mapping from
     * <code>destinationRealString</code> does not exist then <code>destinationRealString</code>
     * will be returned.</p>
     * @param destinationRealString The way the destination is called internally.
     * @return The display name (if one exists from the <code>destinationRealString</code>),
     * otherwise <code>destinationRealString</code> is returned.
     */
    public static String getDisplayName(String destinationRealString) {
        // Case-sensitive, unlike getRealName.
        String displayName = realToDisplayMap.get(destinationRealString);
        if(displayName == null) {
            // by default if no name mapping exists for this destination use the real name
            displayName = destinationRealString;
        }
        return displayName;
    }


    /**
     * Gets a reference to the list of real names that were mapped to <code>destinationDisplayString</code>.
     * @param destinationDisplayString The name that will be displayed in the UI.
     * @return A list of the real names of the destination, or null if none were mapped.
     */
    public static List<String> getRealName(String destinationDisplayString) {
        // Returns the stored list itself, so changes by the caller alter the map. A null argument
        // throws NullPointerException.
        return displayToRealMap.get(destinationDisplayString.toUpperCase());
    }


}

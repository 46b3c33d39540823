/*
 * Builds a static registry of HTML menu features when the class loads, from the master user's
 * integrated-HTML entitlements, and answers lookups and ordered listings from it. The static
 * initializer turns each entitlement whose type ends in "menu" or equals "all" into a feature and
 * passes it to addIntegrated. addIntegrated stores the feature under its numeric id and maps its
 * layout id, short name and long name to that id. Name lookups go from name to id to feature.
 * getOrderedFeatureArray sorts features by sort-order name, and getHotKeyItems and dump build on
 * that sorted array.
 */
package com.rentazo.fa.view.html.integrated;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IntegratedMenuFeatureData {
    /**
     * Primary store keyed by feature id; the three maps below hold only ids, so every lookup ends
     * here.
     */
    private static final Map<Integer, MenuFeature> menuIntegratedFeatures;
    private static final Map<String, Integer> menuIntegratedFeaturesByLayoutId;
    private static final Map<String, Integer> menuIntegratedFeaturesByShortName;
    private static final Map<String, Integer> menuIntegratedFeaturesByLongName;
    /**
     * Id counter: the first accepted entitlement gets 500, the next 501, and so on.
     */
    private static AtomicInteger integratedId;
    /**
     * Captured once at class load; isFeatureEnabled re-reads its flag on every call.
     */
    private static DataSource userData;

    static {
        menuIntegratedFeatures = new HashMap<Integer, MenuFeature>();
        menuIntegratedFeaturesByLayoutId = new HashMap<String, Integer>();
        menuIntegratedFeaturesByShortName = new HashMap<String, Integer>();
        menuIntegratedFeaturesByLongName = new HashMap<String, Integer>();
        integratedId = new AtomicInteger(500);

        userData = UserData.getMasterUser();
        if (userData != null && userData.isIntegratedHtmlEnabled()) {
            List<IntegratedHtmlEntitlement> htmlEntitlements = userData.getIntegratedHtmlEntitlementList();
            for (IntegratedHtmlEntitlement entitlement : htmlEntitlements) {
                // Suffix match: a type "topmenu" is accepted, "menubar" is not.
                if (entitlement.getHtmlType().endsWith("menu") || entitlement.getHtmlType().equals("all")) {
                    try {
                        // The id is taken before the constructor runs, so a failing entitlement
                        // still consumes one. If the second of three fails, the ids are 500 and
                        // 502. The per-entitlement catch lets the remaining entitlements load.
                        addIntegrated(new IntegratedMenuFeature(entitlement, integratedId.getAndAdd(1)));
                        StringOut.println("Adding entitlement html icon: " + entitlement.getEntitlementId());
                    } catch (Exception e) {
                        StringOut.println("Error adding entitlement html icon: " + entitlement.getEntitlementId());
                        StringOut.printException(e);
                    }
                }
            }
        }
    }

    private static void addIntegrated(MenuFeature feature) {
        try {
            // The primary entry is written first. If a later getter throws, the maps already
            // written keep their entries. A repeated secondary key points to the newest id.
            menuIntegratedFeatures.put(feature.getID(), feature);
            menuIntegratedFeaturesByLayoutId.put(feature.getLayoutID(), feature.getID());
            menuIntegratedFeaturesByShortName.put(feature.getShortName(), feature.getID());
            menuIntegratedFeaturesByLongName.put(feature.getLongName(), feature.getID());
        } catch (Exception e) {
            StringOut.println("Error adding html integrated feature: " + feature.getLongName());
            StringOut.printException(e);
        }
    }

    /**
     * Features are keyed by sort-order name, falling back to the short name. The keys are sorted
     * in case-sensitive String order and mapped back to features. Sort names "b", "A", "a" give
     * the order A, a, b. Two features with the same sort name collapse to one. When the enabled
     * flag is off, nothing is kept and the array is empty.
     */
    public static MenuFeature[] getOrderedFeatureArray() {
        Map<String, MenuFeature> featureMap = new HashMap<String, MenuFeature>();
        for (MenuFeature f : getIntegratedMenuFeatures()) {
            if (isFeatureEnabled()) {
                String sortOrderName = f.getSortOrderName() == null ? f.getShortName() : f.getSortOrderName();
                featureMap.put(sortOrderName, f);
            }
        }
        String[] featureArray = new String[featureMap.size()];
        featureMap.keySet().toArray(featureArray);
        Arrays.sort(featureArray);
        MenuFeature[] array = new MenuFeature[featureArray.length];
        int i = 0;
        for (String s : featureArray) {
            array[i] = featureMap.get(s);
            i++;
        }
        return array;
    }

    public static boolean isFeatureEnabled() {
        return userData != null && userData.isIntegratedHtmlEnabled();
    }

    /**
     * Returns a view backed by the primary map, not a copy, in hash order.
     */
    public static Collection<MenuFeature> getIntegratedMenuFeatures() {
        return menuIntegratedFeatures.values();
    }

    /**
     * Null when the name is unknown; the same two-step lookup serves long names and layout ids.
     */
    public static MenuFeature getMenuFeatureByShortName(String shortName) {
        MenuFeature f = null;
        Integer featureID = menuIntegratedFeaturesByShortName.get(shortName);
        if (featureID != null) {
            f = menuIntegratedFeatures.get(featureID);
        }
        return f;
    }

    public static MenuFeature getMenuFeatureByLongName(String longName) {
        MenuFeature f = null;
        Integer featureID = menuIntegratedFeaturesByLongName.get(longName);
        if (featureID != null) {
            f = menuIntegratedFeatures.get(featureID);
        }
        return f;
    }

    public static MenuFeature getMenuFeatureByLayoutID(String layoutID) {
        MenuFeature f = null;
        Integer featureID = menuIntegratedFeaturesByLayoutId.get(layoutID);
        if (featureID != null) {
            f = menuIntegratedFeatures.get(featureID);
        }
        return f;
    }

    /**
     * Long names of hot-key-capable features, in the same sorted order as getOrderedFeatureArray.
     */
    public static List<String> getHotKeyItems() {
        List<String> navList = new ArrayList<String>();
        for (MenuFeature f : getOrderedFeatureArray()) {
            if (f.allowHotKey()) {
                navList.add(f.getLongName());
            }
        }
        return navList;
    }

    public static void clearIconCaches() {
        for (MenuFeature feature : menuIntegratedFeatures.values()) {
            feature.clearIconCaches();
        }
    }

    public static void dump() {
        StringOut.println("Integrated Features by Order: ");
        for (MenuFeature f : getOrderedFeatureArray()) {
            StringOut.println("    " + f);
        }
        StringOut.println("Integrated Features by layout id: ");
        // The secondary maps print in hash order, unlike the sorted list above.
        for (String s : menuIntegratedFeaturesByLayoutId.keySet()) {
            StringOut.println("    " + s + "= " + menuIntegratedFeaturesByLayoutId.get(s));
        }
        StringOut.println("Integrated Features by short name: ");
        for (String s : menuIntegratedFeaturesByShortName.keySet()) {
            StringOut.println("    " + s + "= " + menuIntegratedFeaturesByShortName.get(s));
        }
        StringOut.println("Integrated Features by long name: ");
        for (String s : menuIntegratedFeaturesByLongName.keySet()) {
            StringOut.println("    " + s + "= " + menuIntegratedFeaturesByLongName.get(s));
        }
    }

}

/*
 * Resolves a string order-entry property through CustomDefaultsUtil, then lets a saved layout
 * entry override it. Both overloads apply the override the same way and differ only in how the
 * default lookup is keyed.
 */
package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.util.CustomDefaultsUtil;

public class ClickPadDefaultsUtil {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ClickPadDefaultsUtil() {
    }

    /**
     * The override applies only when loadFromLayout is true and layout, layoutName and
     * layoutItemName are all non-null; an empty stored string keeps the resolved value.
     */
    public static String getStringProperty(SymbolData symbolData, OrderEntryDefaults defaults, OrderDefaultSet defaultSet, String property, String defaultItem, String layoutItemName, SettingsData layout, String layoutName, boolean loadFromLayout) {
        String returnItem = CustomDefaultsUtil.getStringProperty(symbolData, defaults, defaultSet, property, defaultItem);

        if (loadFromLayout && layout != null && layoutName != null && layoutItemName != null) {
            // The key is layoutName and layoutItemName joined with no separator, so any dot must
            // already be part of one of them.
            String layoutItem = layout.get(layoutName + layoutItemName);
            if (layoutItem != null && layoutItem.length() > 0) {
                returnItem = layoutItem;
            }
        }

        return returnItem;
    }

    /**
     * Supports passing a default set or component set as the default key,
     * with a non-empty layout value overriding the result when loadFromLayout is set.
     */
    public static String getStringProperty(SymbolData symbolData, OrderEntryDefaults defaults, Object defaultKey, String property, String layoutItemName, SettingsData layout, String layoutName, boolean loadFromLayout) {
        String returnItem = CustomDefaultsUtil.getStringProperty(symbolData, defaults, defaultKey, property);

        if (loadFromLayout && layout != null && layoutName != null && layoutItemName != null) {
            String layoutItem = layout.get(layoutName + layoutItemName);
            if (layoutItem != null && layoutItem.length() > 0) {
                returnItem = layoutItem;
            }
        }

        return returnItem;
    }

}

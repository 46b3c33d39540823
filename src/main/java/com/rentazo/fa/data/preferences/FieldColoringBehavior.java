/*
 * Lists the field coloring behaviours, each with a display name and description read from a
 * localized resource bundle, and maps a display name back to its behaviour ignoring case. Since
 * toString returns that localized name, the text shown to a user is the text fromString accepts,
 * and the lookup depends on the active bundle's language rather than on the constant identifiers.
 */
package com.rentazo.fa.data.preferences;

import com.rentazo.fa.resources.lang.FieldColoringPreferencesLangBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public enum FieldColoringBehavior
{
    /**
     * Declaration order is the values() order used to fill nameMap, so if two localized names are
     * equal ignoring case, the later constant overwrites the earlier and fromString can no longer
     * return the first.
     */
    NONE(StringBundleHolder.NONE_NAME, StringBundleHolder.NONE_DESCRIPTION),
    NET_FOR_DAY (StringBundleHolder.NFD_NAME, StringBundleHolder.NFD_DESCRIPTION),
    NET_FOR_DAY_TEMPORARY (StringBundleHolder.NFD_TEMP_NAME, StringBundleHolder.NFD_TEMP_DESCRIPTION),
    NET_PLUS_FOR_DAY (StringBundleHolder.NPFD_NAME, StringBundleHolder.NPFD_DESCRIPTION),
    NET_PLUS_FOR_DAY_TEMPORARY (StringBundleHolder.NPFD_TEMP_NAME, StringBundleHolder.NPFD_TEMP_DESCRIPTION),
    BREAK_HIGH(StringBundleHolder.BREAK_HIGH, StringBundleHolder.BREAK_HIGH_DESC),
    BREAK_LOW(StringBundleHolder.BREAK_LOW, StringBundleHolder.BREAK_LOW_DESC),
    BREAK_HIGH_LOW(StringBundleHolder.BREAK_HIGH_LOW, StringBundleHolder.BREAK_HIGH_LOW_DESC),
    DIRECTIONAL (StringBundleHolder.DIRECTIONAL_NAME, StringBundleHolder.DIRECTIONAL_DESCRIPTION),
    DIRECTIONAL_TEMPORARY (StringBundleHolder.DIRECTIONAL_TEMP_NAME, StringBundleHolder.DIRECTIONAL_TEMP_DESCRIPTION),
    PERCENTAGE_RANGES (StringBundleHolder.PERCENTAGE_RANGES_NAME, StringBundleHolder.PERCENTAGE_RANGES_DESCRIPTION),
    PERCENTAGE_VALUE (StringBundleHolder.PERCENTAGE_VALUE_NAME, StringBundleHolder.PERCENTAGE_VALUE_DESCRIPTION),
    STATICB1(StringBundleHolder.STATICB1, StringBundleHolder.STATICB1_DESC),
    STATICB2(StringBundleHolder.STATICB2, StringBundleHolder.STATICB2_DESC),
    STATICB3(StringBundleHolder.STATICB3, StringBundleHolder.STATICB3_DESC),
    STATICB4(StringBundleHolder.STATICB4, StringBundleHolder.STATICB4_DESC),
    STATICF1(StringBundleHolder.STATICF1, StringBundleHolder.STATICF1_DESC),
    STATICF2(StringBundleHolder.STATICF2, StringBundleHolder.STATICF2_DESC),
    STATICF3(StringBundleHolder.STATICF3, StringBundleHolder.STATICF3_DESC),
    STATICF4(StringBundleHolder.STATICF4, StringBundleHolder.STATICF4_DESC);

    /**
     * Localized label, distinct from the inherited name() which still returns the constant
     * identifier such as NET_FOR_DAY; getName and toString use this field.
     */
    private final String name;
    private final String description;

    /**
     * Enum constant arguments cannot refer to static fields of the enum itself, because the
     * constants are created before those fields are initialized; a nested class is initialized on
     * first access, while the first constant is being built, so its strings are ready in time. A
     * key missing from the bundle throws MissingResourceException here, which fails initialization
     * of the whole enum.
     */
    private static final class StringBundleHolder
    {
        private static final ResourceBundle stringBundle = ResourceBundle.getBundle(FieldColoringPreferencesLangBundle.class.getName());

        private static final String NONE_NAME = stringBundle.getString("FCB.NONE.name");
        private static final String NONE_DESCRIPTION = stringBundle.getString("FCB.NONE.description");
        private static final String NFD_TEMP_NAME = stringBundle.getString("FCB.NFD_TEMPORARY.name");
        private static final String NFD_TEMP_DESCRIPTION = stringBundle.getString("FCB.NFD_TEMPORARY.description");
        private static final String NFD_NAME = stringBundle.getString("FCB.NFD.name");
        private static final String NFD_DESCRIPTION = stringBundle.getString("FCB.NFD.description");
        private static final String NPFD_TEMP_NAME = stringBundle.getString("FCB.NPFD_TEMPORARY.name");
        private static final String NPFD_TEMP_DESCRIPTION = stringBundle.getString("FCB.NPFD_TEMPORARY.description");
        private static final String NPFD_NAME = stringBundle.getString("FCB.NPFD.name");
        private static final String NPFD_DESCRIPTION = stringBundle.getString("FCB.NPFD.description");
        private static final String DIRECTIONAL_TEMP_NAME = stringBundle.getString("FCB.DIRECTIONAL_TEMPORARY.name");
        private static final String DIRECTIONAL_TEMP_DESCRIPTION = stringBundle.getString("FCB.DIRECTIONAL_TEMPORARY.description");
        private static final String DIRECTIONAL_NAME = stringBundle.getString("FCB.DIRECTIONAL.name");
        private static final String DIRECTIONAL_DESCRIPTION = stringBundle.getString("FCB.DIRECTIONAL.description");
        private static final String PERCENTAGE_RANGES_NAME = stringBundle.getString("FCB.PERCENTAGE_RANGES.name");
        private static final String PERCENTAGE_RANGES_DESCRIPTION = stringBundle.getString("FCB.PERCENTAGE_RANGES.description");
        private static final String PERCENTAGE_VALUE_NAME = stringBundle.getString("FCB.PERCENTAGE_VALUE.name");
        private static final String PERCENTAGE_VALUE_DESCRIPTION = stringBundle.getString("FCB.PERCENTAGE_VALUE.description");

        private static final String STATICB1 = stringBundle.getString("FCB.STATICB1.name");
        private static final String STATICB1_DESC = stringBundle.getString("FCB.STATICB1.description");
        private static final String STATICB2 = stringBundle.getString("FCB.STATICB2.name");
        private static final String STATICB2_DESC = stringBundle.getString("FCB.STATICB2.description");
        private static final String STATICB3 = stringBundle.getString("FCB.STATICB3.name");
        private static final String STATICB3_DESC = stringBundle.getString("FCB.STATICB3.description");
        private static final String STATICB4 = stringBundle.getString("FCB.STATICB4.name");
        private static final String STATICB4_DESC = stringBundle.getString("FCB.STATICB4.description");

        private static final String STATICF1 = stringBundle.getString("FCB.STATICF1.name");
        private static final String STATICF1_DESC = stringBundle.getString("FCB.STATICF1.description");
        private static final String STATICF2 = stringBundle.getString("FCB.STATICF2.name");
        private static final String STATICF2_DESC = stringBundle.getString("FCB.STATICF2.description");
        private static final String STATICF3 = stringBundle.getString("FCB.STATICF3.name");
        private static final String STATICF3_DESC = stringBundle.getString("FCB.STATICF3.description");
        private static final String STATICF4 = stringBundle.getString("FCB.STATICF4.name");
        private static final String STATICF4_DESC = stringBundle.getString("FCB.STATICF4.description");

        private static final String BREAK_HIGH = stringBundle.getString("FCB.BREAK_HIGH.name");
        private static final String BREAK_HIGH_DESC = stringBundle.getString("FCB.BREAK_HIGH.description");
        private static final String BREAK_LOW = stringBundle.getString("FCB.BREAK_LOW.name");
        private static final String BREAK_LOW_DESC = stringBundle.getString("FCB.BREAK_LOW.description");
        private static final String BREAK_HIGH_LOW = stringBundle.getString("FCB.BREAK_HIGH_LOW");
        private static final String BREAK_HIGH_LOW_DESC = stringBundle.getString("FCB.BREAK_HIGH_LOW.description");
    }

    /**
     * Keyed by the lower-cased localized name, not by the constant identifier.
     */
    private static final Map<String, FieldColoringBehavior> nameMap = new HashMap<String, FieldColoringBehavior>();

    /**
     * Runs after every constant has been constructed, since enum constants are initialized before
     * other static members, so values() is complete here.
     */
    static 
    {
        for (FieldColoringBehavior behavior : values())
            nameMap.put(behavior.name.toLowerCase(), behavior);
    }

    /**
     * Lower-cases with the default locale exactly as the map keys were built, so case differences
     * match; an unknown name returns null and a null argument throws NullPointerException.
     */
    public static FieldColoringBehavior fromString(String name) 
    {
        return nameMap.get(name.toLowerCase());
    }

    FieldColoringBehavior (String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public String getName() { return name; }

    public String getDescription() { return description; }

    @Override
    public String toString() { return name;}

}

/*
 * Builds dot-separated layout IDs for settings keys, each prefixed by the layout name held per
 * instance, and offers static joins for IDs built without an instance. Subclasses read and write
 * their own settings under these IDs, so changing the joiner or the prefix changes every stored
 * key.
 */
package com.rentazo.fa.data.tm.layout;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.TMView;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

public abstract class TMLayout {

    /**
     * Guava's Joiner throws NullPointerException on a null part, so no part passed to these
     * helpers may be null.
     */
    public static final Joiner LID_JOINER = Joiner.on(".");
    public static final Splitter LID_SPLITTER = Splitter.on(".").omitEmptyStrings(); // In case there is a trailing dot, trim out the empty String that would be present due to the dot.
    public static final String LID_SUFFIX_DEFAULT = "default";

    final String layoutName;

    public TMLayout(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getLayoutName() {
        return layoutName;
    }

    /**
     * With layoutName "Main", layoutId("show_toolbar") yields "Main.show_toolbar".
     */
    public String layoutId(Object component) {
        return LID_JOINER.join(layoutName, component);
    }

    public String layoutId(Object component, Object... components) {
        return LID_JOINER.join(layoutName, component, components);
    }

    /**
     * A call with exactly two arguments binds here rather than to the varargs overload, since Java
     * prefers fixed arity; the result is "name.first.second".
     */
    public String layoutId(Object first, Object second) {
        return LID_JOINER.join(ImmutableList.builder()
                .add(layoutName)
                .add(first)
                .add(second)
                .build());
    }

    public static String join(Object... components) {
        return LID_JOINER.join(components);
    }

    public static String lid(Object... components) {
        return join(components);
    }

    public static String tmViewLID(String layoutName, TMView tmView) {
        return join(layoutName, tmView.name());
    }

    /**
     * Entries come from a hash-based Properties table, so the printed order is not stable.
     */
    public static void debugPrintProperties(String layoutName, SettingsData settingsData) {
        System.out.format("Listing properties for %s...%n", layoutName);
        Properties props = settingsData.getProperties();
        Set<Map.Entry<Object, Object>> entries = props.entrySet();
        for (Map.Entry<Object, Object> entry : entries) {
            System.out.println("\t" + entry.getKey() + "=" + entry.getValue());
        }
    }
}

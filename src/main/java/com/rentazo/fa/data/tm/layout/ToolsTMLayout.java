/*
 * Reads and writes one hide-tools flag under "<layoutName>.HideTools", with static helpers that
 * wrap a short-lived instance.
 */
package com.rentazo.fa.data.tm.layout;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SettingsData;

public class ToolsTMLayout extends TMLayout {

    static final String HIDE_TOOLS_LID = "HideTools";

    public ToolsTMLayout(String layoutName) {
        super(layoutName);
    }

    /**
     * A missing setting reads as false, so tools show by default and the Optional is always
     * present.
     */
    public Optional<Boolean> loadLayout(SettingsData layout) {
        return Optional.of(layout.getBoolean(layoutId(HIDE_TOOLS_LID), false));
    }

    /**
     * The argument is stored as the hide-tools value; the result is always true.
     */
    public boolean saveLayout(boolean showToolbar, SettingsData layout) {
        layout.putBoolean(layoutId(HIDE_TOOLS_LID), showToolbar);
        return true;
    }

    public static Optional<Boolean> getHideTools(String layoutName, SettingsData layout) {
        return new ToolsTMLayout(layoutName).loadLayout(layout);
    }

    public static boolean setHideTools(boolean hideTools, String layoutName, SettingsData layout) {
        return new ToolsTMLayout(layoutName).saveLayout(hideTools, layout);
    }
}

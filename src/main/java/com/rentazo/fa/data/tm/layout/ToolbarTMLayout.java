/*
 * Reads and writes one show-toolbar flag stored under "<layoutName>.show_toolbar", with static
 * helpers that build a short-lived instance for a single call.
 */
package com.rentazo.fa.data.tm.layout;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SettingsData;

public class ToolbarTMLayout extends TMLayout {

    static final String SHOW_TOOLBAR_LID = "show_toolbar";

    public ToolbarTMLayout(String layoutName) {
        super(layoutName);
    }

    /**
     * A missing setting reads as true, so the returned Optional is always present.
     */
    public Optional<Boolean> loadLayout(SettingsData layout) {
        return Optional.of(layout.getBoolean(layoutId(SHOW_TOOLBAR_LID), true));
    }

    /**
     * Always returns true; the flag is written with no check on the stored value.
     */
    public boolean saveLayout(boolean showToolbar, SettingsData layout) {
        layout.putBoolean(layoutId(SHOW_TOOLBAR_LID), showToolbar);
        return true;
    }

    public static Optional<Boolean> getShowToolbar(String layoutName, SettingsData layout) {
        return new ToolbarTMLayout(layoutName).loadLayout(layout);
    }

    public static boolean setShowToolbar(boolean showToolbar, String layoutName, SettingsData layout) {
        return new ToolbarTMLayout(layoutName).saveLayout(showToolbar, layout);
    }
}

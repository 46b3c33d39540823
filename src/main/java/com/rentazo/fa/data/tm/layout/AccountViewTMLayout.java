/*
 * Reads and writes one boolean per layout name in the settings. The static helpers build a
 * short-lived instance for the layout name and delegate to it.
 */
package com.rentazo.fa.data.tm.layout;

import com.google.common.base.Optional;
import com.rentazo.fa.data.SettingsData;

/**
 * Stores whether the accounts view of a trade manager window is minimized, under
 * "&lt;layoutName&gt;.account_view_minimized".
 */
public class AccountViewTMLayout extends TMLayout {

    static final String ACCOUNT_VIEW_MINIMIZED_LID = "account_view_minimized";

    public AccountViewTMLayout(String layoutName) {
        super(layoutName);
    }

    /**
     * @return the saved state, absent when the layout has none
     */
    public Optional<Boolean> loadLayout(SettingsData layout) {
        String value = layout.get(layoutId(ACCOUNT_VIEW_MINIMIZED_LID));
        // Null or blank means absent, so the caller can keep its own default.
        if (value == null || value.trim().isEmpty()) {
            return Optional.absent();
        }
        // Boolean.valueOf gives true only for "true" in any case, so "yes" reads as false.
        return Optional.of(Boolean.valueOf(value.trim()));
    }

    public boolean saveLayout(boolean isMinimized, SettingsData layout) {
        layout.putBoolean(layoutId(ACCOUNT_VIEW_MINIMIZED_LID), isMinimized);
        // Always reports success; the result does not depend on the write.
        return true;
    }

    public static Optional<Boolean> getAccountViewMinimized(String layoutName, SettingsData layout) {
        return new AccountViewTMLayout(layoutName).loadLayout(layout);
    }

    public static boolean setAccountViewMinimized(boolean isMinimized, String layoutName, SettingsData layout) {
        return new AccountViewTMLayout(layoutName).saveLayout(isMinimized, layout);
    }
}

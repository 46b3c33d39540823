/*
 * Maps each monitor selection mode to a localized display name and parses such a name back into a
 * mode. Each constant takes its text from MonitorStrings, whose values are read from the trade
 * manager language bundle when that nested class is first initialized, so display and parsing both
 * follow the loaded resources.
 */
package com.rentazo.fa.data.tm.monitor;

import com.google.common.base.Strings;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

public enum MonitorMode {
    NONE(MonitorStrings.SELECT_NONE),
    ROW(MonitorStrings.SELECT_ROW),
    TAB(MonitorStrings.SELECT_TAB),
    ANY(MonitorStrings.SELECT_ANY);

    final String displayName;

    MonitorMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Matches case-insensitively against the localized strings, checking NONE, ROW and TAB in that
     * order. Null or empty input gives NONE, and any other text, including an unknown or
     * misspelled name, falls through to ANY.
     */
    public static MonitorMode from(String monitorName) {
        if (Strings.isNullOrEmpty(monitorName)) {
            return NONE;
        }
        if (monitorName.equalsIgnoreCase(MonitorStrings.SELECT_NONE)) {
            return NONE;
        }
        if (monitorName.equalsIgnoreCase(MonitorStrings.SELECT_ROW)) {
            return ROW;
        }
        if (monitorName.equalsIgnoreCase(MonitorStrings.SELECT_TAB)) {
            return TAB;
        }
        return ANY;
    }

    public static class MonitorStrings {
        private MonitorStrings() {}

        /**
         * Must stay above the SELECT_ fields because static fields initialize in textual order and
         * those fields read from this handler.
         */
        private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

        public static final String SELECT_NONE = STRINGS.getString("tm.selection.none");
        public static final String SELECT_ROW = STRINGS.getString("tm.selection.row");
        public static final String SELECT_TAB = STRINGS.getString("tm.selection.tab");
        public static final String SELECT_ANY = STRINGS.getString("tm.selection.any");
        public static final String SELECT_LINK = " <Link> "; //$NON-NLS-1$

    }
}

/*
 * Lists the quick-expand settings DISABLE, AUTO and fixed counts one to six, each with a key for
 * saving, a display name that toString also returns, and a level count. DISABLE and AUTO take
 * their key, localized name and sentinel count from QuickExpandTMLayout. fromLayoutKey turns a
 * stored key back into a constant.
 */
package com.rentazo.fa.view.tm.container.qe;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;

public enum QuickExpandLevel
{
    DISABLE(QuickExpandTMLayout.QE_DISABLE_KEY, QuickExpandTMLayout.QE_DISABLE_NAME, QuickExpandTMLayout.NUM_EXPAND_LEVELS_DISABLED), //
    AUTO(QuickExpandTMLayout.QE_AUTO_KEY, QuickExpandTMLayout.QE_AUTO_NAME, QuickExpandTMLayout.NUM_EXPAND_LEVELS_AUTO), //
    ONE("1", "1", 1), //
    TWO("2", "2", 2), //
    THREE("3", "3", 3), //
    FOUR("4", "4", 4), //
    FIVE("5", "5", 5), //
    SIX("6", "6", 6), //
    ;

    final String layoutKey;
    final String displayName;
    final int level;

    /**
     * Built once from every constant; the immutable map collector throws if two constants share a
     * key.
     */
    private final static Map<String, QuickExpandLevel> LAYOUT_KEY_MAP = Arrays.stream(QuickExpandLevel.values()).collect(ImmutableMap.toImmutableMap(q -> q.getLayoutKey(), q -> q));

    private QuickExpandLevel(String layoutKey, String displayName, int level)
    {
        this.layoutKey = layoutKey;
        this.displayName = displayName;
        this.level = level;
    }

    /**
     * This key is used for serialization
     */
    public String getLayoutKey()
    {
        return this.layoutKey;
    }

    /**
     * This value is used for display in the UI
     */
    public String getDisplayName()
    {
        return this.displayName;
    }

    /**
     * The number of levels in tree expansion
     */
    public int getLevel()
    {
        return this.level;
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    public static QuickExpandLevel fromLayoutKey(String layoutKey)
    {
        // Null, empty or blank input maps to DISABLE.
        layoutKey = Strings.nullToEmpty(layoutKey).trim();
        if (layoutKey.isEmpty())
        {
            return DISABLE;
        }

        QuickExpandLevel qe = LAYOUT_KEY_MAP.get(layoutKey);
        if (qe != null)
        {
            return qe;
        }

        // retry with case insensitive compare
        String lowerKeyKey = layoutKey.toLowerCase();
        // The exact lookup runs first, then a case-insensitive one, so "auto" still yields AUTO;
        // any unknown key falls back to DISABLE.
        return Arrays.stream(QuickExpandLevel.values()).filter(q -> q.getLayoutKey().toLowerCase().equals(lowerKeyKey)).findFirst().orElse(DISABLE);
    }

}

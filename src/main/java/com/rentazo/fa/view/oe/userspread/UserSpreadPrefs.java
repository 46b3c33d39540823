/*
 * Holds the display preferences of a user spread view, starting from default values and the theme
 * font, and stores some of them in settings under keys built from a caller-given name. loadLayout
 * resets every value before reading, so any value not read from settings ends at its default.
 */
package com.rentazo.fa.view.oe.userspread;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Font;

public class UserSpreadPrefs {

    /**
     * Keys are name + ".prefs." + field key; for name "Spreads1" the roots flag is stored as
     * "Spreads1.prefs.displayAsRoots".
     */
    public static final String USER_SPREAD_PREFS_PREFIX_LID = ".prefs.";

    public static final String VIEW_FONT_LID = "viewFont.";
    public static final String DISPLAY_AS_ROOTS_LID = "displayAsRoots";
    public static final String HIDE_COMPLETE_SPREADS_LID = "hideCompleteSpreadsInRequests";
    public static final String SHOW_STRATEGY_TEMPLATES_LID = "showStrategyTemplates";
    public static final String DELETE_IF_EXPIRED_LEGS_LID = "deleteQQSpreadsWithExpiredLegs";

    public static final boolean DEFAULT_DISPLAY_AS_ROOTS = false;
    public static final boolean DEFAULT_HIDE_COMPLETE_SPREADS = false;
    public static final boolean DEFAULT_SHOW_STRATEGY_TEMPLATES = true;
    public static final boolean DEFAULT_DELETE_IF_EXPIRED_LEGS = false;

    /**
     * Never left null: setViewFont and getViewFont both fall back to the theme font.
     */
    private Font viewFont = LAFSettings.getThemeFont();
    private boolean displayAsRoots = DEFAULT_DISPLAY_AS_ROOTS;
    private boolean hideCompleteSpreads = DEFAULT_HIDE_COMPLETE_SPREADS;
    private boolean showStrategyTemplates = DEFAULT_SHOW_STRATEGY_TEMPLATES;
    private boolean deleteSpreadIfExpiredLegs = DEFAULT_DELETE_IF_EXPIRED_LEGS;

    /**
     * Not copied, loaded or saved; every reset sets it back to false.
     */
    private boolean openLinked = false;


    // This is a default new spread prefs
    public UserSpreadPrefs() {
        resetDefaults();
    }

    // default copy prefs
    public UserSpreadPrefs(UserSpreadPrefs inPrefs) {
        // Copies the font and the four flags but not openLinked, which stays false; a null source
        // leaves every default in place.
        resetDefaults();

        if (inPrefs != null) {
            setViewFont(inPrefs.getViewFont());
            setDisplayAsRoots(inPrefs.isDisplayAsRoots());
            setHideCompleteSpreads(inPrefs.isHideCompleteSpreads());
            setShowStrategyTemplates(inPrefs.isShowStrategyTemplates());
            setDeleteSpreadIfExpiredLegs(inPrefs.isDeleteSpreadIfExpiredLegs());
        }
    }

    /**
     * Reset to All Defaults
     */
    public void resetDefaults() {
        viewFont = LAFSettings.getThemeFont();
        displayAsRoots = DEFAULT_DISPLAY_AS_ROOTS;
        hideCompleteSpreads = DEFAULT_HIDE_COMPLETE_SPREADS;
        showStrategyTemplates = DEFAULT_SHOW_STRATEGY_TEMPLATES;
        deleteSpreadIfExpiredLegs = DEFAULT_DELETE_IF_EXPIRED_LEGS;

        openLinked = false;
    }

    public boolean isOpenLinked() {
        return openLinked;
    }

    public void setOpenLinked(boolean openLinked) {
        this.openLinked = openLinked;
    }

    public boolean isDisplayAsRoots() {
        return displayAsRoots;
    }

    public void setDisplayAsRoots(boolean displayAsRoots) {
        this.displayAsRoots = displayAsRoots;
    }

    public Font getViewFont() {
        if (viewFont != null) {
            return viewFont;
        }

        return LAFSettings.getThemeFont();
    }

    public void setViewFont(Font font) {
        if (font == null) {
            font = LAFSettings.getThemeFont();
        }

        this.viewFont = font;
    }

    public boolean isHideCompleteSpreads() {
        return hideCompleteSpreads;
    }

    public void setHideCompleteSpreads(boolean hideCompleteSpreads) {
        this.hideCompleteSpreads = hideCompleteSpreads;
    }

    public boolean isDeleteSpreadIfExpiredLegs() {
        return deleteSpreadIfExpiredLegs;
    }

    public void setDeleteSpreadIfExpiredLegs(boolean deleteSpreadIfExpiredLegs) {
        this.deleteSpreadIfExpiredLegs = deleteSpreadIfExpiredLegs;
    }

    public boolean isShowStrategyTemplates() {
        return showStrategyTemplates;
    }

    public void setShowStrategyTemplates(boolean showStrategyTemplates) {
        this.showStrategyTemplates = showStrategyTemplates;
    }


    /**
     * Resets first, so null settings or missing keys yield defaults. Reads the font and three
     * flags, while showStrategyTemplates and openLinked are not read and stay at their defaults.
     */
    public void loadLayout(String inName, SettingsData settings) {
        resetDefaults();

        if (settings == null) {
            return;
        }

        final String name = inName + USER_SPREAD_PREFS_PREFIX_LID;

        // A missing font comes back null, and setViewFont turns it into the theme font.
        Font font = settings.getFont(name + VIEW_FONT_LID, null);
        boolean displayRoots = settings.getBoolean(name + DISPLAY_AS_ROOTS_LID, DEFAULT_DISPLAY_AS_ROOTS);
        boolean hideComplete= settings.getBoolean(name + HIDE_COMPLETE_SPREADS_LID, DEFAULT_HIDE_COMPLETE_SPREADS);
        boolean deleteExpired = settings.getBoolean(name + DELETE_IF_EXPIRED_LEGS_LID, DEFAULT_DELETE_IF_EXPIRED_LEGS);

        setViewFont(font);
        setDisplayAsRoots(displayRoots);
        setHideCompleteSpreads(hideComplete);
        setDeleteSpreadIfExpiredLegs(deleteExpired);
    }


    /**
     * Writes the same four values that loadLayout reads, under the same keys, and writes nothing
     * when settings is null. getViewFont is used so that a font is always written.
     */
    public void saveLayout(String inName, SettingsData settings) {
        if (settings == null) {
            return;
        }

        final String name = inName + USER_SPREAD_PREFS_PREFIX_LID;

        settings.putFont(name + VIEW_FONT_LID, getViewFont());
        settings.putBoolean(name + DISPLAY_AS_ROOTS_LID, isDisplayAsRoots());
        settings.putBoolean(name + HIDE_COMPLETE_SPREADS_LID, isHideCompleteSpreads());
        settings.putBoolean(name + DELETE_IF_EXPIRED_LEGS_LID, isDeleteSpreadIfExpiredLegs());
    }

}

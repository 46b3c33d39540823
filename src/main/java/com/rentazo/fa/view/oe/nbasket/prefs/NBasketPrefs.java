package com.rentazo.fa.view.oe.nbasket.prefs;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Font;

/**
 * Basket window preferences: the view font, and the default for closing the basket after send.
 * Clone is shallow, so a copy shares the same Font instance.
 */
public class NBasketPrefs implements Cloneable {
    private static final String NBASKET_PREFIX_LID = ".nbasketPrefs.";
    private static final String VIEW_FONT_LID = "viewFont.";
    private static final String CLOSE_BASKET_ON_SEND_LID = "closeBasketOnSend";

    public static final boolean DEFAULT_CLOSE_BASKET_ON_SEND = false;

    private Font viewFont = null;
    private boolean closeBasketOnSend = false;

    public NBasketPrefs() {
        resetDefaults();
    }

    public Object clone() throws CloneNotSupportedException {
        NBasketPrefs copy = (NBasketPrefs) super.clone();
        return copy;
    }

    /**
     * setViewFont(null) stores the current theme font, so after a reset viewFont holds that font
     * rather than null.
     */
    public void resetDefaults() {
        setViewFont(null);
        closeBasketOnSend = DEFAULT_CLOSE_BASKET_ON_SEND;
    }

    // The view font, falling back to the theme font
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
        viewFont = font;
    }

    /**
     * Should the basket be closed on send or not
     */
    public boolean isCloseBasketOnSend() {
        return closeBasketOnSend;
    }

    public void setCloseBasketOnSend(boolean closeBasketOnSend) {
        this.closeBasketOnSend = closeBasketOnSend;
    }

    /**
     * Load the preferences from a settings data object
     * 
     * @param prefix the prefix for the preference settings
     * @param settings the settings data to use to load
     */
    public void loadFrom(String prefix, SettingsData settings) {
        resetDefaults(); // make sure we get back to default values if things fail
        if (settings == null) {
            return;
        }
        // Keys are prefix + ".nbasketPrefs." + name. For example, prefix "b1" gives
        // "b1.nbasketPrefs.closeBasketOnSend".
        String name = prefix + NBASKET_PREFIX_LID;
        // A missing font reads as null, which setViewFont turns into the theme font.
        Font font = settings.getFont(name + VIEW_FONT_LID, null);
        boolean closeBasketOnSend = settings.getBoolean(name + CLOSE_BASKET_ON_SEND_LID,
                DEFAULT_CLOSE_BASKET_ON_SEND);

        setViewFont(font);
        setCloseBasketOnSend(closeBasketOnSend);
    }

    /**
     * Save the preferences to a settings data object.
     * 
     * @param prefix the prefix for the preference settings
     * @param settings SettingsData to save to.
     */
    public void saveTo(String prefix, SettingsData settings) {
        if (settings == null) {
            return;
        }
        String name = prefix + NBASKET_PREFIX_LID;
        // getViewFont falls back to the theme font, so the theme font can be written as if it were
        // an explicit choice.
        Font font = getViewFont();
        
        settings.putFont(name + VIEW_FONT_LID, font);
        settings.putBoolean(name + CLOSE_BASKET_ON_SEND_LID, isCloseBasketOnSend());
    }
}

/*
 * Keeps the alert window's options in one shared object and moves them to and from a single named
 * entry of the master user's settings. reloadThemeSettings copies stored values over the fields,
 * falling back to each field's current value. saveOptions writes the values back, creating the
 * entry on its first save. Both do nothing when there is no master user or no settings collection
 * of the type.
 */
package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.awt.Font;

/**
 * The user's options of the alert window: its table font and color scheme, and the last price
 * field the basic high and low alerts watch ("Symbol.Last" or "Symbol.LastPlus"). They are kept as
 * one setting of the alert settings (type 28).
 */
public final class AlertOptions
{
    private static final int SETTINGS_TYPE = 28;
    private static final String SETTINGS_NAME = "AlertOptions";
    private static final String FONT_LID = "alertOptions.viewFont";
    private static final String COLOR_SCHEME_LID = "alertOptions.colorScheme";
    private static final String LAST_HIGH_LID = "alertOptions.lastForBasicHigh";
    private static final String LAST_LOW_LID = "alertOptions.lastForBasicLow";

    public static final String DEFAULT_LAST = "Symbol.Last";

    private static final AlertOptions INSTANCE = new AlertOptions();

    /**
     * This font is the default until reloadThemeSettings finds a stored one.
     */
    private Font alertViewFont = new Font(Font.DIALOG, Font.PLAIN, 12);
    /**
     * Starts as null, and saveOptions skips writing it while it is null, so an earlier stored
     * scheme stays.
     */
    private String colorSchemeName;
    private String lastForBasicHigh = DEFAULT_LAST;
    private String lastForBasicLow = DEFAULT_LAST;

    private AlertOptions()
    {
    }

    public static AlertOptions instance()
    {
        return INSTANCE;
    }

    public Font getAlertViewFont()
    {
        return alertViewFont;
    }

    public void setAlertViewFont(Font alertViewFont)
    {
        this.alertViewFont = alertViewFont;
    }

    public String getColorSchemeName()
    {
        return colorSchemeName;
    }

    public void setColorSchemeName(String colorSchemeName)
    {
        this.colorSchemeName = colorSchemeName;
    }

    public String getLastForBasicHigh()
    {
        return lastForBasicHigh;
    }

    public void setLastForBasicHigh(String lastForBasicHigh)
    {
        // A null argument becomes DEFAULT_LAST, so the field, which also starts at DEFAULT_LAST,
        // is never null.
        this.lastForBasicHigh = lastForBasicHigh == null ? DEFAULT_LAST : lastForBasicHigh;
    }

    public String getLastForBasicLow()
    {
        return lastForBasicLow;
    }

    public void setLastForBasicLow(String lastForBasicLow)
    {
        this.lastForBasicLow = lastForBasicLow == null ? DEFAULT_LAST : lastForBasicLow;
    }

    /**
     * Reads the options again from the user's settings; missing ones keep their value.
     */
    public void reloadThemeSettings()
    {
        SettingsData settings = getSettings(false);
        if (settings == null)
        {
            return;
        }
        // Each lookup passes the current value as the default, so a key that is missing leaves its
        // field unchanged.
        alertViewFont = settings.getFont(FONT_LID, alertViewFont, false);
        colorSchemeName = settings.get(COLOR_SCHEME_LID, colorSchemeName);
        // Going through the setter means a null result falls back to "Symbol.Last" instead of
        // being stored as null.
        setLastForBasicHigh(settings.get(LAST_HIGH_LID, lastForBasicHigh));
        setLastForBasicLow(settings.get(LAST_LOW_LID, lastForBasicLow));
    }

    /**
     * Stores the options in the user's settings.
     */
    public void saveOptions()
    {
        SettingsData settings = getSettings(true);
        if (settings == null)
        {
            return;
        }
        // A null font is not written, so the font already stored stays in place.
        if (alertViewFont != null)
        {
            settings.putFont(FONT_LID, alertViewFont);
        }
        if (colorSchemeName != null)
        {
            settings.put(COLOR_SCHEME_LID, colorSchemeName);
        }
        settings.put(LAST_HIGH_LID, lastForBasicHigh);
        settings.put(LAST_LOW_LID, lastForBasicLow);
        // This works because getSettings attaches the master user to the entry, whether it was
        // created or found, before returning it.
        settings.getUserData().saveSetting(settings);
    }

    private static SettingsData getSettings(boolean create)
    {
        DataSource masterUser = UserData.getMasterUser();
        SettingsCollection collection = masterUser == null ? null : masterUser.getSettingsCollection(SETTINGS_TYPE);
        if (collection == null)
        {
            return null;
        }
        SettingsData settings = collection.get(SETTINGS_NAME);
        // Only saving creates the entry; reloading passes false, so reading never adds an empty
        // entry to the collection.
        if (settings == null && create)
        {
            settings = SettingsData.createSettings(SETTINGS_TYPE, SETTINGS_NAME, true);
            settings.setUserData(masterUser);
            collection.add(settings);
        }
        else if (settings != null && settings.getUserData() == null)
        {
            // An entry found without user data gets the master user, so saveOptions can save
            // through it.
            settings.setUserData(masterUser);
        }
        return settings;
    }
}

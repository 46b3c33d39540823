/*
 * Holds a ticket style and a ticket key for each pairing of TM or TP with stock or options, and
 * reads and writes them in SettingsData under fixed key names. A style is legacy or custom, the
 * setters turn any other text into legacy, and a missing ticket key is null. One static instance
 * is the application-wide copy. getGlobalPrefs loads it lazily from the master user's settings and
 * returns clones, while setGlobalPrefs copies a caller's values into it and saves them. Edits to a
 * clone therefore become global only when that clone is passed to setGlobalPrefs.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

/**
 * target custom ticket preferences for TM and TP
 */
public class TargetCustomTicketPrefs implements Cloneable
{
    //---------------------------------------------------
    // Constants
    //---------------------------------------------------

    private static final String PREF_SETTINGS = "TargetCustomTicketPreferences";
    /**
     * Style values stored in settings; the setters here and the target tickets view compare
     * against them ignoring case.
     */
    public static final String LEGACY_TICKET_STYLE = "legacy";
    public static final String CUSTOM_TICKET_STYLE = "custom";

    // old keys
    private static final String TARGET_TICKET_STYLE = "targetCustomTicket.ticketStyle";
    private static final String TARGET_CUSTOM_TICKET_KEY = "targetCustomTicket.customTicketKey";

    // TM settings

    private static final String TM_STOCK_TARGET_TICKET_TYPE = "tm.stock.targetCustomTicket.ticketStyle";
    /**
     * These settings keys give one style entry and one key entry for each of TM and TP crossed
     * with stock and options; loadFrom and saveTo use all eight.
     */
    private static final String TM_STOCK_TARGET_TICKET_KEY = "tm.stock.targetCustomTicket.customTicketKey";
    private static final String TM_OPTIONS_TARGET_TICKET_TYPE = "tm.options.targetCustomTicket.ticketStyle";
    private static final String TM_OPTIONS_TARGET_TICKET_KEY = "tm.options.targetCustomTicket.customTicketKey";

    // TP settings
    private static final String TP_STOCK_TARGET_TICKET_TYPE = "tp.stock.targetCustomTicket.ticketStyle";
    private static final String TP_STOCK_TARGET_TICKET_KEY = "tp.stock.targetCustomTicket.customTicketKey";
    private static final String TP_OPTIONS_TARGET_TICKET_TYPE = "tp.options.targetCustomTicket.ticketStyle";
    private static final String TP_OPTIONS_TARGET_TICKET_KEY = "tp.options.targetCustomTicket.customTicketKey";

    //---------------------------------------------------
    // Instance fields
    //---------------------------------------------------

    // TM
    private String stockTicketStyleTM;
    private String stockTicketKeyTM;
    private String optionsTicketStyleTM;
    private String optionsTicketKeyTM;

    // TP
    private String stockTicketStyleTP;
    private String stockTicketKeyTP;
    private String optionsTicketStyleTP;
    private String optionsTicketKeyTP;

    //---------------------------------------------------
    // Constructor
    //---------------------------------------------------

    private TargetCustomTicketPrefs()
    {
        // TM
        stockTicketStyleTM = LEGACY_TICKET_STYLE;
        // The constructor is private, so instances come only from the static global instance and
        // its clones.
        stockTicketKeyTM = null;
        optionsTicketStyleTM = LEGACY_TICKET_STYLE;
        optionsTicketKeyTM = null;

        // TP
        stockTicketStyleTP = LEGACY_TICKET_STYLE;
        stockTicketKeyTP = null;
        optionsTicketStyleTP = LEGACY_TICKET_STYLE;
        optionsTicketKeyTP = null;
    }

    public void resetDefaults()
    {
        // TM
        stockTicketStyleTM = LEGACY_TICKET_STYLE;
        // loadFrom(SettingsData) calls this first, so a null settings object leaves every style
        // legacy and every key null.
        stockTicketKeyTM = null;
        optionsTicketStyleTM = LEGACY_TICKET_STYLE;
        optionsTicketKeyTM = null;

        // TP
        stockTicketStyleTP = LEGACY_TICKET_STYLE;
        stockTicketKeyTP = null;
        optionsTicketStyleTP = LEGACY_TICKET_STYLE;
        optionsTicketKeyTP = null;
    }

    //---------------------------------------------------
    // Getters and setters
    //---------------------------------------------------

    // TM ---------------------------------------------------

    public String getStockTicketStyleTM()
    {
        // A null style reads as legacy, so this getter never returns null.
        if (stockTicketStyleTM == null)
        {
            return LEGACY_TICKET_STYLE;
        }
        return stockTicketStyleTM;
    }

    public void setStockTicketStyleTM(String stockTicketStyle)
    {
        // Any value other than custom, ignoring case, is stored as legacy: CUSTOM becomes custom,
        // while null or unknown text such as custom2 becomes legacy.
        stockTicketStyleTM = LEGACY_TICKET_STYLE;
        if (CUSTOM_TICKET_STYLE.equalsIgnoreCase(stockTicketStyle))
        {
            stockTicketStyleTM = CUSTOM_TICKET_STYLE;
        }
    }

    public String getStockTicketKeyTM()
    {
        return stockTicketKeyTM;
    }

    public void setStockTicketKeyTM(String stockTicketKey)
    {
        // The key is stored as given, including null or empty, and nothing ties it to the style.
        stockTicketKeyTM = stockTicketKey;
    }

    public String getOptionsTicketStyleTM()
    {
        if (optionsTicketStyleTM == null)
        {
            return LEGACY_TICKET_STYLE;
        }
        return optionsTicketStyleTM;
    }

    public void setOptionsTicketStyleTM(String optionsTicketStyle)
    {
        optionsTicketStyleTM = LEGACY_TICKET_STYLE;
        if (CUSTOM_TICKET_STYLE.equalsIgnoreCase(optionsTicketStyle))
        {
            optionsTicketStyleTM = CUSTOM_TICKET_STYLE;
        }
    }

    public String getOptionsTicketKeyTM()
    {
        return optionsTicketKeyTM;
    }

    public void setOptionsTicketKeyTM(String optionsTicketKey)
    {
        optionsTicketKeyTM = optionsTicketKey;
    }

    // TP ---------------------------------------------------

    public String getStockTicketStyleTP()
    {
        if (stockTicketStyleTP == null)
        {
            return LEGACY_TICKET_STYLE;
        }
        return stockTicketStyleTP;
    }

    public void setStockTicketStyleTP(String stockTicketStyle)
    {
        stockTicketStyleTP = LEGACY_TICKET_STYLE;
        if (CUSTOM_TICKET_STYLE.equalsIgnoreCase(stockTicketStyle))
        {
            stockTicketStyleTP = CUSTOM_TICKET_STYLE;
        }
    }

    public String getStockTicketKeyTP()
    {
        return stockTicketKeyTP;
    }

    public void setStockTicketKeyTP(String stockTicketKey)
    {
        stockTicketKeyTP = stockTicketKey;
    }

    public String getOptionsTicketStyleTP()
    {
        if (optionsTicketStyleTP == null)
        {
            return LEGACY_TICKET_STYLE;
        }
        return optionsTicketStyleTP;
    }

    public void setOptionsTicketStyleTP(String optionsTicketStyle)
    {
        optionsTicketStyleTP = LEGACY_TICKET_STYLE;
        if (CUSTOM_TICKET_STYLE.equalsIgnoreCase(optionsTicketStyle))
        {
            optionsTicketStyleTP = CUSTOM_TICKET_STYLE;
        }
    }

    public String getOptionsTicketKeyTP()
    {
        return optionsTicketKeyTP;
    }

    public void setOptionsTicketKeyTP(String optionsTicketKey)
    {
        optionsTicketKeyTP = optionsTicketKey;
    }

    //---------------------------------------------------
    // Load/Save
    //---------------------------------------------------

    public void loadFrom(SettingsData inSettings)
    {
        resetDefaults();
        if (inSettings != null)
        {
            // TM
            stockTicketStyleTM = inSettings.get(TM_STOCK_TARGET_TICKET_TYPE, LEGACY_TICKET_STYLE);
            stockTicketKeyTM = inSettings.get(TM_STOCK_TARGET_TICKET_KEY, null);
            optionsTicketStyleTM = inSettings.get(TM_OPTIONS_TARGET_TICKET_TYPE, LEGACY_TICKET_STYLE);
            optionsTicketKeyTM = inSettings.get(TM_OPTIONS_TARGET_TICKET_KEY, null);

            // TP
            stockTicketStyleTP = inSettings.get(TP_STOCK_TARGET_TICKET_TYPE, LEGACY_TICKET_STYLE);
            stockTicketKeyTP = inSettings.get(TP_STOCK_TARGET_TICKET_KEY, null);
            optionsTicketStyleTP = inSettings.get(TP_OPTIONS_TARGET_TICKET_TYPE, LEGACY_TICKET_STYLE);
            optionsTicketKeyTP = inSettings.get(TP_OPTIONS_TARGET_TICKET_KEY, null);
        }
    }

    public void loadFrom(TargetCustomTicketPrefs inPrefs)
    {
        // Copying goes through the getters, so a null style arrives as legacy. A null source
        // leaves this object unchanged, unlike loadFrom(SettingsData), which resets first.
        if (inPrefs != null)
        {
            // TM
            stockTicketStyleTM = inPrefs.getStockTicketStyleTM();
            stockTicketKeyTM = inPrefs.getStockTicketKeyTM();
            optionsTicketStyleTM = inPrefs.getOptionsTicketStyleTM();
            optionsTicketKeyTM = inPrefs.getOptionsTicketKeyTM();

            // TP
            stockTicketStyleTP = inPrefs.getStockTicketStyleTP();
            stockTicketKeyTP = inPrefs.getStockTicketKeyTP();
            optionsTicketStyleTP = inPrefs.getOptionsTicketStyleTP();
            optionsTicketKeyTP = inPrefs.getOptionsTicketKeyTP();
        }
    }

    public void saveTo(SettingsData inSettings)
    {
        if (inSettings != null)
        {
            // TM
            inSettings.put(TM_STOCK_TARGET_TICKET_TYPE, stockTicketStyleTM);
            // Styles are always written, but a null key is skipped, so a key entry already present
            // in inSettings stays as it was.
            if (stockTicketKeyTM != null)
            {
                inSettings.put(TM_STOCK_TARGET_TICKET_KEY, stockTicketKeyTM);
            }
            inSettings.put(TM_OPTIONS_TARGET_TICKET_TYPE, optionsTicketStyleTM);
            if (optionsTicketKeyTM != null)
            {
                inSettings.put(TM_OPTIONS_TARGET_TICKET_KEY, optionsTicketKeyTM);
            }

            // TP
            inSettings.put(TP_STOCK_TARGET_TICKET_TYPE, stockTicketStyleTP);
            if (stockTicketKeyTP != null)
            {
                inSettings.put(TP_STOCK_TARGET_TICKET_KEY, stockTicketKeyTP);
            }
            inSettings.put(TP_OPTIONS_TARGET_TICKET_TYPE, optionsTicketStyleTP);
            if (optionsTicketKeyTP != null)
            {
                inSettings.put(TP_OPTIONS_TARGET_TICKET_KEY, optionsTicketKeyTP);
            }
        }
    }

    //---------------------------------------------------
    // Clone support
    //---------------------------------------------------

    public TargetCustomTicketPrefs cloneCopy()
    {
        // Object.clone copies field by field; the fields are Strings and a boolean, so the copy
        // can be edited without affecting the original.
        return (TargetCustomTicketPrefs) clone();
    }

    public Object clone()
    {
        Object copy = null;
        try
        {
            // The class implements Cloneable, so super.clone does not throw here and copy is not
            // left null.
            copy = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return copy;
    }

    //---------------------------------------------------
    // Global prefs for the app
    //---------------------------------------------------

    private static final TargetCustomTicketPrefs globalPrefs = new TargetCustomTicketPrefs();
    /**
     * This flag is only consulted on globalPrefs: it stays false until the first load from
     * settings or the first setGlobalPrefs, and clone copies it along.
     */
    private boolean globalPrefsInitialized = false;

    public static TargetCustomTicketPrefs getGlobalPrefs()
    {
        // Loading and cloning happen under the same lock as setGlobalPrefsInternal, so a caller
        // never gets a half-applied update, and later edits to the returned copy leave the global
        // state alone.
        synchronized (globalPrefs)
        {
            globalPrefs.checkInitDefault();
            return globalPrefs.cloneCopy();
        }
    }

    public static void setGlobalPrefs(TargetCustomTicketPrefs inPrefs)
    {
        globalPrefs.setGlobalPrefsInternal(inPrefs);
    }

    private synchronized void setGlobalPrefsInternal(TargetCustomTicketPrefs inPrefs)
    {
        // Setting the flag after the save means a later getGlobalPrefs will not reload settings
        // over the values just set, even when this is the first access.
        loadFrom(inPrefs);
        saveGlobalPrefs();
        globalPrefsInitialized = true;
    }

    private synchronized void checkInitDefault()
    {
        if (!globalPrefsInitialized)
        {
            loadGlobalPrefs();
            globalPrefsInitialized = true;
        }
    }

    private static void loadGlobalPrefs()
    {
        SettingsData settings = null;
        // Reads settings collection 0 of the master user; if that collection is missing, settings
        // stays null and loadFrom leaves every field at its default.
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        if (settingsCollection != null)
        {
            settings = settingsCollection.get(PREF_SETTINGS);
        }
        globalPrefs.loadFrom(settings);
    }

    private static void saveGlobalPrefs()
    {
        // Creates a settings object named PREF_SETTINGS, fills it from globalPrefs, and stores it
        // through the master user's saveSetting.
        SettingsData settings = SettingsData.createSettings(0, PREF_SETTINGS, true);
        if ((settings != null) && (globalPrefs != null))
        {
            globalPrefs.saveTo(settings);
            UserData.getMasterUser().saveSetting(settings);
        }
    }
}

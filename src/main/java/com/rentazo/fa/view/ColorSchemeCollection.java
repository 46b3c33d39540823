/*
 * Keeps one shared set of color schemes: built-in ones, read from a resource bundle when the
 * single instance is created, and user-defined ones, read lazily from the master user's settings
 * on first request. Lookups by ID go through getColorScheme. It may swap in the look-and-feel's
 * scheme name or strip a "{Theme}" prefix, then sends IDs starting with "User" to the custom map
 * and all others to the built-in map. When theme colors are wanted, it wraps the result in an
 * LAFColorScheme. Creating or deleting a custom scheme updates the map and the user's stored
 * settings, then rebuilds the sorted array that callers read.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.laf.LAFColorScheme;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ColorSchemeCollection
{
    public static final String DEFAULT_COLORSCHEME = "Black";

    /**
     * Declared before masterList, so it is already set when the constructor runs;
     * readDefaultColorSchemes assigns it again with the same arguments.
     */
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ColorSchemesBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Created eagerly when the class loads, so the built-in schemes are read before any caller can
     * reach getMasterList.
     */
    private static ColorSchemeCollection masterList = new ColorSchemeCollection();
    /**
     * Sorted with Util.sortArray and rebuilt from its map; stays empty, not null, when the bundle
     * lists no schemes.
     */
    protected ColorScheme[] defaultColorSchemesArray;
    /**
     * Null until a getCustomColorSchemesArray call finds a master user, and it stays null while
     * there is none.
     */
    protected ColorScheme[] customColorSchemesArray;
    /**
     * Both maps are keyed by scheme title; customColorSchemes also serves as the lock for
     * reloading and looking up custom schemes.
     */
    protected Map<String, ColorScheme> defaultColorSchemes = new Hashtable<String, ColorScheme>();
    protected Map<String, ColorScheme> customColorSchemes = new Hashtable<String, ColorScheme>();
    /**
     * Starts as the first built-in scheme listed in the bundle, as set by readDefaultColorSchemes.
     */
    protected ColorScheme currentColorScheme;

    private ColorSchemeCollection()
    {
        readDefaultColorSchemes();
    }

    public static ColorSchemeCollection getMasterList()
    {
        return (masterList);
    }

    /**
     * Falls back to the "Black" built-in only when asked, and that lookup still returns null if no
     * built-in scheme has that title.
     */
    public ColorScheme getThemeColorScheme(boolean getDefaultIfNotFound)
    {
        ColorScheme scheme = LAFSettings.getColorScheme();
        if (scheme == null && getDefaultIfNotFound)
        {
            scheme = getColorScheme(DEFAULT_COLORSCHEME, false);
        }
        return (scheme);
    }

    public void setCurrentColorScheme(ColorScheme newCS)
    {
        currentColorScheme = newCS;
    }

    public ColorScheme getCurrentColorScheme()
    {
        return (currentColorScheme);
    }

    public ColorScheme getDefaultColorScheme()
    {
        return (getColorScheme(DEFAULT_COLORSCHEME, false));
    }

    /**
     * This form always applies the theme settings, so the returned scheme may differ from the ID
     * passed in.
     */
    public ColorScheme getColorScheme(String colorSchemeID)
    {
        return (getColorScheme(colorSchemeID, true));
    }

    /**
     * Example with theme checking off: "{Theme}Black" becomes "Black", is found among the built-in
     * schemes and is wrapped in an LAFColorScheme; an ID such as "User1" forces the lazy custom
     * read and is looked up there. A null or unknown ID yields null.
     */
    public ColorScheme getColorScheme(String colorSchemeID, boolean checkUseThemeSettings)
    {
        boolean needLAFColorScheme = false;
        boolean forceUseThemeSettings = false;

        if (checkUseThemeSettings)
        {
            // With always-use-theme-colors on, the ID passed in is ignored and the look-and-feel's
            // scheme name is looked up instead.
            forceUseThemeSettings = LAFSettings.isAlwaysUseThemeColors();
            if (forceUseThemeSettings)
            {
                colorSchemeID = LAFSettings.getColorSchemeName();
                needLAFColorScheme = true;
            }
            else if (colorSchemeID != null)
            {
                // With theme checking on, a "{Theme}" prefix swaps in the look-and-feel's scheme
                // name; only with checking off is the text after the prefix kept.
                if (colorSchemeID.startsWith("{Theme}"))
                {
                    colorSchemeID = LAFSettings.getColorSchemeName();
                    needLAFColorScheme = true;
                }
            }
        }

        // This also runs on a substituted name, so a look-and-feel name that itself starts with
        // "{Theme}" has the prefix stripped.
        if (colorSchemeID != null)
        {
            if (colorSchemeID.startsWith("{Theme}"))
            {
                colorSchemeID = colorSchemeID.substring("{Theme}".length());
                needLAFColorScheme = true;
            }
        }

        ColorScheme returnColorScheme = null;
        if (colorSchemeID != null)
        {
            if (colorSchemeID.startsWith("User"))
            {
                // The lock covers both the lazy read, which clears and refills the map, and the
                // lookup, so the lookup never sees a half-filled map.
                synchronized (customColorSchemes)
                {
                    getCustomColorSchemesArray();
                    returnColorScheme = customColorSchemes.get(colorSchemeID);
                }
            }
            else
            {
                returnColorScheme = defaultColorSchemes.get(colorSchemeID);
            }
        }

        // Wraps at most once; a scheme that is already an LAFColorScheme is returned unchanged.
        if (returnColorScheme != null && needLAFColorScheme && !(returnColorScheme instanceof LAFColorScheme))
        {
            returnColorScheme = new LAFColorScheme(returnColorScheme);
        }

        return (returnColorScheme);
    }

    public ColorScheme[] getDefaultColorSchemesArray()
    {
        return (defaultColorSchemesArray);
    }

    /**
     * Loads from the user settings only on the first call that finds a master user; callers must
     * allow a null result when there is none.
     */
    public ColorScheme[] getCustomColorSchemesArray()
    {
        if (customColorSchemesArray == null)
        {
            readCustomColorSchemes();
        }
        return (customColorSchemesArray);
    }

    /**
     * Builds the setting to delete before removing the scheme by title, then re-sorts the array
     * and deletes the stored setting if a master user exists.
     */
    public void deleteCustomColorScheme(ColorScheme inColorScheme)
    {
        SettingsData colorSchemeSetting = inColorScheme.createSettingsData();
        customColorSchemes.remove(inColorScheme.getTitle());
        customColorSchemesArray = createSortedArray(customColorSchemes);

        DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {
            userData.deleteSetting(colorSchemeSetting);
        }
    }

    /**
     * The put after the save replaces any scheme with the same title, so saving an edited scheme
     * overwrites the entry rather than adding a second one.
     */
    public void createCustomColorScheme(ColorScheme inColorScheme)
    {
        SettingsData colorSchemeSetting = inColorScheme.createSettingsData();
        DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {
            userData.saveSetting(colorSchemeSetting);
        }
        // Called for its lazy read, so saved schemes not yet loaded are kept in the rebuilt array.
        getCustomColorSchemesArray();
        customColorSchemes.put(inColorScheme.getTitle(), inColorScheme);
        customColorSchemesArray = createSortedArray(customColorSchemes);
    }

    private void readCustomColorSchemes()
    {
        SettingsData settingsData;
        ColorScheme newCS;

        synchronized (customColorSchemes)
        {
            // Clearing makes a reload replace the map's contents rather than merge them; if two
            // stored settings share a title, the later one wins.
            customColorSchemes.clear();

            DataSource userData = UserData.getMasterUser();
            if (userData != null)
            {
                // 6 is the settings type of color schemes
                SettingsCollection settingsList = userData.getSettingsCollection(6);
                Enumeration<SettingsData> enumeration = settingsList.elements();
                while (enumeration.hasMoreElements())
                {
                    settingsData = enumeration.nextElement();
                    newCS = new ColorScheme(settingsData);
                    customColorSchemes.put(newCS.getTitle(), newCS);
                }
                // Rebuilt only when a master user exists; otherwise the array keeps its previous
                // value.
                customColorSchemesArray = createSortedArray(customColorSchemes);
            }
        }
    }

    private void readDefaultColorSchemes()
    {
        resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ColorSchemesBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
        // "ColorSchemes" is tokenized into root keys; for a root R, the map key comes from the
        // resource "RTitle" and the scheme is built from R itself.
        String allColorSchemes = resourceHandler.getResourceString("ColorSchemes");
        if (allColorSchemes != null)
        {
            String title, defaultColorScheme = null;
            String[] colorSchemeRootStrings = ResourceHandler.tokenize(allColorSchemes);
            for (int i = 0; i < colorSchemeRootStrings.length; i++)
            {
                title = resourceHandler.getResourceString(colorSchemeRootStrings[i] + "Title");
                // The first title in the list becomes the current scheme.
                if (defaultColorScheme == null)
                {
                    defaultColorScheme = title;
                }
                if (DEFAULT_COLORSCHEME == null)
                {
                    defaultColorScheme = title;
                }
                ColorScheme newCS = new ColorScheme(colorSchemeRootStrings[i]);
                defaultColorSchemes.put(title, newCS);
            }
            // Theme checking is off here, so the plain stored scheme becomes current instead of
            // the look-and-feel's choice.
            setCurrentColorScheme(getColorScheme(defaultColorScheme, false));
        }
        // Also runs when the bundle has no list, which gives an empty array rather than null.
        defaultColorSchemesArray = createSortedArray(defaultColorSchemes);
    }

    /**
     * Copies the map's values and sorts them, so the map's iteration order has no effect; an empty
     * map gives an empty array.
     */
    private ColorScheme[] createSortedArray(Map<String, ColorScheme> inHashtable)
    {
        ColorScheme[] returnArray = new ColorScheme[inHashtable.size()];
        Iterator<ColorScheme> iterator = inHashtable.values().iterator();
        int i = 0;
        while (iterator.hasNext())
        {
            returnArray[i] = iterator.next();
            i++;
        }
        Util.sortArray(returnArray);
        return (returnArray);
    }
}

package com.rentazo.fa.data.colorpacks;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.futureContract.FutureContractsCollection;

import java.awt.Color;

/**
 * Colors of the Color Packs. A futures contract gets its pack number from FutureContractsCollection;
 * pack n is drawn with the "Color" + n + 'B' background and "Color" + n + 'F' foreground of the
 * master user's COLOR_PACK_SETTINGS, or with the pack's default background and black. The ten packs
 * of the theme editor repeat for higher pack numbers: pack 11 is drawn as pack 1.
 */
public final class ColorPackUtil
{
    private static final int NUMBER_OF_PACKS = 10;

    /**
     * Default backgrounds of packs 1 to 10, light enough for black text.
     */
    private static final Color[] DEFAULT_COLORS = {
            new Color(255, 255, 153),
            new Color(153, 204, 255),
            new Color(204, 255, 153),
            new Color(255, 204, 153),
            new Color(204, 153, 255),
            new Color(153, 255, 204),
            new Color(255, 153, 204),
            new Color(204, 204, 204),
            new Color(255, 230, 204),
            new Color(204, 230, 255) };

    private ColorPackUtil()
    {
    }

    /**
     * @param pack pack number, 1 to 10
     * @return the default background of the pack; packs outside 1 to 10 repeat them
     */
    public static Color getDefaultColor(int pack)
    {
        return DEFAULT_COLORS[packIndex(pack)];
    }

    /**
     * @return the background of the symbol's color pack, or null when the symbol has none
     */
    public static Color determineBackgroundColor(SymbolData sd)
    {
        int pack = getColorPackNumber(sd);
        if (pack <= 0)
        {
            return null;
        }
        Color defaultColor = getDefaultColor(pack);
        SettingsData settings = getSettings();
        return settings == null ? defaultColor : settings.getColor("Color" + settingsPack(pack) + 'B', defaultColor);
    }

    /**
     * @return the foreground of the symbol's color pack, or null when the symbol has none
     */
    public static Color determineForegroundColor(SymbolData sd)
    {
        int pack = getColorPackNumber(sd);
        if (pack <= 0)
        {
            return null;
        }
        SettingsData settings = getSettings();
        return settings == null ? Color.BLACK : settings.getColor("Color" + settingsPack(pack) + 'F', Color.BLACK);
    }

    /**
     * The expiry date the symbol's pack is based on, as the symbol shows it (attribute 50).
     *
     * @return the date text, or null when the symbol has no color pack or no expiry date
     */
    public static String getDate(SymbolData sd)
    {
        if (getColorPackNumber(sd) <= 0)
        {
            return null;
        }
        SymbolAttributeData expireDate = sd.getAttribute(50);
        if (expireDate == null)
        {
            return null;
        }
        Object value = expireDate.getValue();
        return (value == null || value.toString().isEmpty()) ? null : value.toString();
    }

    private static int getColorPackNumber(SymbolData sd)
    {
        return sd == null ? 0 : FutureContractsCollection.getInstance().getColorPackNumber(sd);
    }

    private static SettingsData getSettings()
    {
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        return settingsCollection == null ? null : settingsCollection.get("COLOR_PACK_SETTINGS");
    }

    private static int packIndex(int pack)
    {
        return Math.floorMod(pack - 1, NUMBER_OF_PACKS);
    }

    private static int settingsPack(int pack)
    {
        return packIndex(pack) + 1;
    }
}

/*
 * Keeps one DViewColor per color key in an EnumMap and passes template save and load calls on to
 * each stored color. createViewColors fills eight keys: background, alternate, foreground, OE, and
 * the PL foreground and background positive and negative colors. Template calls visit only the
 * colors already added, in the declaration order of the key enum.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;

import java.awt.Color;
import java.util.Collection;
import java.util.EnumMap;

/**
 * Manages a collection of custom view colors, with support for loading/saving to templates
 */
public class TMViewColors
{
    private EnumMap<DViewColor.ColorKey, DViewColor> colorMap = new EnumMap<DViewColor.ColorKey, DViewColor>(DViewColor.ColorKey.class);

    /**
     * creates a collection holding the given colors
     */
    public static TMViewColors createViewColors(Color bgColor,
                                                Color altColor,
                                                Color fgColor,
                                                Color oeColor,
                                                Color plFgPosColor,
                                                Color plFgNegColor,
                                                Color plBgPosColor,
                                                Color plBgNegColor)
    {
        TMViewColors viewColors;
        viewColors = new TMViewColors();

        viewColors.addColor(DViewColor.ColorKey.BG_KEY, bgColor);
        viewColors.addColor(DViewColor.ColorKey.ALT_KEY, altColor);
        viewColors.addColor(DViewColor.ColorKey.FG_KEY, fgColor);
        viewColors.addColor(DViewColor.ColorKey.OE_KEY, oeColor);
        viewColors.addColor(DViewColor.ColorKey.PL_FG_POS_KEY, plFgPosColor);
        viewColors.addColor(DViewColor.ColorKey.PL_FG_NEG_KEY, plFgNegColor);
        viewColors.addColor(DViewColor.ColorKey.PL_BG_POS_KEY, plBgPosColor);
        viewColors.addColor(DViewColor.ColorKey.PL_BG_NEG_KEY, plBgNegColor);

        return viewColors;
    }

    public void dispose()
    {
        // After clearing, getColor returns black for every key and the template calls do nothing
        // until colors are added again.
        colorMap.clear();
    }

    public void addColor(DViewColor.ColorKey colorKey, Color color)
    {
        // A second call with the same key replaces the earlier DViewColor.
        colorMap.put(colorKey, new DViewColor(colorKey, color));
    }

    public DViewColor getViewColor(DViewColor.ColorKey key)
    {
        return colorMap.get(key);
    }

    public Color getColor(DViewColor.ColorKey key)
    {
        // Falls back to black when no DViewColor exists for the key, whereas getViewColor returns
        // null in that case.
        Color color = Color.BLACK;
        DViewColor viewColor = colorMap.get(key);
        if (viewColor != null)
        {
            color = viewColor.getColor();
        }
        return color;
    }

    public void saveTemplate(String keyPrefix, TemplateBuilder templateLayout)
    {
        // Only keys present in the map are written, so a color never added here leaves no entry in
        // the template.
        Collection<DViewColor> dColors = colorMap.values();
        for (DViewColor dColor: dColors)
        {
            dColor.saveTemplate(keyPrefix,templateLayout);
        }
    }

    /**
     * loads every view color from the template
     * @param basketType passed on to each view color
     * @param keyPrefix
     * @param templateLayout
     */
    public void loadTemplate(BasketType basketType, String keyPrefix, TemplateLayout templateLayout)
    {
        // A load can only update colors that were added beforehand, for example through
        // createViewColors; keys missing from the map are not read from the template.
        Collection<DViewColor> dColors = colorMap.values();
        for (DViewColor dColor: dColors)
        {
            dColor.loadTemplate(basketType,keyPrefix,templateLayout);
        }
    }
}

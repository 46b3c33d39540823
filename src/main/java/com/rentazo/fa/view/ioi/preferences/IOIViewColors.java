/*
 * Groups the four IOI colors for the view, each tagged with its ColorType, along with a flag for
 * whether order colors are used. The factory method is the only way to create an instance, and it
 * builds all four IOIColor objects, so getColor, saveLayout and loadLayout can rely on every field
 * being set. Saving and loading pass the same layoutName to every color and then handle the flag
 * under its own key.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.data.SettingsData;

import java.awt.Color;

public class IOIViewColors {
    /**
     * Suffix appended to the layout name for the use-order-colors flag.
     */
    public static final String USE_ORDER_COLORS_LID = "UseOrderColors";

    /**
     * True by default, and loadLayout falls back to true when the key is missing.
     */
    private boolean useOrderColors = true;
    private IOIColor fgOrderColor;
    private IOIColor fgCustomColor;
    private IOIColor bgCustomColor;
    private IOIColor sideCustomColor;


    /**
     * Wraps each plain Color in an IOIColor tagged with the matching ColorType.
     */
    public static IOIViewColors createViewColors(Color fgOrderColor,
                                                 Color fgCustomColor,
                                                 Color bgCustomColor,
                                                 Color sideCustomColor) {
        IOIColor fgOrder = new IOIColor(IOIColor.ColorType.FG_ORDER, fgOrderColor);
        IOIColor fgCustom = new IOIColor(IOIColor.ColorType.FG_CUSTOM, fgCustomColor);
        IOIColor bgCustom = new IOIColor(IOIColor.ColorType.BG_CUSTOM, bgCustomColor);
        IOIColor sideCustom = new IOIColor(IOIColor.ColorType.SIDE_CUSTOM, sideCustomColor);

        return new IOIViewColors(fgOrder, fgCustom, bgCustom, sideCustom);
    }


    /**
     * Private, so instances come only from createViewColors with all four colors present.
     */
    private IOIViewColors(IOIColor fgOrder,
                          IOIColor fgCustom,
                          IOIColor bgCustom,
                          IOIColor sideCustom) {
        fgOrderColor = fgOrder;
        fgCustomColor = fgCustom;
        bgCustomColor = bgCustom;
        sideCustomColor = sideCustom;
    }


    public void setUseOrderColors(boolean useOrderColors) {
        this.useOrderColors = useOrderColors;
    }


    public boolean getUseOrderColors() {
        return useOrderColors;
    }


    /**
     * Starts with the order foreground color so an unlisted type still gets a color; a null
     * colorType makes the switch throw NullPointerException.
     */
    public IOIColor getColor(IOIColor.ColorType colorType) {
        IOIColor color = fgOrderColor;

        switch (colorType) {
            case FG_ORDER:
                color = fgOrderColor;
                break;
            case FG_CUSTOM:
                color = fgCustomColor;
                break;
            case BG_CUSTOM:
                color = bgCustomColor;
                break;
            case SIDE_CUSTOM:
                color = sideCustomColor;
                break;
            default:
                break;
        }

        return color;
    }


    public void saveLayout(String layoutName,
                           SettingsData layout) {
        // Every color saves under the same layoutName prefix.
        fgOrderColor.saveLayout(layoutName, layout);
        fgCustomColor.saveLayout(layoutName, layout);
        bgCustomColor.saveLayout(layoutName, layout);
        sideCustomColor.saveLayout(layoutName, layout);

        layout.putBoolean(layoutName + USE_ORDER_COLORS_LID, useOrderColors);
    }


    public void loadLayout(String layoutName,
                           SettingsData layout) {
        // Loads into the existing IOIColor objects, so the instance must already have been created
        // by the factory.
        fgOrderColor.loadLayout(layoutName, layout);
        fgCustomColor.loadLayout(layoutName, layout);
        bgCustomColor.loadLayout(layoutName, layout);
        sideCustomColor.loadLayout(layoutName, layout);

        useOrderColors = layout.getBoolean(layoutName + USE_ORDER_COLORS_LID, true);
    }
}

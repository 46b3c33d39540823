package com.rentazo.fa.view.oe.consolidator.ui;

import java.awt.Color;

/**
 * Helpers for painting the notification things.
 */
public final class ThingUtil {

    private ThingUtil() {
    }

    /**
     * @param webColor a colour as six hex digits, red, green and blue, with or without a leading
     *                 "#", such as "FFFF1C"
     * @return the opaque colour
     * @throws NumberFormatException when the text is not a hex number
     */
    public static Color getWebColor(String webColor) {
        String hex = webColor.startsWith("#") ? webColor.substring(1) : webColor;
        return new Color(Integer.parseInt(hex, 16));
    }
}

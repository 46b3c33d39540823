package com.rentazo.fa.view;

import java.awt.Color;
import java.util.Locale;

/**
 * Colours written for HTML and CSS.
 */
public final class HTMLColorUtils {

    private HTMLColorUtils() {
    }

    /**
     * "#rrggbb" in lower case; a translucent colour gives "rgba(r,g,b,a)".
     */
    public static String getHTMLColorString(Color color) {
        if (color == null) {
            return "";
        }
        if (color.getAlpha() < 255) {
            return String.format(Locale.ROOT, "rgba(%d,%d,%d,%.3f)", color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 255.0);
        }
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}

package com.rentazo.util;

import java.awt.Color;

/**
 * Small color helpers.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /**
     * @return the color with the given alpha (0 to 255)
     */
    public static Color setAlpha(Color color, int alpha) {
        int a = Math.max(0, Math.min(255, alpha));
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), a);
    }

    /**
     * Blends c1 into c2 by the fraction (0 gives c1, 1 gives c2); alpha is blended too.
     */
    public static Color interpolate(Color c1, Color c2, float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return new Color(mix(c1.getRed(), c2.getRed(), f), mix(c1.getGreen(), c2.getGreen(), f),
                mix(c1.getBlue(), c2.getBlue(), f), mix(c1.getAlpha(), c2.getAlpha(), f));
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }

    /**
     * @return the color as "#rrggbb"
     */
    public static String toHexString(Color color) {
        return String.format("#%06x", color.getRGB() & 0xFFFFFF);
    }
}

package com.rentazo.util;

import java.awt.Color;

/**
 * Hands out distinct colors in turn, for telling nested panels apart (see PanelBorderDisplayer).
 */
public final class MyColorCollection {

    private static final Color[] COLORS = {Color.red, Color.blue, Color.green.darker(), Color.magenta,
            Color.orange, Color.cyan.darker(), Color.pink, Color.gray, Color.black, Color.yellow.darker()};
    private static int next = 0;

    private MyColorCollection() {
    }

    public static synchronized Color GetNextColor() {
        Color color = COLORS[next];
        next = (next + 1) % COLORS.length;
        return color;
    }
}

package com.rentazo.fa.view.future.spreads;

import java.awt.Color;

/**
 * Named colours used by the spread matrix and the message and alert overlays.
 */
public final class ColorCode {

    public static final Color BLACK = Color.BLACK;
    public static final Color AGGIE_BLUE = new Color(0x0F, 0x24, 0x39);
    public static final Color LIGHT_AGGIE_BLUE = new Color(0x5C, 0x7F, 0xA3);
    public static final Color DARK_KHAKI = new Color(0xBD, 0xB7, 0x6B);
    public static final Color DARK_GOLDENROD = new Color(0xB8, 0x86, 0x0B);

    private ColorCode() {
    }
}

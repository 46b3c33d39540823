package com.rentazo.javafx;

import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

/**
 * Turns the Swing side's colours and fonts into JavaFX ones and back, and writes JavaFX colours
 * as CSS values.
 */
public final class JavaFXUtil {

    private JavaFXUtil() {
    }

    /**
     * @return the colour as CSS: "#rrggbb" when opaque, else "rgba(r,g,b,opacity)"; Color.web
     *         reads either back
     */
    public static String colorToWeb(Color color) {
        if (color.getOpacity() >= 1.0) {
            return String.format("#%02x%02x%02x", channel(color.getRed()), channel(color.getGreen()), channel(color.getBlue()));
        }
        return colorToRBGA(color);
    }

    /**
     * @return the colour as "rgba(r,g,b,opacity)", red, green and blue from 0 to 255
     */
    public static String colorToRBGA(Color color) {
        return "rgba(" + channel(color.getRed()) + "," + channel(color.getGreen()) + "," + channel(color.getBlue()) + ","
                + color.getOpacity() + ")";
    }

    /**
     * @return the same colour and alpha in JavaFX; null for null
     */
    public static Color awtColorToFXColor(java.awt.Color color) {
        if (color == null) {
            return null;
        }
        return Color.rgb(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 255.0);
    }

    /**
     * @return the font of the same family, size, weight and posture in JavaFX; null for null
     */
    public static Font awtFontToFXFont(java.awt.Font font) {
        if (font == null) {
            return null;
        }
        return Font.font(font.getFamily(), font.isBold() ? FontWeight.BOLD : FontWeight.NORMAL,
                font.isItalic() ? FontPosture.ITALIC : FontPosture.REGULAR, font.getSize2D());
    }

    /**
     * @return the font of the same family, size and style in Swing; null for null
     */
    public static java.awt.Font fxFontToAWTFont(Font font) {
        if (font == null) {
            return null;
        }
        String style = font.getStyle().toLowerCase();
        int awtStyle = java.awt.Font.PLAIN;
        if (style.contains("bold")) {
            awtStyle |= java.awt.Font.BOLD;
        }
        if (style.contains("italic") || style.contains("oblique")) {
            awtStyle |= java.awt.Font.ITALIC;
        }
        return new java.awt.Font(font.getFamily(), awtStyle, (int) Math.round(font.getSize()));
    }

    private static int channel(double value) {
        return (int) Math.round(value * 255.0);
    }
}

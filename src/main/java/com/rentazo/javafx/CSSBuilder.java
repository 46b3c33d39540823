package com.rentazo.javafx;

import javafx.scene.paint.Color;

/**
 * Builds the inline JavaFX style of a chart node, one property at a time:
 * CSSBuilder.instance().stroke(color).strokeWidth(2).build() gives
 * "-fx-stroke: #ff0000; -fx-stroke-width: 2;".
 */
public final class CSSBuilder {

    private final StringBuilder css = new StringBuilder();

    private CSSBuilder() {
    }

    /**
     * @return a new, empty builder
     */
    public static CSSBuilder instance() {
        return new CSSBuilder();
    }

    public CSSBuilder stroke(Color color) {
        return property("-fx-stroke", JavaFXUtil.colorToWeb(color));
    }

    /**
     * The colour drawn at the given opacity (0.0 to 1.0), whatever its own opacity.
     */
    public CSSBuilder stroke(Color color, double opacity) {
        return stroke(withOpacity(color, opacity));
    }

    public CSSBuilder strokeWidth(double width) {
        return property("-fx-stroke-width", number(width));
    }

    public CSSBuilder strokeLineCap(LINECAP lineCap) {
        return property("-fx-stroke-line-cap", lineCap.toCSS());
    }

    /**
     * The lengths of the dashes and the gaps between them, in turn; an empty array draws a solid
     * line.
     */
    public CSSBuilder strokeDashArray(Integer[] dashArray) {
        if (dashArray == null || dashArray.length == 0) {
            return this;
        }
        StringBuilder lengths = new StringBuilder();
        for (Integer length : dashArray) {
            if (lengths.length() > 0) {
                lengths.append(' ');
            }
            lengths.append(length);
        }
        return property("-fx-stroke-dash-array", lengths.toString());
    }

    public CSSBuilder fill(Color color) {
        return property("-fx-fill", JavaFXUtil.colorToWeb(color));
    }

    /**
     * The colour filled at the given opacity (0.0 to 1.0), whatever its own opacity.
     */
    public CSSBuilder fill(Color color, double opacity) {
        return fill(withOpacity(color, opacity));
    }

    /**
     * The outline of a region, as an SVG path.
     */
    public CSSBuilder shape(String svgPath) {
        return property("-fx-shape", "\"" + svgPath + "\"");
    }

    public CSSBuilder backgroundColor(Color color) {
        return property("-fx-background-color", JavaFXUtil.colorToWeb(color));
    }

    /**
     * Style text of the caller's own, taken as it is ("-fx-fill: linear-gradient(...);").
     */
    public CSSBuilder custom(String style) {
        if (style != null && !style.isEmpty()) {
            css.append(style.trim());
            if (!style.trim().endsWith(";")) {
                css.append(';');
            }
            css.append(' ');
        }
        return this;
    }

    /**
     * @return the style, for Node.setStyle
     */
    public String build() {
        return css.toString().trim();
    }

    private CSSBuilder property(String name, String value) {
        css.append(name).append(": ").append(value).append("; ");
        return this;
    }

    private static Color withOpacity(Color color, double opacity) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.max(0.0, Math.min(1.0, opacity)));
    }

    private static String number(double value) {
        return (value == Math.rint(value)) ? Long.toString((long) value) : Double.toString(value);
    }
}

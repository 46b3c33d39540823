package com.rentazo.javafx;

/**
 * How the ends of a stroked line are drawn, as CSSBuilder writes it into -fx-stroke-line-cap.
 */
public enum LINECAP {
    /** the line stops square at its end point */
    BUTT("butt");

    private final String css;

    LINECAP(String css) {
        this.css = css;
    }

    /**
     * @return the value of -fx-stroke-line-cap
     */
    public String toCSS() {
        return css;
    }
}

/*
 * Holds one depth field's state: a fixed attribute type, a mutable price with its display text,
 * and display preferences (enabled flag, foreground and background colors) that are set together
 * and read back through plain getters.
 */
package com.rentazo.fa.view.depthtrade.mm;

public class DepthFieldInfo {
    private final SymbolAttributeType attrType;
    private double price;
    private String display;
    private boolean enabled;
    private java.awt.Color fg;
    private java.awt.Color bg;

    public DepthFieldInfo(SymbolAttributeType attrType) {
        this.attrType = attrType;
    }

    public SymbolAttributeType getAttrType() {
        return attrType;
    }

    /**
     * Resets only the price, to 0, and the display text, to null; the enabled flag and colors stay
     * as set.
     */
    public void clearPrice() {
        price = 0;
        display = null;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Takes the background color before the foreground, the reverse of the field order.
     */
    public void setFieldPrefs(boolean enable, java.awt.Color bg, java.awt.Color fg) {
        this.enabled = enable;
        this.bg = bg;
        this.fg = fg;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public java.awt.Color getFg() {
        return fg;
    }

    public java.awt.Color getBg() {
        return bg;
    }
}

/*
 * Draws a flat line of fixed thickness on each chosen edge and reports matching insets, so content
 * is pushed in only on the sides that carry a line.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A line of the given colour and thickness on the chosen edges only, so that table cells can draw
 * one outline around a group of columns.
 */
public class EdgeBorder extends AbstractBorder {

    protected final Color color;
    protected final int thickness;
    protected final boolean top;
    protected final boolean left;
    protected final boolean bottom;
    protected final boolean right;

    public EdgeBorder(Color color, int thickness, boolean top, boolean left, boolean bottom, boolean right) {
        this.color = color;
        this.thickness = thickness;
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * Subclasses can choose the colour per component here; this one returns the fixed colour.
     */
    protected Color getLineColor(Component c) {
        return color;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color old = g.getColor();
        g.setColor(getLineColor(c));
        // Each edge is a rectangle across the full width or height, so two chosen edges overlap in
        // their shared corner; the old colour is restored afterwards.
        if (top) {
            g.fillRect(x, y, width, thickness);
        }
        if (bottom) {
            g.fillRect(x, y + height - thickness, width, thickness);
        }
        if (left) {
            g.fillRect(x, y, thickness, height);
        }
        if (right) {
            g.fillRect(x + width - thickness, y, thickness, height);
        }
        g.setColor(old);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // The caller's Insets is filled in place with thickness or 0 per side: thickness 2 on top
        // and bottom gives 2, 0, 2, 0.
        insets.top = top ? thickness : 0;
        insets.left = left ? thickness : 0;
        insets.bottom = bottom ? thickness : 0;
        insets.right = right ? thickness : 0;
        return insets;
    }
}

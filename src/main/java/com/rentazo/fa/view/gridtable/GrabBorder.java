package com.rentazo.fa.view.gridtable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * Border of a grid table header cell: a raised edge on its right side that shows where the
 * column can be grabbed and resized.
 */
public class GrabBorder extends AbstractBorder {

    private static final int GRAB_WIDTH = 2;

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        int right = x + width - GRAB_WIDTH;
        g.setColor(UIManager.getColor("controlHighlight") != null ? UIManager.getColor("controlHighlight") : c.getBackground().brighter());
        g.drawLine(right, y, right, y + height - 1);
        g.setColor(UIManager.getColor("controlShadow") != null ? UIManager.getColor("controlShadow") : c.getBackground().darker());
        g.drawLine(right + 1, y, right + 1, y + height - 1);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, 0, GRAB_WIDTH);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(0, 0, 0, GRAB_WIDTH);
        return insets;
    }
}

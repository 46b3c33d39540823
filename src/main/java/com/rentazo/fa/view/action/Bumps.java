package com.rentazo.fa.view.action;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A textured area of small raised bumps, as on a drag handle: each bump is a point in the top
 * colour with its shadow one pixel below and to the right, on the back colour.
 */
public class Bumps implements Icon {

    private static final int SPACING = 4;

    private int width;
    private int height;
    private final Color topColor;
    private final Color shadowColor;
    private final Color backColor;

    public Bumps(int width, int height, Color topColor, Color shadowColor, Color backColor) {
        this.width = width;
        this.height = height;
        this.topColor = topColor;
        this.shadowColor = shadowColor;
        this.backColor = backColor;
    }

    /**
     * The size the bumps fill.
     */
    public void setBumpArea(Dimension area) {
        width = area.width;
        height = area.height;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (backColor != null) {
            g.setColor(backColor);
            g.fillRect(x, y, width, height);
        }
        for (int dy = 0; dy + 1 < height; dy += SPACING) {
            int offset = (dy / SPACING) % 2 == 0 ? 0 : SPACING / 2;
            for (int dx = offset; dx + 1 < width; dx += SPACING) {
                g.setColor(topColor);
                g.fillRect(x + dx, y + dy, 1, 1);
                g.setColor(shadowColor);
                g.fillRect(x + dx + 1, y + dy + 1, 1, 1);
            }
        }
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}

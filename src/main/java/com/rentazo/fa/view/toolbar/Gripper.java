package com.rentazo.fa.view.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Grip icon that tells a toolbar can be dragged: a column of raised dots, each a point in the top
 * colour with its shadow one pixel below and to the right, on the background colour (none when
 * null).
 */
public class Gripper implements Icon {

    private static final int SPACING = 3;

    private final int width;
    private final int height;
    private final Color topColor;
    private final Color shadowColor;
    private final Color backColor;

    public Gripper(int width, int height, Color topColor, Color shadowColor, Color backColor) {
        this.width = width;
        this.height = height;
        this.topColor = topColor;
        this.shadowColor = shadowColor;
        this.backColor = backColor;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (backColor != null) {
            g.setColor(backColor);
            g.fillRect(x, y, width, height);
        }
        for (int dy = 0; dy + 1 < height; dy += SPACING) {
            for (int dx = 0; dx + 1 < width; dx += SPACING) {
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

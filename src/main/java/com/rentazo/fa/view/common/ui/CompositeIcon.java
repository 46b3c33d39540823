/*
 * Combines two icons into one Icon. The size methods add the icons' sizes along the stacking
 * direction and take the larger across it, and paintIcon places each icon from those totals.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Two icons drawn as one: the first is placed on one side of the second (SwingConstants TOP,
 * BOTTOM, LEFT or RIGHT; BOTTOM by default), each centred across the other's direction.
 */
public class CompositeIcon implements Icon, SwingConstants {

    private final Icon icon1;
    private final Icon icon2;
    private final int position;

    public CompositeIcon(Icon icon1, Icon icon2) {
        this(icon1, icon2, BOTTOM);
    }

    public CompositeIcon(Icon icon1, Icon icon2, int position) {
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.position = position;
    }

    private boolean isVertical() {
        return position == TOP || position == BOTTOM;
    }

    @Override
    public int getIconWidth() {
        // Stacked (TOP or BOTTOM), the width is the wider icon; side by side, it is the sum. A
        // 16x16 and a 32x8 icon give 32 wide stacked or 48 side by side.
        return isVertical() ? Math.max(icon1.getIconWidth(), icon2.getIconWidth()) : icon1.getIconWidth() + icon2.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return isVertical() ? icon1.getIconHeight() + icon2.getIconHeight() : Math.max(icon1.getIconHeight(), icon2.getIconHeight());
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int w = getIconWidth();
        int h = getIconHeight();
        // Each icon is centred in the space the other leaves: at BOTTOM, 16x16 under 32x8 draws
        // icon2 at x, y and icon1 at x + 8, y + 8.
        switch (position) {
            case TOP:
                icon1.paintIcon(c, g, x + (w - icon1.getIconWidth()) / 2, y);
                icon2.paintIcon(c, g, x + (w - icon2.getIconWidth()) / 2, y + icon1.getIconHeight());
                break;
            case LEFT:
                icon1.paintIcon(c, g, x, y + (h - icon1.getIconHeight()) / 2);
                icon2.paintIcon(c, g, x + icon1.getIconWidth(), y + (h - icon2.getIconHeight()) / 2);
                break;
            // RIGHT draws icon2 on the left with icon1 after it; the default case draws icon2
            // above icon1, which is how BOTTOM is drawn.
            case RIGHT:
                icon2.paintIcon(c, g, x, y + (h - icon2.getIconHeight()) / 2);
                icon1.paintIcon(c, g, x + icon2.getIconWidth(), y + (h - icon1.getIconHeight()) / 2);
                break;
            default:
                icon2.paintIcon(c, g, x + (w - icon2.getIconWidth()) / 2, y);
                icon1.paintIcon(c, g, x + (w - icon1.getIconWidth()) / 2, y + icon2.getIconHeight());
                break;
        }
    }
}

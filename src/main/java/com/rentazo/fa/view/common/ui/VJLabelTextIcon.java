/*
 * Icon that measures and draws one string in the font and foreground of the component given at
 * construction, not of the one passed to paintIcon. When the text is turned, width and height
 * swap: text 40 pixels wide in a 15-pixel-high font gives an icon 15 wide and 40 high. Painting
 * rotates a copy of the graphics, so the caller's transform is left untouched.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Icon that draws a text in its component's font and colour, turned for a vertical label: left
 * (reading upwards, the default), right (reading downwards) or not turned.
 */
public class VJLabelTextIcon implements Icon {

    private static final int ROTATE_NONE = VJLabel.ROTATE_NONE;
    private static final int ROTATE_RIGHT = VJLabel.ROTATE_RIGHT;

    private final Component component;
    private final String text;
    private final int rotation;

    public VJLabelTextIcon(Component component, String text, int rotateHint) {
        this.component = component;
        this.text = text;
        this.rotation = rotateHint;
    }

    /**
     * Falls back to a plain 12-point Dialog font when the component has none, so the icon can
     * still be sized.
     */
    private FontMetrics metrics() {
        Font font = component.getFont();
        return component.getFontMetrics(font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12));
    }

    private int textWidth() {
        return metrics().stringWidth(text);
    }

    private int textHeight() {
        return metrics().getHeight();
    }

    @Override
    public int getIconWidth() {
        return rotation == ROTATE_NONE ? textWidth() : textHeight();
    }

    @Override
    public int getIconHeight() {
        return rotation == ROTATE_NONE ? textHeight() : textWidth();
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            FontMetrics fm = metrics();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(fm.getFont());
            g2.setColor(component.isEnabled() ? component.getForeground() : java.awt.Color.GRAY);
            int ascent = fm.getAscent();
            if (rotation == ROTATE_NONE) {
                g2.drawString(text, x, y + ascent);
            } else if (rotation == ROTATE_RIGHT) {
                g2.translate(x + fm.getDescent(), y);
                g2.rotate(Math.PI / 2);
                g2.drawString(text, 0, 0);
            } else {
                // Any rotation other than none or right turns the text left: the baseline starts
                // at the icon's bottom and runs up, and moving right by the ascent puts the glyph
                // tops at x.
                g2.translate(x + ascent, y + textWidth());
                g2.rotate(-Math.PI / 2);
                g2.drawString(text, 0, 0);
            }
        } finally {
            g2.dispose();
        }
    }
}

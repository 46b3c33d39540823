/*
 * A Swing border that draws one line on the side chosen at construction, and also supports a
 * horizontal line through the middle. The chosen side sets a one-pixel inset on that edge;
 * H_MIDDLE and unknown values get no inset. The colors come from overridable getters that all
 * return the component's foreground color by default.
 */
package com.rentazo.fa.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class OneSidedBorder extends AbstractBorder {

    // Constants to define where the border line is drawn.
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;
    public static final int H_MIDDLE = 5;


    /**
     * Holds one of the side constants; any other value gives zero insets and draws nothing.
     */
    private int sideToPaint;

    public OneSidedBorder() {
        this(LEFT);
    }

    public OneSidedBorder(int sideToPaint) {
        super();
        this.sideToPaint = sideToPaint;
    }

    public Insets getBorderInsets(Component c) {
        Insets returnInsets = null;

        switch (sideToPaint) {
            case TOP:
                returnInsets = new Insets(1, 0, 0, 0);
                break;
            case LEFT:
                returnInsets = new Insets(0, 1, 0, 0);
                break;
            case BOTTOM:
                returnInsets = new Insets(0, 0, 1, 0);
                break;
            case RIGHT:
                returnInsets = new Insets(0, 0, 0, 1);
                break;
            default:
                returnInsets = new Insets(0, 0, 0, 0);
                break;
        }

        return returnInsets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // The color is saved and the origin moved to (x, y) so the lines use border-relative
        // coordinates. Both are undone at the end so later painting is unaffected.
        Color oldColor = g.getColor();
        int h = height;
        int w = width;

        g.translate(x, y);

        if (sideToPaint == LEFT) {
            g.setColor(getHighlightOuterColor(c));
            // The left line is two pixels wide and stops 10 pixels short of the top and bottom.
            g.drawLine(0, 10, 0, h - 10);
            g.setColor(getShadowOuterColor(c));
            g.drawLine(1, 10, 1, h - 10);
        }

        if (sideToPaint == BOTTOM) {
            g.setColor(getHighlightOuterColor(c));
            // Both colors draw the same pixels, so the shadow color is the one that shows.
            g.drawLine(0, h - 1, w, h - 1);
            g.setColor(getShadowOuterColor(c));
            g.drawLine(0, h - 1, w, h - 1);
        }

        if (sideToPaint == H_MIDDLE) {
            g.setColor(getHighlightOuterColor(c));
            // The line runs at half the height; for example, a height of 21 puts it at y = 10.
            g.drawLine(1, h / 2, w - 1, h / 2);
            g.setColor(getShadowOuterColor(c));
            g.drawLine(1, h / 2, w - 1, h / 2);
        }

        if (sideToPaint == TOP) {
            g.setColor(getHighlightOuterColor(c));
            g.drawLine(1, 1, w - 1, 1);
            g.setColor(getShadowOuterColor(c));
            g.drawLine(1, 1, w - 1, 1);
        }

        if (sideToPaint == RIGHT) {

            Color foregroundColor = c.getForeground();
            Color darkerForegroundColor = foregroundColor.darker();

            int darkerRGB = darkerForegroundColor.getRGB();
            int foregroundRGB = foregroundColor.getRGB();

            // darker() leaves black unchanged; in that case dark gray is used, so the line still
            // differs from the foreground.
            if (darkerRGB == foregroundRGB) {
                darkerForegroundColor = Color.darkGray;
            }
            g.setColor(darkerForegroundColor);
            g.drawLine(w - 1, 0, w - 1, h);
        }

        g.translate(-x, -y);
        g.setColor(oldColor);
    }

    protected Color getHighlightInnerColor(Component c) {
        return c.getForeground();
    }

    protected Color getHighlightOuterColor(Component c) {
        return c.getForeground();
    }

    protected Color getShadowOuterColor(Component c) {
        return c.getForeground();
    }

    protected Color getShadowInnerColor(Component c) {
        return c.getForeground();
    }

}

/*
 * Paints a horizontal separator as a vertical gradient from one color to another, then draws a
 * three-pixel line across its middle. The paint override replaces JSeparator's own drawing and
 * fills the whole component.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;

import javax.swing.JSeparator;

public class BlendedColorSeparator extends JSeparator {

    /**
     * These are the gradient stops. topColor holds solid for the top 30% of the height, blends
     * over the middle 40%, and bottomColor holds for the bottom 30%. Each stop pairs with one
     * entry of the four-color array built in paint.
     */
    private final float[] fractions = {0.0f, 0.3f, 0.7f, 1.0f};
    private final Color topColor;
    private final Color bottomColor;

    public BlendedColorSeparator(Color topColor, Color bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
    }

    @Override
    public void paint(Graphics g) {
        Color[] colors = {topColor, topColor, bottomColor, bottomColor};
        Graphics2D g2d = (Graphics2D) g;
        // The gradient runs from y=0 to the component height, so for a 10-pixel-high separator the
        // blend spans about y=3 to y=7. NO_CYCLE keeps the end colors outside the gradient's start
        // and end points.
        LinearGradientPaint linPaint = new LinearGradientPaint(0, 0, 0, getHeight(), fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
        g2d.setPaint(linPaint);
        g2d.fillRect(0, 0, getWidth(), getHeight());

        // Draws a black100 center line at height/2, with black50 lines one pixel above and one
        // below. With a height of 10, these fall on rows 5, 4 and 6.
        g2d.setColor(ColoredButtonUtil.black100);
        g2d.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2);
        g2d.setColor(ColoredButtonUtil.black50);
        g2d.drawLine(0, getHeight() / 2 - 1, getWidth(), getHeight() / 2 - 1);
        g2d.setColor(ColoredButtonUtil.black50);
        g2d.drawLine(0, getHeight() / 2 + 1, getWidth(), getHeight() / 2 + 1);
    }
}

/*
 * Paints status marks on top of a wrapped component after its normal painting, based on the state
 * of one TemplatePropertyButton that is queried on every paint. A red filled triangle in the
 * top-right corner shows that swap is enabled, and a yellow line along the bottom edge shows that
 * it is read-only. Both marks can appear at once.
 */
package com.rentazo.fa.view.tm.toolbar.template;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.LayerUI;

public class TemplateLayerUI extends LayerUI<JComponent> {

    private static final Color SWAP_TAG_COLOR = new Color(220, 70, 50);
    private static final Color READ_ONLY_TAG_COLOR = new Color(255, 200, 0, 255);
    private static final int TAG_SIZE = 6;

    private final TemplatePropertyButton templatePropertyButton;

    /**
     * Buffers for the triangle's three vertices, kept as fields and overwritten on each paint
     * instead of being allocated every time.
     */
    private final int nPoints = 3;
    private final int[] xPoints = new int[nPoints];
    private final int[] yPoints = new int[nPoints];

    public TemplateLayerUI(TemplatePropertyButton templatePropertyButton) {
        this.templatePropertyButton = templatePropertyButton;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);

        boolean isSwapEnabled = templatePropertyButton.isSwapEnabled();
        boolean isReadOnly = templatePropertyButton.isReadOnly();
        // Returning here leaves the graphics context untouched, without the antialiasing hint or a
        // colour change, when there is nothing to mark.
        if (!isSwapEnabled && !isReadOnly) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The current colour is saved so that later painting with the same Graphics uses the
        // colour it had before.
        Color oldColor = g2d.getColor();
        if (isSwapEnabled) {
            // draw a small triangle in the upper right corner
            g2d.setColor(SWAP_TAG_COLOR);
            // For a 100-pixel-wide component with TAG_SIZE 6 the vertices are (94,0), (100,6) and
            // (100,0), a small right triangle that fits into the top-right corner.
            xPoints[0] = c.getWidth() - TAG_SIZE;
            xPoints[1] = c.getWidth();
            xPoints[2] = c.getWidth();
            yPoints[0] = 0;
            yPoints[1] = TAG_SIZE;
            yPoints[2] = 0;
            g2d.fillPolygon(xPoints, yPoints, nPoints);
        }
        if (isReadOnly) {
            // draw a line along the bottom edge
            g2d.setColor(READ_ONLY_TAG_COLOR);
            // Using height - 1 puts the line on the last pixel row that is still inside the
            // component.
            g2d.drawLine(0, c.getHeight() - 1, c.getWidth(), c.getHeight() - 1);
        }

        // restore the old color
        g2d.setColor(oldColor);
    }
}

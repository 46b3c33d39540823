/*
 * Paints a highlight over a rectangle: two edge lines in the look-and-feel's selected-text
 * background color, then a fill over the whole area in a shade from ColoredButtonUtil. Instances
 * come only from the of factory.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Graphics;

public class HighlightPainter {
    private final Graphics graphics;

    private HighlightPainter(final Graphics graphics) {
        this.graphics = graphics;
    }

    void paint(final int x, final int y, final int width, final int height) {
        // A null Graphics makes painting a no-op instead of throwing.
        if (graphics == null) return;

        graphics.setColor(LAFSettings.getSelectedTextBgColor());

        // top and bottom edge lines
        graphics.drawLine(x, y,           width -1, y);
        graphics.drawLine(x, height -1, width -1, height -1);

        graphics.setColor(ColoredButtonUtil.black40);
        graphics.fillRect(x, y, width, height);
    }

    static final HighlightPainter of(final Graphics graphics) { return new HighlightPainter(graphics); }
}

/*
 * Checks that GraphicUtil.calculateTextLayout shrinks the font when a label does not fit its box:
 * a 17-character label at 12 point, fitted into a 50 by 20 box, must come back with a smaller font
 * and a layout no wider than the box.
 */
package com.rentazo.fa.view.common.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Fitting text into a box, as the tool-bar shapes do for their labels.
 */
class GraphicUtilTest {

    @Test
    void textTooWideAtTheStartingSizeGetsASmallerFontThatFits() {
        Graphics2D g2d = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();
        Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        GraphicUtil.TextLayoutFont fitted = GraphicUtil.calculateTextLayout(g2d, font, "Cancel All Orders", new Dimension(50, 20));
        // The size is put in the failure message, so a failing run shows how far the font was
        // reduced.
        assertTrue(fitted.getFont().getSize2D() < 12, "size " + fitted.getFont().getSize2D());
        assertTrue(fitted.getTextLayout().getBounds().getWidth() <= 50, "width " + fitted.getTextLayout().getBounds().getWidth());
    }
}

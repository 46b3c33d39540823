package com.rentazo.fa.view.tm.toolbar;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXButton;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The text of a grid tool bar button with no icon, such as a button given its text by setText, is
 * painted by the button's layout painter.
 */
class LayoutPainterTest
{
    @Test
    @Timeout(60)
    void aButtonWithoutIconPaintsItsText() throws Exception
    {
        BufferedImage image = new BufferedImage(120, 30, BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> {
            JXButton button = new JXButton("Rename");
            button.setSize(120, 30);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.BLACK);
            new LayoutPainter(null, "Rename").paint(g, button, 120, 30);
            g.dispose();
        });
        boolean painted = false;
        for (int x = 0; x < image.getWidth() && !painted; x++)
        {
            for (int y = 0; y < image.getHeight() && !painted; y++)
            {
                painted = (image.getRGB(x, y) >>> 24) != 0;
            }
        }
        assertTrue(painted, "no text was painted");
    }
}

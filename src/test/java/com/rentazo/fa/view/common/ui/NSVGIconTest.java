/*
 * Checks that two NSVGIcon objects built from the same SVG file, each with a different colour,
 * each paint in their own colour. The test writes a 16 by 16 SVG holding one square that fills the
 * canvas. It paints each icon into its own image and compares the centre pixel with the requested
 * colour.
 */
package com.rentazo.fa.view.common.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Icons made from one SVG in different colors, such as the white and black menu arrows, each show
 * their own color.
 */
class NSVGIconTest {

    @Test
    void iconsOfOneSvgShowTheirOwnColors(@TempDir Path dir) throws Exception {
        // The square is filled black, so a white or red centre pixel can only come from the colour
        // given to the icon.
        Path svg = Files.writeString(dir.resolve("arrow.svg"), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"16\" height=\"16\">"
                + "<rect x=\"0\" y=\"0\" width=\"16\" height=\"16\" fill=\"#000000\"/></svg>");
        URL url = svg.toUri().toURL();
        NSVGIcon white = new NSVGIcon(url, Color.WHITE);
        NSVGIcon red = new NSVGIcon(url, Color.RED);
        assertEquals(Color.WHITE.getRGB(), centerPixel(white));
        assertEquals(Color.RED.getRGB(), centerPixel(red));
    }

    private static int centerPixel(NSVGIcon icon) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        // Pixel (8, 8) lies well inside the square, away from any edge shading. getRGB returns
        // ARGB with full alpha there, which is what Color.getRGB gives for an opaque colour.
        return image.getRGB(8, 8);
    }
}

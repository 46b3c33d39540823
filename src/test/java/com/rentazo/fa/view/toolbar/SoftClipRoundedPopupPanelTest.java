package com.rentazo.fa.view.toolbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Shape;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The rounded popup behind the nav tool-tips: with its tail at the bottom, the tail's tip ends at
 * the panel's bottom edge and the box reaches down to the inset kept for the tail.
 */
class SoftClipRoundedPopupPanelTest {

    @Test
    void aBottomTailEndsAtTheBottomEdgeBelowTheBox() throws Exception {
        Point[] pip = new Point[1];
        boolean[] lowerStripInside = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            SoftClipRoundedPopupPanel panel = new SoftClipRoundedPopupPanel();
            panel.setOrientation(6);
            panel.setRoundSize(10, 10);
            panel.setSize(200, 100);
            pip[0] = panel.getPipLocation();
            Shape shape = panel.getShape();
            // the box ends at y 89, just above the 10-pixel inset that the tail takes
            lowerStripInside[0] = shape.contains(100, 85);
        });
        assertEquals(new Point(25, 99), pip[0]);
        assertTrue(lowerStripInside[0], "the box stops short of the tail's inset");
    }
}

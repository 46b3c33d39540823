package com.rentazo.updater.launcher;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Not opaque, so the parent shows through outside the rounded corners.
 */
public class LauncherRoundedPanel extends JPanel {

    private final int arc;

    public LauncherRoundedPanel() {
        // Default arc scales with the UI size.
        this(LauncherUtil.deriveSize(10));
    }

    public LauncherRoundedPanel(int arcValue) {
        this.arc = arcValue;
        setOpaque(false);
    }

    @Override
    public void paintComponent(Graphics g) {
        // Works on a copy so the rendering hint never reaches the caller's Graphics; the copy is
        // disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();

        // Enable anti-aliasing for smooth edges
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Get the panel's width and height
        int width  = getWidth();
        int height = getHeight();

        int x      = 0;
        int y      = 0;
        int w      = width;
        int h      = height;

        // Fill with the plain background color
        g2d.setPaint(getBackground());

        // Draw the rounded rectangle
        if (arc > 2) { // for this application 2 seems to be the smallest value
            g2d.fillRoundRect(x, y, w, h, arc, arc);
        } else {
            g2d.fillRect(x, y, w, h);
        }

        // Don't draw a border
        g2d.dispose();
    }
}

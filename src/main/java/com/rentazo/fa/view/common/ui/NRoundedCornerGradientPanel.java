/*
 * Paints a panel as a vertical gradient inside a rounded rectangle, with the rounding applied to
 * the top corners, the bottom corners or both, plus an optional half-transparent border stroked
 * with a vertical gradient. Each constructor makes the panel non-opaque, sets the default gray
 * colors and black border, then calls the subclass hook. paintComponent works on a copy of the
 * Graphics. It uses the parent painting plus a square border when rounding is off, when arc is 2
 * or less, or when the panel is 2 pixels or smaller. The setters only store values and do not
 * repaint.
 */
package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Gradient panel that supports rounded corners (top, bottom or both) and a border painted
 * with a multi-stop gradient.
 * In addition, the basecolor is filled before drawing the gradient which allows the alpha gradient
 * to show a nice fade.
 */
public class NRoundedCornerGradientPanel extends NGradientPanel {

    /**
     * Default gradient colors applied by initPrivate through setColors.
     */
    private static final Color TASKBAR_TOP_COLOR = new Color(240, 240, 240);
    private static final Color TASKBAR_BOTTOM_COLOR = new Color(200, 200, 200);

    /**
     * With the default of 0 the rounded branch is never taken until setArc is given a value above
     * 2.
     */
    private int arc = 0;
    private boolean roundedTop = true;
    private boolean roundedBottom = true;
    /**
     * Fractions and colors go straight to LinearGradientPaint, so both arrays must keep the same
     * length; setBorderStyle overwrites both colors.
     */
    private float[] roundedBorderFractions = {0.0f, 1.0f};
    private Color[] roundedBorderColors = {Color.GRAY, Color.GRAY};
    /**
     * Only applied in the rounded branch; the square branch ignores it.
     */
    private float alpha = 1.0f;
    private boolean paintBorder = true;
    private Color borderColor = Color.BLACK;

    public NRoundedCornerGradientPanel() {
        super();
        initPrivate();
        // Runs after the defaults so a subclass can override them.
        initSubclass();
    }

    public NRoundedCornerGradientPanel(LayoutManager layout) {
        super(layout);
        initPrivate();
        initSubclass();
    }

    private void initPrivate() {
        setOpaque(false);
        setColors(TASKBAR_TOP_COLOR, TASKBAR_BOTTOM_COLOR);
        setBorderStyle(true, Color.BLACK);
    }

    /**
     * The given color's alpha is replaced by 128, so opaque black becomes (0,0,0,128). A null
     * color keeps the current borderColor but still copies it into both gradient stops.
     */
    public void setBorderStyle(boolean paintBorder, Color color) {
        this.paintBorder = paintBorder;
        if (color != null) {
            // quite transparent so it will blend with lighter and darker backgrounds
            this.borderColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
        }
        if (roundedBorderColors != null) {
            roundedBorderColors[0] = borderColor;
            roundedBorderColors[1] = borderColor;
        }
    }

    public int getArc() {
        return arc;
    }

    /**
     * Values of 2 or less make paintComponent draw square corners.
     */
    public void setArc(int arc) {
        this.arc = arc;
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Values of 1 or more skip the composite; values below 0 make AlphaComposite.getInstance throw
     * IllegalArgumentException while painting.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColors(Color topColor, Color bottomColor) {
        super.setColors(topColor, bottomColor);
    }

    /**
     * Called last in every constructor, after the defaults are set.
     */
    protected void initSubclass() {
        // do nothing here
    }

    public void setRounded(boolean topCorners, boolean bottomCorners) {
        roundedTop = topCorners;
        roundedBottom = bottomCorners;
    }

    @Override
    public void paintComponent(Graphics g) {
        int width = getSize().width;
        int height = getSize().height;
        if (width > 2 && height > 2) {
            // Works on a copy so the clip, composite and hints do not leak into the caller's
            // Graphics; disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // if no rounding, just use parent
            if ((roundedTop || roundedBottom) && arc > 2) {
                // implement the effect of alpha with a composite (if below 1)
                if (alpha < 1.0f) {
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
                }

                // uses basic flat color if set, and gradient colors
                int x = 0;
                int y = 0;
                int w = width;
                int h = height;

                // when one of the corners is not to be rounded, expand off top or bottom of panel
                if (roundedTop && !roundedBottom) {
                    // With top-only rounding the shape is drawn 2*arc taller, so its rounded
                    // bottom corners fall below the visible area; for height 40 and arc 10, h
                    // becomes 60.
                    h = height + arc + arc;
                }
                if (!roundedTop && roundedBottom) {
                    // With bottom-only rounding the shape starts 2*arc above the panel; for arc 10
                    // it spans y -20 to 40, hiding the top corners.
                    y = -(arc + arc);
                    h = height + arc + arc;
                }

                // for clipping
                Shape clip = new Rectangle2D.Float(x, y, w, h);
                // Graphics2D.clip intersects with the existing clip, so the enlarged rectangle
                // still cannot paint beyond what the caller allows.
                g2.clip(clip);

                // fill first with basic color, then paint with gradient
                if (baseColor != null) {
                    g2.setColor(baseColor);
                    g2.fillRoundRect(x, y, w, h, arc, arc);
                }
                // The gradient runs from 0 to the panel's height, not the enlarged shape, so the
                // visible colors stay the same whichever corners are rounded.
                GradientPaint gp = new GradientPaint(0.0F, 0.0F, getTopColor(), 0.0F, height, getBottomColor());
                g2.setPaint(gp);
                g2.fillRoundRect(x, y, w, h, arc, arc);

                // draw border
                if (paintBorder) {
                    LinearGradientPaint borderPaint =
                        new LinearGradientPaint(0.0F, 0.0F, 0.0F, height, roundedBorderFractions, roundedBorderColors);
                    g2.setPaint(borderPaint);
                    // Width and height minus 1 keep the one-pixel stroke inside the panel's last
                    // row and column.
                    g2.drawRoundRect(x, y, w - 1, h - 1, arc - 2, arc - 2);

                    // draw straight line in the case of unrounded corners
                    if (!roundedTop) {
                        // An unrounded top edge of the shape lies above the panel, so a straight
                        // line on row 0 closes the border.
                        g2.drawLine(0, 0, width - 1, 0);
                    }

                    if (!roundedBottom) {
                        g2.drawLine(0, height - 1, width - 1, height - 1);
                    }
                }
            } else {
                // Square path: the parent paints the gradient, and alpha is not applied.
                super.paintComponent(g2);
                if (paintBorder) {
                    LinearGradientPaint borderPaint =
                        new LinearGradientPaint(0.0F, 0.0F, 0.0F, height, roundedBorderFractions, roundedBorderColors);
                    g2.setPaint(borderPaint);
                    g2.drawRect(0, 0, width - 1, height - 1);
                }
            }
            g2.dispose();
        } else {
            // Tiny panels get only the parent painting, with no border.
            super.paintComponent(g);
        }
    }

    /**
     * Demo window. arc is left at 0, so the square-corner branch paints this panel despite
     * setRounded.
     */
    public static void main(String[] args) {
        try {
            // If the system look and feel cannot be set, the default one stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            // do nothing
        }
        NRoundedCornerGradientPanel panel = new NRoundedCornerGradientPanel();
        panel.setRounded(true, false);
        panel.setColors(Color.WHITE, new Color(64, 128, 220));
        panel.reverseColors();

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // 5dlu margins on every side, with the panel in the growing center cell.
        frame.getContentPane().setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, fill:default:grow, 5dlu"));
        frame.getContentPane().add(panel, "2,2");
        frame.pack();
        frame.setLocation(800, 300);
        frame.setVisible(true);
    }
}

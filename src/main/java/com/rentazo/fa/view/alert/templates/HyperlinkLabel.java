/*
 * Hyperlink button for a template grid cell that draws selected edges as grid lines over its
 * normal painting. It uses the same colour whether or not the link has been clicked.
 */
package com.rentazo.fa.view.alert.templates;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jdesktop.swingx.JXHyperlink;

public class HyperlinkLabel extends JXHyperlink {
    private boolean top = true;
    private boolean bottom = true;
    private boolean left = true;
    private boolean right = true;
    private Color newColor = LAFSettings.getHtmlLinkColor();

    private static final Border border = new EmptyBorder(1, 2, 1, 2);

    public HyperlinkLabel(Action action, boolean top, boolean bottom, boolean left, boolean right) {
        super(action);
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        setBorder(border);
        setClickedColor(newColor);
        setUnclickedColor(newColor);
    }

    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2d = (Graphics2D) g;
        Color background = getBackground();
        // Edge lines contrast with the background: luminance above 150 gets the dark line colour,
        // and 150 or below gets the light one.
        int lum = ColoredButtonUtil.getLuminence(background);
        if (lum > 150) {
            g2d.setColor(ColoredButtonUtil.black170);
        } else {
            g2d.setColor(ColoredButtonUtil.white170);
        }

        if (top) {
            g.drawLine(0, 0, getWidth(), 0);
        }
        if (bottom) {
            // Bottom and right edges sit at height or width minus 1, the last pixel row or column
            // inside the component, so they are visible.
            g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
        }
        if (left) {
            g.drawLine(0, 0, 0, getHeight());
        }
        if (right) {
            g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
        }
    }
}

/*
 * Draws one line of status text at a fixed left offset, in a font derived from FontList's default
 * at a scaled size of 9. It sizes itself to one font line, and setStatus swaps the text and
 * schedules a repaint.
 */
package com.rentazo.fa.view;

import com.rentazo.util.ScaleUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public class StatusBar extends JComponent {
    /**
     * Empty insets if none were specified.
     */
    private Insets insets = new Insets(0, 0, 0, 0);

    private FontMetrics fontMetrics;

    private String statusString;

    protected Font statusFont;

    public StatusBar() {
        statusFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(9));

        fontMetrics = getFontMetrics(statusFont);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(new EmptyBorder(0, 0, 0, 0));

        // A single space, so the bar paints harmless text before the first setStatus.
        statusString = " ";
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is only the zero insets, so the container decides the width; height is one font
        // line.
        return new Dimension(insets.left + insets.right, insets.top + fontMetrics.getHeight() + insets.bottom);
    }

    public void setStatus(String statusText) {
        statusString = statusText;
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        g.setFont(statusFont);
        super.paintComponent(g);
        Dimension d = getSize();
        int x = 10;
        // Centers the baseline: height 20, ascent 12 and descent 3 give (20+12-3)/2 = 14, then 13
        // after the decrement.
        int y = (d.height + fontMetrics.getMaxAscent() - fontMetrics.getMaxDescent()) / 2;
        y--;
        g.drawString(statusString, x, y);
    }
}

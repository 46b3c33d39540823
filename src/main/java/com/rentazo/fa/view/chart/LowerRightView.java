/*
 * Paints the lower-right corner cell of a multi-chart view directly onto the supplied graphics,
 * using the current scheme's colours. With drawCorner set, it draws a full border and centres the
 * symbol string for index 0 near the bottom. The preferred width grows to fit that symbol in the
 * chart font plus 4 pixels.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ColorScheme;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class LowerRightView extends JComponent {
    private AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f);
    protected Dimension preferredSize = new Dimension(4,4);
    protected MultiChartView mChartView;
    protected boolean drawCorner;

    public LowerRightView(MultiChartView mChartView, boolean drawCorner) {
        this.mChartView = mChartView;
        this.drawCorner = drawCorner;
    }

    @Override
    public void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        Rectangle clip  = g.getClipBounds();
        Composite originalComposite = g2d.getComposite();
 
        // Java 2D Graphics:  Transparency, Alpha Composite
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(Color.RED);
        g2d.setComposite(composite);
        // Drawn with the zero-alpha SRC_OVER composite, this fill leaves the existing pixels
        // unchanged; the original composite is put back before doPaint runs.
        g2d.fillRect(0, 0, clip.width, clip.height);

        // Back to the original composite
        g2d.setComposite(originalComposite);

        // The antialiasing hint set above stays in force on the passed graphics while doPaint
        // draws.
        doPaint(g2d);
    }

    private void doPaint(Graphics g) {
        int stringX;
        java.awt.FontMetrics fm;
        int stringWidth;

        ColorScheme currentScheme = mChartView.getCurrentColorScheme();

        currentScheme.getColor("FG");
        java.awt.Color border = currentScheme.getColor("BORDER");
        java.awt.Color symbol0 = currentScheme.getColor("SB0");

        String symbolString;
        int theHeight = getHeight();
        int theWidth = getWidth();

        if (drawCorner ) {
            g.setColor(border);
            // Unlike the lower-left cell, all four edges are outlined here.
            g.drawRect( 0,0,theWidth-1,theHeight-1);
            symbolString = mChartView.getDisplaySymbolString(0);
            if (symbolString != null) {

                g.setColor(symbol0);
                g.setFont(mChartView.getChartFont());
                fm = getFontMetrics(mChartView.getChartFont());
                stringWidth = fm.stringWidth(symbolString);
                // e.g. width 60 and text width 40 give x 10; the baseline sits 5 pixels above the
                // bottom edge.
                stringX =(theWidth - stringWidth)/2;
                g.drawString(symbolString, stringX, theHeight-5);
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm;
        Dimension newPreferredSize;
        String symbolString = mChartView.getDisplaySymbolString(0);
        if (symbolString != null) {
            fm = getFontMetrics(mChartView.getChartFont());
            int stringWidth = fm.stringWidth(symbolString);
            // Widens to the text width plus 4 only when the stored width does not exceed the text
            // width, e.g. stored 4 and text 50 give 54, while a stored 60 is returned as is. The
            // height is kept, and the stored field is left unchanged.
            if (preferredSize.width <= stringWidth) {
                newPreferredSize = new Dimension(stringWidth + 4, preferredSize.height);
                return newPreferredSize;
            }
        }
        return preferredSize;
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        // The value is stored without calling the superclass, so getPreferredSize above works from
        // this value.
        this.preferredSize = preferredSize;
    }
}

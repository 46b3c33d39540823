/*
 * Paints the lower-left corner cell of a multi-chart view using the view's current colour scheme.
 * When drawCorner is set, it outlines the cell and centres the symbol string for index 1 near the
 * bottom. Painting goes to an off-screen ARGB image the size of the component, which is copied
 * onto the screen graphics with a single drawImage call. The preferred size is held in a field and
 * is 4 by 4 until it is set.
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
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public class LowerLeftView extends JComponent {
    private AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f);
    protected Dimension preferredSize = new Dimension(4,4);
    protected MultiChartView mChartView;
    protected boolean drawCorner;

    public LowerLeftView(MultiChartView mChartView, boolean drawCorner) {
        this.mChartView = mChartView;
        this.drawCorner = drawCorner;
    }

    @Override
    public void paintComponent(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;

        Composite originalComposite = g2d.getComposite();

        int stringY;

        int theHeight = getHeight();
        int theWidth = getWidth();

        stringY = theHeight/2;

        // A new TYPE_INT_ARGB image starts fully transparent, so pixels that doPaint leaves
        // untouched let whatever lies beneath show through.
        BufferedImage image = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.RED);

        // Java 2D Graphics:  Transparency, Alpha Composite
        g2.setComposite(composite);
        // With the zero-alpha SRC_OVER composite, this fill leaves every pixel unchanged.
        g2.fillRect(0, 0, theWidth, theHeight);
        // Back to the original composite
        g2.setComposite(originalComposite);

        doPaint(g2);
        g2.dispose();
        g.drawImage(image, 0, 0, null);
    }

    private void doPaint(Graphics g) {
        int stringX;
        java.awt.FontMetrics fm;
        int stringWidth;

        ColorScheme currentScheme = mChartView.getCurrentColorScheme();

        currentScheme.getColor("BG");
        java.awt.Color symbol1 = currentScheme.getColor("SB1");
        java.awt.Color border = currentScheme.getColor("BORDER");

        String symbolString = null;

        int theHeight = getHeight();
        int theWidth = getWidth();


        if (drawCorner) {
            g.setColor(border);
            g.drawLine(0,0,theWidth-1, 0);
            // Together these three calls draw the top, bottom and left edges. The rectangle
            // anchored on the last row extends below the component, so only its top line shows,
            // and the right edge stays open.
            g.drawRect( 0,theHeight-1,theWidth-1,theHeight-1);
            g.drawRect( 0,0,0,theHeight-1);
            symbolString = mChartView.getDisplaySymbolString(1);

            if (symbolString != null) {
                g.setColor(symbol1);
                g.setFont(mChartView.getChartFont());
                fm = getFontMetrics(mChartView.getChartFont());
                stringWidth = fm.stringWidth(symbolString);
                // Centres the string horizontally, e.g. width 60 and text width 40 give x 10; the
                // baseline sits 5 pixels above the bottom.
                stringX = (theWidth - stringWidth) / 2;
                g.drawString(symbolString, stringX, theHeight - 5);

            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return preferredSize;
    }

    @Override
    public void setPreferredSize(Dimension preferredSize) {
        // The value is stored only in this field, so getPreferredSize returns it as is.
        this.preferredSize = preferredSize;
    }
}

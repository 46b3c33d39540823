/*
 * A panel that draws a tab shape: a label on the left and a curved edge sloping down to the bottom
 * right of the label. paintComponent fills the area left of the curve with the side color chosen
 * in initColors, lays a translucent vertical gradient over it, and strokes the curve in gray. Both
 * shapes are rebuilt on each paint from the label's current bounds and the panel height through
 * createCurve, and getPreferredSize widens the panel by the curve's width.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.group.SideActionGroupKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class SwooshTab extends JPanel {
    private JLabel label = new JLabel();
    private Color tabFgColor = null;
    private Color tabBgColor = null;
    /**
     * White at alpha 32 at the top and black at alpha 64 at the bottom lighten and darken whatever
     * fill lies beneath.
     */
    private Color topHighlight = new Color(255, 255, 255, 32);
    private Color bottomShadow = new Color(0, 0, 0, 64);

    public SwooshTab() {
        this("");
    }

    public SwooshTab(String text) {
        // The text must not be null, because initColors calls equals on it.
        setText(text);
        initLayout();
    }

    private void initLayout() {
        setLayout(new BorderLayout(0, 0));
        // add gap between the left edge and the label text
        Border border = new EmptyBorder(0, 5, 0, 0);
        // Five pixels of empty space keep the text off the left edge.
        label.setBorder(border);
        add(label, "West");
    }

    public void setText(String text) {
        label.setText(text);
        initColors(text);
    }

    public String getText() {
        return label.getText();
    }

    private GeneralPath createSwoosh() {
        Insets in = getInsets();
        // The curve starts at the label's right edge, so it moves whenever the label's laid-out
        // width changes.
        int x = label.getX() + label.getWidth();
        int y = in.top;
        int h = getHeight();
        int diff = h - 12;

        GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        p.moveTo(x, y);
        // The outline is built with h + 1, so it ends one pixel lower than the interior, which
        // stops at h.
        createCurve(p, x, y, diff, h + 1);
        return p;
    }

    private GeneralPath createSwooshInterior() {
        Insets in = getInsets();
        int x = label.getX() + label.getWidth();
        int y = in.top;
        int h = getHeight();
        int diff = h - 12;

        GeneralPath p = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        // The interior runs from the top-left inset along the top to the curve, follows the curve
        // down, and returns along the bottom to the left inset.
        p.moveTo(in.left, in.top);
        p.lineTo(x, y);
        createCurve(p, x, y, diff, h);
        p.lineTo(in.left, h);
        p.moveTo(in.left, in.top);
        p.closePath();
        return p;
    }

    private GradientPaint createInteriorPainter() {
        int x = getWidth() / 2;
        Point2D top = new Point(x, 0);
        Point2D bottom = new Point(x, getHeight());
        // The gradient runs vertically through the middle and is acyclic, so any area beyond the
        // endpoints keeps the end colors.
        return new GradientPaint(top, topHighlight, bottom, bottomShadow, false);
    }

    /**
     * Example with x, y = 0 and h = 30, so diff = 18: a quad to (x+10, 6), a line to (x+29, 24),
     * then a quad with control point (x+38, 29) to (x+46, 30). The curve spans 46 pixels, matching
     * what getPreferredSize adds.
     */
    private void createCurve(GeneralPath p, int x, int y, int diff, int h) {
        p.quadTo(x + 5, y, x + 10, y + 6);
        x = x + 10;
        p.lineTo(x + diff + 1, diff + 6 + y);
        x = x + diff;
        p.quadTo(x + 10, h - 1, x + 18, h);
    }

    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color c = g.getColor();
        Paint paint = g.getPaint();
        // draw background
        GeneralPath interior = createSwooshInterior();
        // The solid side color goes down first and the gradient fills the same shape on top, so
        // the gradient shades the side color rather than replacing it.
        g.setColor(tabBgColor);
        g.fill(interior);
        g.setPaint(createInteriorPainter());
        g.fill(interior);
        // draw border
        GeneralPath curve = createSwoosh();
        g.setPaint(paint);
        g.setColor(Color.GRAY);
        g.draw(curve);
        // Only the original color is restored; the antialiasing hint set above remains on the
        // graphics.
        g.setColor(c);
    }

    /**
     * Width is the label plus the swoosh: 10 top, height - 12 middle and 18 bottom. For height 30,
     * that adds 46 pixels.
     */
    public Dimension getPreferredSize() {
        // label.getX() is 0 before the first layout, so early calls count only the label's
        // preferred width plus the curve.
        Dimension d = super.getPreferredSize();
        int swooshTopWidth = 10;
        int swooshMiddleWidth = d.height - 12;
        int swooshBottomWidth = 18;
        int swooshWidth = swooshTopWidth + swooshMiddleWidth + swooshBottomWidth;
        d.width = label.getX() + label.getPreferredSize().width + swooshWidth;
        return d;
    }

    /**
     * Uses the same text-to-TradeType matching and null fallback as the title bar. Only the
     * foreground is applied to the label, and tabBgColor is kept for paintComponent's fill.
     */
    private void initColors(String text) {
        TradeType type;
        if (text.equals(SideActionGroupKey.getSideText(1))) {
            type = TradeType.BUY;
        } else if (text.equals(SideActionGroupKey.getSideText(2))) {
            type = TradeType.SELL;
        } else if (text.equals(SideActionGroupKey.getSideText(99))) {
            type = TradeType.BUY_COVER;
        } else if (text.equals(SideActionGroupKey.getSideText(3))) {
            type = TradeType.SELL_SHORT;
        } else if (text.equals(SideActionGroupKey.getSideText(6))) {
            type = TradeType.SELL_SHORT_EXEMPT;
        } else {
            tabFgColor = LAFSettings.getButtonFgColor();
            tabBgColor = LAFSettings.getButtonBgColor();
            type = TradeType.NONE;
        }
        if (type != TradeType.NONE) {
            tabBgColor = LAFSettings.getOrderColors().getTradeRowBgColor(type, OrderStatus.ORDER_STATUS.EXECUTED);
            tabFgColor = LAFSettings.getOrderColors().getTradeRowFgColor(type, OrderStatus.ORDER_STATUS.EXECUTED);
        }
        if (tabFgColor == null || tabBgColor == null) {
            tabFgColor = LAFSettings.getButtonFgColor();
            tabBgColor = LAFSettings.getButtonBgColor();
        }
        label.setForeground(tabFgColor);
    }

    /**
     * Opens a frame with a single tab labelled "Sell" for viewing the drawing on its own; closing
     * the frame exits the program.
     */
    public static void main(String[] args) {
        JFrame f = new JFrame("Test");
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new EmptyBorder(5, 5, 5, 5));
        f.setContentPane(p);
        SwooshTab tab = new SwooshTab();
        tab.setText("Sell");
        p.add(tab, "North");
        f.setSize(new Dimension(400, 300));
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setVisible(true);
    }
}

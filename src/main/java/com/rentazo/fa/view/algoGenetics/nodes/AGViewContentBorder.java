/*
 * Draws a border whose right-hand strip works as a small menu button. The strip is painted with a
 * vertical white-to-gray gradient, tinted translucently while the pointer hovers over it and more
 * strongly while it is pressed. A press inside the strip opens the popup of the nearest enclosing
 * property panel. Mouse listeners attach to the component on its first paint, and their hover and
 * press flags drive the repaints. The insets reserve room for the strip, so content does not
 * overlap it.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.border.AbstractBorder;

public class AGViewContentBorder extends AbstractBorder {
    boolean isOutline = false;
    boolean isMouseListenerRegistered = false;
    /**
     * Set only on the first paint, so each instance follows only the first component it paints.
     */
    Component c;
    boolean isMouseIn = false;
    boolean isMousePressed = false;
    int width = 8;
    int offset = 2;

    public AGViewContentBorder() {
    }

    public AGViewContentBorder(boolean isOutline) {
        this.isOutline = isOutline;
    }


    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
        if (!isMouseListenerRegistered) {
            isMouseListenerRegistered = true;
            this.c = c;
            c.addMouseListener(mouseAdapter);
            c.addMouseMotionListener(mouseMotionAdapter);
        }
        Color color;
        g.setColor(Color.lightGray);
        if (isOutline)
            g.drawRect(offset, offset, w - 2 * offset, h - 2 * offset);

        // With w=100 and h=30 the strip runs from x=90, y=2, is 8 wide and 26 tall, matching the
        // 10-pixel right inset.
        Rectangle r = new Rectangle(w - width - offset, offset, width, h - 2 * offset);
        color = Color.lightGray;
        Graphics2D g2d = (Graphics2D) g;
        GradientPaint gp = new GradientPaint(w / 2f, 0, Color.white, w / 2f, h, color);
        g2d.setPaint(gp);
        g2d.fill(r);
        g.setColor(Color.white);
        // The white rectangle, drawn one pixel down and right, shows as a light edge beside the
        // gray outline.
        g.drawRect(r.x + 1, r.y + 1, r.width, r.height);
        g.setColor(color);
        g.drawRect(r.x, r.y, r.width, r.height);
        if (isMouseIn) {
            // getDesktopProperty returns null where the property is not provided, so hover falls
            // back to light gray.
            color = platformHighlightColor == null ? Color.lightGray : platformHighlightColor;
            float alpha = .2f;
            if (isMousePressed)
                alpha = .5f;
            // The composite is saved and restored so that later painting on this Graphics is not
            // left translucent.
            Composite composite = g2d.getComposite();
            AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
            g2d.setComposite(alphaComposite);
            g2d.setPaint(color);
            g2d.fill(r);
            g2d.setComposite(composite);
        }
    }

    public Insets getBorderInsets(Component c) {
        // The right inset equals the strip width plus its offset, so children stay clear of the
        // strip.
        return new Insets(2, 2, 2, width + offset);
    }

    MouseAdapter mouseAdapter = new MouseAdapter() {
        public void mouseExited(MouseEvent e) {
            isMouseIn = false;
            c.repaint();
        }

        public void mousePressed(MouseEvent e) {
            // A press counts only while the pointer is inside the strip; without a property panel
            // ancestor no popup appears.
            if (isMouseIn) {
                isMousePressed = true;
                c.repaint();
                Container parent = c.getParent();
                while (parent != null) {
                    if (parent instanceof AGPropertyPanel) {
                        ((AGPropertyPanel) parent).showPopupMenu(e);
                        break;
                    }
                    parent = parent.getParent();
                }
            }

        }

        public void mouseReleased(MouseEvent e) {
            if (isMousePressed) {
                isMousePressed = false;
                c.repaint();
            }
        }
    };

    MouseMotionAdapter mouseMotionAdapter = new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
            // This rebuilds the strip rectangle from the current size, as paintBorder does, and
            // repaints only when the hover state changes.
            Dimension s = c.getSize();
            Rectangle r = new Rectangle(s.width - width - offset, offset, width, s.height - 2 * offset);
            boolean contains = r.contains(e.getPoint());
            if (isMouseIn != contains) {
                isMouseIn = contains;
                c.repaint();
            }
        }
    };
    /**
     * Read once at class load from the platform's desktop properties.
     */
    private static final Color platformHighlightColor = (Color) Toolkit.getDefaultToolkit().
            getDesktopProperty("win.item.highlightColor");
}

/*
 * Paints a small "more" label in the bottom-right corner of the wrapped component and opens an
 * AdditionalTemplatesSelectionDialog when that label is clicked. paint stores the label's bounds
 * in mouseRect each time it draws, and processMouseEvent tests clicks against those bounds, so
 * clicks are ignored until the first paint. Entering or leaving the layer switches the label
 * between full and half opacity and repaints. installUI has to run first, or the layer never
 * receives the mouse events.
 */
package com.rentazo.fa.view.alert.templates;

import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.AlertMainView;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

/**
 * MoreSelectionLayerUI - a LayerUI used to paint a clickable "more" text on top of a JComponent.
 */
public class MoreSelectionLayerUI extends LayerUI<JComponent> {
    private final boolean DEBUG_CLICK_REGION = false;

    /**
     * Label opacity: 0.5 while the pointer is outside the layer, 1 while it is over any part of
     * the layer.
     */
    private float alpha = .5f;
    /**
     * Hit box of the label in layer coordinates, rebuilt on every paint; while it is still null,
     * clicks do nothing.
     */
    private Rectangle mouseRect = null;
    private String category = "";

    private AlertMainView alertView;
    private AlertOnType alertOnType;
    private final static String MORE_STR = "more";

    public MoreSelectionLayerUI(AlertMainView alertView, AlertOnType alertOnType, String category) {
        this.category = category;
        this.alertView = alertView;
        this.alertOnType = alertOnType;
    }

    @Override
    public void installUI(JComponent c) {
        // After the base install, the layer's event mask is set to mouse events so
        // processMouseEvent is called at all; uninstallUI clears it again with 0.
        super.installUI(c);
        ((JLayer)c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK);
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        ((JLayer)c).setLayerEventMask(0);
    }

    protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> layer) {
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            if (mouseRect != null) {
                // The event point is relative to whichever child got the click, so it is converted
                // to layer coordinates to match mouseRect.
                Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), layer);
                if (mouseRect != null && mouseRect.contains(point)) { // just in case
                    // The dialog's owner is found from the layer's parent; the layer itself is not
                    // used as the owner.
                    new AdditionalTemplatesSelectionDialog(alertView, View.getParentDialog(layer.getParent()), true, alertOnType, category);
                }
            }
        } else if (e.getID() == MouseEvent.MOUSE_ENTERED) {
            // Enter and exit refer to the whole layer, not just the label, so hovering anywhere
            // makes the label fully opaque.
            alpha = 1f;
            layer.repaint();
        } else if (e.getID() == MouseEvent.MOUSE_EXITED) {
            alpha = 0.5f;
            layer.repaint();
        }
    }

    public void paint(Graphics g, JComponent layer) {
        super.paint(g, layer);
        Graphics2D g2 = (Graphics2D) g;

        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        Font font = g2.getFont();
        font = new Font(font.getName(), Font.PLAIN, 11);
        g2.setFont(font);
        FontMetrics metrics = g2.getFontMetrics();
        Rectangle2D rect = metrics.getStringBounds(MORE_STR, g2);
        g2.setColor(layer.getForeground());
        // Example: on a layer 200 wide with text 24.0 wide, x = 200 - 24 - 1 = 175, so the text
        // ends one pixel from the right edge; y puts the baseline one descent above the bottom so
        // descenders stay visible.
        int x = (int) (layer.getWidth() - rect.getWidth() - 1);
        int y = layer.getHeight() - metrics.getDescent();
        int w = (int) rect.getWidth();
        int h = (int) rect.getHeight();

        // clickable region of the "more" text in the bottom right corner
        mouseRect = new Rectangle(x, (layer.getHeight() - metrics.getHeight()), w, h);
        // The composite is set last, so it only affects the label text drawn with the current
        // alpha.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        g2.drawString(MORE_STR, x, y);
    }
}

/*
 * Swing layer decoration that paints a small red-X icon at the right edge of the wrapped
 * component. The icon fades in while the pointer is over the layer, and clicking it asks for
 * confirmation before requesting deletion of one template by id. The icon's hit rectangle is
 * recomputed on every paint and read on click, so clicks are matched only after a first paint.
 */
package com.rentazo.fa.view.alert.templates;

import com.rentazo.fa.data.alert.AlertServerMessageUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.plaf.LayerUI;

public class DeleteIconLayerUI extends LayerUI<JComponent> {
    private float alpha = 0.0f;
    /**
     * Shared by all instances and loaded once in the static block; an exception while loading is
     * only printed.
     */
    private static Icon delImage = null;
    private Rectangle mouseRect = null;
    private String templateId = "";
    private Component parent;

    static {
        try {
            delImage = ViewDefaults.getRedXXSmall();
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    public DeleteIconLayerUI(Component parent, String templateId) {
        this.parent = parent;
        this.templateId = templateId;
    }

    /**
     * Without the mask set here the layer gets no mouse events, so neither hover nor click reaches
     * processMouseEvent. The mask covers clicks and enter/exit but not motion, so the icon fades
     * in on entering the layer anywhere, not only over the icon.
     */
    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        ((JLayer) c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK);
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        ((JLayer) c).setLayerEventMask(0);
    }

    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> layer) {
        if (e.getID() == MouseEvent.MOUSE_CLICKED) {
            if (mouseRect != null) {
                Point point = e.getPoint();
                if (mouseRect != null && mouseRect.contains(point)) {
                    deleteTemplate();
                }
            }
        } else if (e.getID() == MouseEvent.MOUSE_ENTERED) {
            alpha = 0.8f;
            layer.repaint();
        } else if (e.getID() == MouseEvent.MOUSE_EXITED) {
            alpha = 0;
            layer.repaint();
        }
    }

    @Override
    public void paint(Graphics g, JComponent layer) {
        super.paint(g, layer);
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(layer.getForeground());

        // draw the icon
        int x = layer.getWidth() - delImage.getIconWidth() - 4;
        // Example: a 200 by 20 layer with an 8 by 8 icon places the icon at x 188, y 6, 4 pixels
        // in from the right edge.
        int y = layer.getHeight() / 2 - delImage.getIconHeight() / 2;
        mouseRect = new Rectangle(x, y, delImage.getIconWidth(), delImage.getIconHeight());
        // Set after super.paint, so only the icon is translucent: alpha 0 hides it, and 0.8 shows
        // it while the pointer is inside.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        delImage.paintIcon(layer, g2, x, y);
    }

    public void deleteTemplate() {
        int response = JOptionPane.showConfirmDialog(parent,
                "Are you sure you want to delete this template?",
                "Confirm Delete",
                JOptionPane.OK_CANCEL_OPTION);
        if (response == JOptionPane.OK_OPTION) {
            if (templateId != null && !templateId.isEmpty()) {
                AlertServerMessageUtil.sendDeleteAlertTemplate(templateId);
            } else {
                StringOut.println("Tried to delete a template with an empty id");
            }
        }
    }
}

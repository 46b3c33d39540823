package com.rentazo.fa.view;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

/**
 * While locked, the wrapped component takes no mouse or key input and is drawn greyed out.
 */
public class DisabledLayerUI extends LayerUI<JComponent> {

    private static final Color VEIL = new Color(128, 128, 128);
    private static final float VEIL_ALPHA = 0.4f;

    private boolean locked = false;
    private JLayer<?> layer;

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        layer = (JLayer<?>) c;
        layer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK
                | AWTEvent.KEY_EVENT_MASK);
    }

    @Override
    public void uninstallUI(JComponent c) {
        ((JLayer<?>) c).setLayerEventMask(0);
        layer = null;
        super.uninstallUI(c);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            if (layer != null) {
                layer.repaint();
            }
        }
    }

    @Override
    public void eventDispatched(AWTEvent e, JLayer<? extends JComponent> l) {
        if (locked && e instanceof InputEvent) {
            ((InputEvent) e).consume();
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        if (locked) {
            Graphics2D g2 = (Graphics2D) g.create();
            try {
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, VEIL_ALPHA));
                g2.setColor(VEIL);
                g2.fillRect(0, 0, c.getWidth(), c.getHeight());
            } finally {
                g2.dispose();
            }
        }
    }
}

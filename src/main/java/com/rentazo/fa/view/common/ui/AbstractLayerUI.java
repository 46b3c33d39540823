package com.rentazo.fa.view.common.ui;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

/**
 * Base for the layer UIs: once installed on a JLayer it receives the mouse, mouse motion,
 * mouse wheel, key and focus events of the layer's components (a subclass may narrow the mask
 * after installUI), and it paints through paintLayer, which draws the layer's view and which
 * subclasses extend to draw over it.
 */
public class AbstractLayerUI<V extends JComponent> extends LayerUI<V>
{
    /**
     * The events the layer delivers to this UI.
     */
    protected long getLayerEventMask()
    {
        return AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
                | AWTEvent.FOCUS_EVENT_MASK;
    }

    @Override
    public void installUI(JComponent c)
    {
        super.installUI(c);
        ((JLayer<?>) c).setLayerEventMask(getLayerEventMask());
    }

    @Override
    public void uninstallUI(JComponent c)
    {
        ((JLayer<?>) c).setLayerEventMask(0);
        super.uninstallUI(c);
    }

    /**
     * Paints through paintLayer, on a copy of the graphics.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void paint(Graphics g, JComponent c)
    {
        Graphics2D g2 = (Graphics2D) g.create();
        try
        {
            paintLayer(g2, (JLayer<? extends V>) c);
        }
        finally
        {
            g2.dispose();
        }
    }

    /**
     * Paints the layer's view; subclasses paint over it after calling this.
     */
    protected void paintLayer(Graphics2D g2, JLayer<? extends V> layer)
    {
        super.paint(g2, layer);
    }
}

/*
 * Draws a half-transparent textured bar with one line of text along the bottom of a wrapped
 * component whenever messages are queued. addMessage and clear change the list and fire a property
 * change, which applyPropertyChange turns into a repaint of the layer.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.view.common.ui.texture.TextureUtil;
import com.rentazo.fa.view.future.spreads.ColorCode;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

/**
 * Layer that draws a message bar at the bottom of the component when there are messages to show.
 */
@SuppressWarnings("serial")
public class AlertExpressionComponentLayerUI extends LayerUI<JComponent>
{
    private static final String MSG = "message";
    private List<String> messages= new ArrayList<String>();

    @Override
    public void paint(Graphics g, JComponent layer)
    {
        super.paint(g, layer);
        Graphics2D g2 = (Graphics2D) g;

        //draw the message bar only when there are messages
        if((messages!=null) && !messages.isEmpty())
        {
            //Sets the text antialiasing property
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            FontMetrics metrics = g2.getFontMetrics();
            int verticalBorder=5;
            int width=layer.getWidth();
            // height is the y of the bar's top edge. The bar is one font line plus 5 pixels above
            // and below, so a 200 pixel layer with a 15 pixel font puts it at 200 - (10 + 15) =
            // 175.
            int height=layer.getHeight()-((verticalBorder*2)+metrics.getHeight());
            // The noise texture is skipped for a zero-width layer, leaving just the dividing line
            // and the text.
            BufferedImage noiseImg = (width > 0) ? TextureUtil.getNoiseImage(ColorCode.DARK_KHAKI, width, layer.getHeight() - height, 20, 0.4f) : null;
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            if (noiseImg != null)
            {
                g2.drawImage(noiseImg, 0, height, null);
            }

            g2.setColor(ColorCode.DARK_GOLDENROD);
            g2.drawLine(0, height, layer.getWidth(), height);

            //draw only the first message
            if((messages.size()>0) && (messages.get(0)!=null))
            {
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                g2.setColor(Color.BLACK);
                // Later messages stay queued but are not shown; the baseline sits the font descent
                // plus the border above the bottom edge.
                g2.drawString(messages.get(0),2, layer.getHeight() - metrics.getDescent() - verticalBorder);
            }
        }
    }

    public void addMessage(String message)
    {
        messages.add(message);
        // The old value 0 never equals the new value, so the event always fires, even for a
        // repeated message.
        firePropertyChange(MSG, 0, message);
    }

    public void clear()
    {
        messages.clear();
        firePropertyChange(MSG, 0, "");
    }

    @Override
    public void applyPropertyChange(PropertyChangeEvent pce, JLayer l)
    {
        if (MSG.equals(pce.getPropertyName()))
        {
            l.repaint();
        }
    }
}

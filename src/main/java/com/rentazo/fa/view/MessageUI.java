/*
 * Draws a blocking message overlay on top of a Swing component wrapped in a JLayer. postMessage
 * stores the text, turns on drawing and locking, and fires a property change that
 * applyPropertyChange turns into a repaint. While drawing is on, paint blurs a snapshot of the
 * layer and draws the text centered in a white rounded box, with an optional "Click to Dismiss"
 * hint below it. While locked, mouse events are consumed before they reach the wrapped component;
 * a click clears the message when the overlay was built with clickToDismiss. clearMessage resets
 * all of this and triggers another repaint.
 */
package com.rentazo.fa.view;

import com.jhlabs.image.GaussianFilter;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.future.spreads.ColorCode;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

public class MessageUI extends LayerUI<JComponent> {

    private String message = "";
    private boolean drawLayer = false;
    /**
     * When true, mouse events are consumed so the wrapped component never sees them; it can be set
     * without a message through lock().
     */
    private boolean lock = false;
    private boolean clickToDismiss = false;


    public MessageUI() {
    }

    public MessageUI(boolean clickToDismiss) {
        this.clickToDismiss = clickToDismiss;
    }

    @Override
    public void installUI( JComponent c ) {
        super.installUI( c );
        JLayer jlayer = ( JLayer ) c;
        // Without this mask processMouseEvent would never be called; the cast assumes the
        // component is the JLayer this UI is installed on.
        jlayer.setLayerEventMask( AWTEvent.MOUSE_EVENT_MASK );
    }

    @Override
    public void uninstallUI( JComponent c ) {
        super.uninstallUI( c );
        JLayer jlayer = ( JLayer ) c;
        jlayer.setLayerEventMask( 0 );
    }

    //overridden method which catches MouseEvents
    @Override
    protected void processMouseEvent(MouseEvent e, JLayer<? extends JComponent> l) {
        // Consuming happens before the dismiss check, so the click that clears the message is
        // itself consumed because lock is still true at that point.
        if (lock) e.consume();
        if ((e.getID() == MouseEvent.MOUSE_CLICKED) && clickToDismiss) {
            clearMessage();
        }
    }

    @Override
    public void paint(Graphics g, JComponent layer) {
        super.paint(g, layer);
        Graphics2D g2 = (Graphics2D)g;

        if (drawLayer) {

            // turn on anti-aliasing
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // apply a Gaussian blur filter to the existing layer that is underneath this message layer
            BufferedImageOp gaussianBlurOp = new GaussianFilter(10f);
            BufferedImage blurBuffer = GraphicUtil.createCompatibleImage(layer.getWidth(), layer.getHeight());
            Graphics2D blurG2D = blurBuffer.createGraphics();
            // Renders the layer into an offscreen image of the same size, which is then drawn back
            // through a Gaussian blur of radius 10 so the content behind the box appears blurred.
            layer.paint(blurG2D);
            blurG2D.dispose();
            g2.drawImage(blurBuffer, gaussianBlurOp, 0, 0);

            // draw a centered rounded rectangle with a thick outline
            FontMetrics metrics = g2.getFontMetrics();
            Rectangle2D messageBounds = metrics.getStringBounds(message, g2);

            int messageBorder = 30;
            int arc = 10;
            // The 30-pixel border is split 15 per side once centered: a 200x16 message in a
            // 400x300 layer gives a 230x46 box at (85,127).
            int rectWidth = (int)messageBounds.getWidth() + messageBorder;
            int rectHeight = (int)messageBounds.getHeight() + messageBorder;
            Point rectPoint = getCenter(
                    layer.getWidth(),
                    layer.getHeight(),
                    rectWidth,
                    rectHeight
            );

            g2.setColor(Color.white);
            g2.fillRoundRect(rectPoint.x, rectPoint.y, rectWidth, rectHeight, arc, arc);
            g2.setStroke(new BasicStroke(2f));
            g2.setColor(Color.black);
            g2.drawRoundRect(rectPoint.x, rectPoint.y, rectWidth, rectHeight, arc, arc);

            // draw the message in the center of the filled rectangle
            Point messagePoint = getCenter(
                    layer.getWidth(),
                    layer.getHeight(),
                    (int)messageBounds.getWidth(),
                    (int)messageBounds.getHeight()
            );


            // drawString takes a baseline, so the ascent is added to the centered top; in the
            // example above the text top lands at y=142, 15 pixels inside the box.
            g2.drawString(message, messagePoint.x, messagePoint.y + metrics.getAscent());

            if (clickToDismiss) {
                String clearMsg = "Click to Dismiss";
                Font oldFont = metrics.getFont();
                // The hint is drawn in a 10-point font of the current family and style; only its x
                // comes from centering, and its baseline sits 20 pixels below the box
                // (127+46+20=193 in the example).
                Font font = new Font(oldFont.getFamily(), oldFont.getStyle(), 10);
                g2.setFont(font);
                metrics = g2.getFontMetrics();
                Rectangle2D clearMsgBounds = metrics.getStringBounds(clearMsg, g2);
                messagePoint = getCenter(
                        layer.getWidth(),
                        layer.getHeight(),
                        (int) clearMsgBounds.getWidth(),
                        (int) clearMsgBounds.getHeight()
                );

                g2.setColor(ColorCode.AGGIE_BLUE);
                g2.drawString(clearMsg, messagePoint.x, rectPoint.y + rectHeight + 20);
                // Restores the original font so later painting with this Graphics is not left at
                // 10 points.
                g2.setFont(oldFont);
            }
        }
    }

    private java.awt.Point getCenter(int width, int height, int compWidth, int compHeight) {
        // Integer division drops the odd pixel, and the result goes negative when the content is
        // larger than the layer.
        int x = (width - compWidth) / 2;
        int y = (height - compHeight) / 2;
        return new java.awt.Point(x, y);
    }

    public String getMessage() {
        return message;
    }

    public void postMessage(String message) {
        this.message = message;
        lock = true;
        drawLayer = true;
        // The old and new values differ, so the event is not dropped as a no-change and
        // applyPropertyChange runs.
        firePropertyChange("message", "", "message");
    }

    public boolean isLocked() {
        return lock;
    }

    public void lock() {
        lock = true;
    }

    public void unlock() {
        lock = false;
    }

    public void clearMessage() {
        message = "";
        drawLayer = false;
        lock = false;
        // Old value 0 and new value "" differ, so this event also reaches applyPropertyChange and
        // the overlay is repainted away.
        firePropertyChange("message", 0, "");
    }

    @Override
    public void applyPropertyChange( PropertyChangeEvent pce, JLayer l ) {
        if ( "message".equals( pce.getPropertyName() ) ) {
            // Only the "message" property triggers a repaint; the repaint of the whole layer is
            // handed to InvokeSwing.now.
            InvokeSwing.now(() -> l.repaint());
        }
    }

}

/*
 * Decorates a component, as a layer, with a countdown shown only in its last 30 seconds. The time
 * appears as M:SS at the top-right corner over a pink bar that fills downward with the elapsed
 * fraction. setExpiresIn converts milliseconds into minutes and seconds and starts an Animator
 * with this UI as its target, and each timingEvent counts down one second and repaints the layer.
 * At 0:00 every listener gets an ActionEvent with command EXPIRED and the component is shaded gray
 * with a tilted EXPIRED stamp; cancel hides it again.
 */
package com.rentazo.fa.view.oe.fx.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayer;

import org.jdesktop.animation.timing.Animator;

public class ExpirationCountdownUI extends AnimationLayerUI {
    private static final String EXPIRED = "EXPIRED";
    private static final Color progressBgColor = Color.pink;
    private static final Color expireBgColor = Color.lightGray;

    List<ActionListener> actionListeners = new ArrayList<>();
    int minutesRemaining = 0;
    int secondsRemaining = 0;
    int duration;

    boolean isDormant = true;
    boolean isExpired = false;
    float fraction;

    Animator animator;
    DecimalFormat minf = new DecimalFormat("#0");
    DecimalFormat secf = new DecimalFormat("00");

    public ExpirationCountdownUI(JComponent component, ActionListener actionListener) {
        super(component);
        if (actionListener != null) {
            actionListeners.add(actionListener);
        }
    }

    @Override
    protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {
        super.paintLayer(g2, l);
        // Only drawn during the last 30 seconds
        if (isDormant || (minutesRemaining > 0 || secondsRemaining > 30)) {
            return;
        }

        int w = l.getSize().width;
        int h = l.getSize().height;

        RenderingHints renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        renderHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2.setRenderingHints(renderHints);

        Font oldFont = g2.getFont();
        Font f = oldFont.deriveFont(oldFont.getSize2D() - 2);
        g2.setFont(f);

        String timeStr = minf.format(minutesRemaining) + ":" + secf.format(secondsRemaining);
        int strlen = g2.getFontMetrics().stringWidth(timeStr);
        int strh = g2.getFontMetrics().getHeight();

        if (isExpired) {
            Composite origComposite = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
            g2.setColor(expireBgColor);
            g2.fillRect(w - strlen - 8, 0, strlen + 8, h);
            g2.fillRect(0, 0, w, h);
            g2.setComposite(origComposite);
            // @formatter:off
            g2.setColor(Color.black);
            // The stamp uses the original font turned by -π/15 radians, about 12 degrees,
            // right-aligned 4 pixels above the bottom edge.
            f = oldFont.deriveFont(AffineTransform.getRotateInstance(-Math.PI / 15));
            // @formatter:on
            g2.setFont(f);
            strlen = g2.getFontMetrics().stringWidth(EXPIRED);
            g2.drawString(EXPIRED, w - strlen, h - 4);
        } else {
            Composite origComposite = g2.getComposite();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
            g2.setColor(progressBgColor);
            // The bar grows with the elapsed fraction; on a 24-pixel-high layer at 0.5 it is 12
            // pixels tall, in a box strlen+8 wide whose text starts 4 pixels in.
            int z = (int) (h * fraction);
            g2.fillRect(w - strlen - 8, 0, strlen + 8, z);

            g2.setComposite(origComposite);
            g2.setColor(Color.black);
            g2.drawString(timeStr, w - strlen - 4, strh);
            g2.setFont(oldFont);
        }
        g2.setFont(oldFont);
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpiresIn(int durationMillis) {
        duration = durationMillis;
        minutesRemaining = durationMillis / 1000 / 60;
        secondsRemaining = (durationMillis - minutesRemaining * 1000 * 60) / 1000;
        isExpired = minutesRemaining == 0 && secondsRemaining == 0;
        isDormant = false;
        if (animator != null) {
            animator.stop();
            animator = null;
        }
        // Runs before any animator is made, so a zero or sub-second duration notifies listeners at
        // once and starts no animator.
        showTimeRemaining();
        if (isExpired) {
            return;
        }
        animator = new Animator(durationMillis, this);
        animator.setResolution(1000);
        animator.start();
    }

    public void showTimeRemaining() {
        if (minutesRemaining == 0 && secondsRemaining == 0) {
            notifyExpire();
        }
        layer.repaint();
    }

    public void cancel() {
        isDormant = true;
        isExpired = false;
        if (animator != null) {
            animator.stop();
            animator = null;
        }
        fraction = 0;
        layer.repaint();
    }

    @Override
    public void timingEvent(float fraction) {
        this.fraction = fraction;
        // Expiry is marked at 0:01 so the repaint showing 0:00 already draws the expired stamp;
        // unlike the label, no dormant check is made here.
        if (secondsRemaining == 1 && minutesRemaining == 0) {
            isExpired = true;
        }
        if (secondsRemaining > 0) {
            secondsRemaining--;
        } else if (minutesRemaining > 0) {
            minutesRemaining--;
            secondsRemaining = 59;
        }
        showTimeRemaining();
    }

    public void addActionListener(ActionListener actionListener) {
        actionListeners.add(actionListener);
    }

    private void notifyExpire() {
        // Stopping the animator ends timing events once 0:00 is reached; the reference stays until
        // cancel or setExpiresIn replaces it.
        if (animator != null) {
            animator.stop();
        }
        for (ActionListener actionListener : actionListeners) {
            actionListener.actionPerformed(new ActionEvent(this, 0, EXPIRED));
        }
    }

}

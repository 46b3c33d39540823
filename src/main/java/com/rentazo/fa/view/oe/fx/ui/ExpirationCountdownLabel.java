/*
 * Paints a small countdown clock as a label: the remaining time as M:SS on the right and, on the
 * left, a translucent disc with a red hand that sweeps one turn over the whole duration.
 * setExpiresIn starts an Animator with this label as its timing target. Each timingEvent stores
 * the elapsed fraction, counts down one second and repaints. At 0:00 every listener receives an
 * ActionEvent with command EXPIRED and the disc turns gray and struck through; cancel returns the
 * label to its blank dormant state.
 */
package com.rentazo.fa.view.oe.fx.ui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

public class ExpirationCountdownLabel extends JLabel implements TimingTarget {
    private static final String EXPIRED = "EXPIRED";

    List<ActionListener> actionListeners = new ArrayList<>();
    int minutesRemaining = 0;
    int secondsRemaining = 0;
    int duration;
    /**
     * True until setExpiresIn runs and again after cancel; while true nothing is painted and
     * timing events are ignored.
     */
    boolean isDormant = true;
    boolean isExpired = false;
    float fraction;

    Animator animator;
    DecimalFormat minf = new DecimalFormat("#0");
    DecimalFormat secf = new DecimalFormat("00");

    public ExpirationCountdownLabel(ActionListener actionListener) {
        if (actionListener != null) {
            actionListeners.add(actionListener);
        }
        setMinimumSize(new Dimension(50, 20));
        setPreferredSize(new Dimension(50, 20));
    }

    @Override
    public void paintComponent(Graphics g) {
        // super.paintComponent is not called, so the label's own text and icon are never drawn.
        Graphics2D g2 = (Graphics2D) g;
        if (isDormant) {
            return;
        }
        // At the preferred 50x20 size these give cx=14, cy=10, r=7 and tx=37.
        int cx = getSize().width / 4 + 2;
        int cy = getSize().height / 2;
        int tx = 3 * getSize().width / 4;
        int r = cy / 2 + 2;

        if (!isExpired) {

            Font oldFont = g2.getFont();
            Font f = oldFont.deriveFont(oldFont.getSize2D() - 2);
            g2.setFont(f);

            // Seconds are zero-padded and minutes are not, so 1 minute 5 seconds prints 1:05.
            String timeStr = minf.format(minutesRemaining) + ":" + secf.format(secondsRemaining);
            int strlen = g2.getFontMetrics().stringWidth(timeStr);
            int strh = g2.getFontMetrics().getHeight();
            g2.drawString(timeStr, tx - (strlen / 2), strh);
        }

        RenderingHints renderHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        renderHints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2.setRenderingHints(renderHints);

        Composite origComposite = g2.getComposite();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        g2.setColor(isExpired ? Color.gray : Color.white);
        g2.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);

        int degrees = 0;
        if (isExpired) {
            g2.setColor(Color.red);
            // In screen coordinates 225 degrees is upper-left and 45 is lower-right, so the strike
            // runs diagonally across the disc.
            int x1 = cx + (int) (r * Math.cos(Math.toRadians(225)));
            int y1 = cy + (int) (r * Math.sin(Math.toRadians(225)));
            int x2 = cx + (int) (r * Math.cos(Math.toRadians(45)));
            int y2 = cy + (int) (r * Math.sin(Math.toRadians(45)));

            g2.setStroke(new BasicStroke(1.5f));
            g2.drawArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
            g2.drawLine(x1, y1, x2, y2);
        } else {
            g2.setColor(Color.black);
            g2.drawArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
            // The hand starts at -90 degrees, straight up, and turns clockwise as fraction grows:
            // 0.25 gives 0 (right), 0.5 gives 90 (down), 1.0 gives 270 (up again).
            degrees = 270 - (int) (360f * (1.0f - fraction));
            g2.setComposite(origComposite);
            g2.setColor(Color.red);
            g2.setStroke(new BasicStroke(3f));
            int x = cx + (int) (r * Math.cos(Math.toRadians(degrees)));
            int y = cy + (int) (r * Math.sin(Math.toRadians(degrees)));
            g2.drawLine(cx, cy, x, y);
        }
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setExpiresIn(int durationMillis) {
        duration = durationMillis;
        minutesRemaining = durationMillis / 1000 / 60;
        // Leftover milliseconds are dropped: 125500 ms gives 2:05, and 999 ms gives 0:00, which
        // counts as expired at once.
        secondsRemaining = (durationMillis - minutesRemaining * 1000 * 60) / 1000;
        isExpired = minutesRemaining == 0 && secondsRemaining == 0;
        isDormant = false;
        if (animator != null) {
            animator.stop();
            animator = null;
        }
        // Any running animator was stopped above, so one animator drives the countdown; resolution
        // 1000 asks for a timing event about every second.
        animator = new Animator(durationMillis, this);
        animator.setResolution(1000);
        animator.start();
        showTimeRemaining();
    }

    public void showTimeRemaining() {
        if (minutesRemaining == 0 && secondsRemaining == 0) {
            notifyExpire();
        }
        repaint();
    }

    public void cancel() {
        isDormant = true;
        isExpired = false;
        if (animator != null) {
            animator.stop();
            animator = null;
        }
        fraction = 0;
        repaint();
    }

    @Override
    public void timingEvent(float fraction) {
        if (isDormant) {
            return;
        }
        this.fraction = fraction;
        // Expiry is set one step early, at 0:01, so the repaint showing 0:00 already draws the
        // expired disc; at 1:00 the borrow gives 0:59.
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

    @Override
    public void begin() {

    }

    @Override
    public void end() {

    }

    @Override
    public void repeat() {

    }

}

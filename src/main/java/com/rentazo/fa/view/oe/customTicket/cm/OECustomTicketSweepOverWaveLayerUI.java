/*
 * Paints a translucent band that sweeps left to right across a JLayer each time triggerWave is
 * called. A timing-framework Animator drives the position property from 0 to 1 through
 * setPosition, each change repaints the layer, and paintLayer draws the band only while that
 * animator runs. The band is made of two gradients: a 120-pixel fade-in to the wave color followed
 * by a 60-pixel fade-out. installUI has to run first, because painting needs the stored layer and
 * the animation length depends on its width.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.rentazo.fa.view.common.ui.AbstractLayerUI;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JLayer;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * A layer UI that paints a wave sweeping from left to right across the layer.
 */
public class OECustomTicketSweepOverWaveLayerUI extends AbstractLayerUI<JComponent> {

    private static final int WAVE_LEFT_SIDE_WIDTH = 120;
    private static final int WAVE_RIGHT_SIDE_WIDTH = 60;
    /**
     * The full band is 180 pixels wide.
     */
    private static final int WAVE_WIDTH = WAVE_RIGHT_SIDE_WIDTH + WAVE_LEFT_SIDE_WIDTH;

    private Color origColor;
    private Color transparentColor;
    private Color waveColor;
    private GradientPaint gp1 = null;
    private GradientPaint gp2 = null;

    private Animator waveAnimator;
    private float position = 0f;

    private JLayer<JComponent> layer;

    private KeyFrames keyFrames = null;

    /**
     * The value -1 differs from any real width, so the first trigger records the current width.
     */
    private int lastWidth = -1;

    public OECustomTicketSweepOverWaveLayerUI() {
        super();

        setWaveColor(Color.GRAY);

        Float[] positionRange = {0f, 1f};
        KeyValues<Float> keyValues = KeyValues.create(positionRange);

        keyFrames = new KeyFrames(keyValues);
    }

    public void installUI(JComponent c) {
        super.installUI(c);
        layer = (JLayer<JComponent>)c;
        // A mask of 0 means the layer receives no input events and only paints.
        layer.setLayerEventMask(0);
    }

    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
    }

    // ==========================================================

    public void setWaveColor(Color color) {
        Color lastColor = origColor;
        origColor = color;

        // The colors are rebuilt only when the color changes: alpha 160 for the wave, alpha 0 for
        // the edges. Clearing the gradients makes paintLayer recreate them with the new colors.
        if (lastColor == null || !lastColor.equals(color)) {
            waveColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 160);
            transparentColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), 0);
            gp1 = gp2 = null;

            if (layer != null) {
                layer.repaint();
            }
        }
    }

    // ==========================================================

    private Animator createWaveAnimator() {

        int w = 0;
        if (layer != null) {
            w = layer.getWidth();
        }

        // Widths below 400, including an uninstalled layer's 0, count as 400. The duration is then
        // 300 + w/6 ms, so 400 gives 366 ms, 1200 gives 500 ms, and any width from 10200 up
        // reaches the 2000 ms cap.
        if (w < 400) {
            w = 400;
        }

        // longer total duration for bigger widths
        int msec = 300 + (w / 6);

        if (msec > 2000) {
            msec = 2000;
        }

        // PropertySetter reaches setPosition through the name "position", so getPosition and
        // setPosition must keep those names for the animation to work.
        Animator animator = PropertySetter.createAnimator(msec, this, "position", keyFrames);

        animator.setStartDirection(Animator.Direction.FORWARD);

        animator.addTarget(new TimingTargetAdapter() {
            public void begin() {
            }

            public void end() {
            }

            public void timingEvent(float fraction) {
            }
        });

        // The first tenth of the run speeds up from rest.
        animator.setAcceleration(0.1f);

        return animator;
    }

    public void triggerWave(Color color) {
        setWaveColor(color);
        triggerWave();
    }

    private void triggerWave() {

        if (waveAnimator != null && waveAnimator.isRunning()) {
            waveAnimator.stop();
        }

        int width = 0;
        if (layer != null) {
            width = layer.getWidth();
        }

        // The animator's duration depends on the width, so a resized layer needs a new one.
        if (lastWidth != width) {
            lastWidth = width;

            // invalidate old animator as size changed
            waveAnimator = null;
        }

        if (waveAnimator == null) {
            waveAnimator = createWaveAnimator();
        }

        // Each trigger restarts the sweep from the left edge, even if the animator was stopped
        // midway.
        waveAnimator.setStartFraction(0f);
        waveAnimator.setStartDirection(Animator.Direction.FORWARD);

        waveAnimator.start();
    }

    // ==========================================================

    protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {

        super.paintLayer(g2, l);

        if (waveAnimator != null && waveAnimator.isRunning() && layer != null) {

            int h = layer.getHeight();
            int w = layer.getWidth();
            if (h == 0 || w == 0) {
                return;
            }

            // Position 0 puts the band at -180, fully off the left edge, and position 1 puts it at
            // w, just past the right edge. For w = 600 and position 0.5, the result is 780 * 0.5 -
            // 180 = 210.
            int waveX = (int)((w + WAVE_WIDTH) * position) - WAVE_WIDTH;

            // The gradients are built once at the origin and reused, because the translate calls
            // move them along with the band.
            if (gp1 == null) {
                gp1 = new GradientPaint(0, 0, transparentColor, WAVE_LEFT_SIDE_WIDTH, 0, waveColor);
            }

            if (gp2 == null) {
                gp2 = new GradientPaint(0, 0, waveColor, WAVE_RIGHT_SIDE_WIDTH, 0, transparentColor);
            }

            // translate to wave origin
            g2.translate(waveX, 0);

            // draw the thing
            g2.setPaint(gp1);
            g2.fillRect(0, 0, WAVE_LEFT_SIDE_WIDTH, h);

            g2.translate(WAVE_LEFT_SIDE_WIDTH, 0);
            g2.setPaint(gp2);
            g2.fillRect(0, 0, WAVE_RIGHT_SIDE_WIDTH, h);

            // translate back
            g2.translate(-(waveX + WAVE_LEFT_SIDE_WIDTH), 0);
        }
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
        if (layer != null) {
            layer.repaint();
        }
    }
}

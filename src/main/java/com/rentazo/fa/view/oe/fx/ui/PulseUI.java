/*
 * Paints a pulsing highlight over a layered component. While pulsing is on, a looping 1.5-second
 * animator feeds a fraction into timingEvent, which repaints the layer. paintLayer then fills the
 * inner rounded rectangle with a half-transparent gradient from darker to brighter background
 * whose end moves right with the fraction. setColor instead starts a single 750 ms run; the two
 * setters share one animator field, so starting either stops the other.
 */
package com.rentazo.fa.view.oe.fx.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.JLayer;

import org.jdesktop.animation.timing.Animator;

public class PulseUI extends AnimationLayerUI {

	Color color;
	int alpha = 127;
	Animator animator;
	boolean isPulsing = false;
	float fraction;

	public PulseUI(JComponent c) {
		super(c);
	}

	@Override
	protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {
		super.paintLayer(g2, l);

		if (isPulsing) {
			Paint origPaint = g2.getPaint();
			Composite origComposite = g2.getComposite();
			// Gradient end x scales with the fraction, e.g. fraction 0.5 on a 200-wide layer ends
			// the gradient at x=100.
			int w = (int) (fraction * l.getWidth());
			int h = l.getHeight() / 2;
			GradientPaint p = new GradientPaint(0, h, l.getBackground().darker(), w, h, l.getBackground().brighter());
			g2.setPaint(p);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
			g2.fillRoundRect(1, 1, l.getWidth() - 2, l.getHeight() - 2, 3, 3);
			g2.setPaint(origPaint);
			g2.setComposite(origComposite);
		}
	}

	public Color getColor() {
		return color;
	}

	public void setColor(final Color color) {
		this.color = color;
		// Stops whatever animator is running, a pulse loop included.
		if (animator != null) {
			animator.stop();
			animator = null;
		}
		if (color != null) {
			animator = new Animator(750, this);
			animator.setResolution(35);
			animator.start();
		}
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void timingEvent(float fraction) {
		this.fraction = fraction;
		// For example, fraction 0.25 gives (int)(255 * 0.75) = 191.
		alpha = (int) (255.0 * (1.0 - fraction));
		layer.repaint();
	}

	public boolean isPulsing() {
		return isPulsing;
	}

	public void setPulsing(boolean isPulsing) {
		this.isPulsing = isPulsing;
		if (isPulsing) {
			if (animator != null) {
				animator.stop();
			}
			// A repeat count of -1 loops until stopped, restarting every 1500 ms.
			animator = new Animator(1500, -1.0, Animator.RepeatBehavior.LOOP, this);
			animator.setResolution(50);
			animator.start();
		} else if (animator != null) {
			animator.stop();
			animator = null;
			// Repaints once more so the overlay is cleared, since paintLayer now skips it.
			layer.repaint();
		}
	}

}

/*
 * Draws a spinning wait indicator of twelve bars at the center of the layer while waiting is on.
 * setWait starts or stops a Swing timer that advances count every 100 ms. Each step fires a
 * property change that applyPropertyChange turns into a repaint, and paint shades the bars from
 * count.
 */
package com.rentazo.fa.view.future.spreads.jxlayers;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.Timer;
import javax.swing.plaf.LayerUI;

public class WaitStateLayerUI extends LayerUI<JComponent> implements
		ActionListener {
	private boolean isWaiting = false;
	private Timer timer;
	int count = 0;

	public WaitStateLayerUI() {
		// The timer is created stopped; only setWait(true) starts it.
		timer = new Timer(100, this);
	}

	@Override
	public void paint(final Graphics g, JComponent c) {
		super.paint(g, c);
		final Graphics2D g2 = (Graphics2D) g;

		if (isWaiting) {
			int x = c.getWidth() / 2;
			int y = c.getHeight() / 2;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.translate(x, y);

			// One bar is drawn per 30-degree turn. The bar where (i + count) % 12 is 0 is opaque,
			// the next three fade by 0.2 each, and the rest stay at 0.2. With count 3, bar i = 9
			// is opaque, so each tick moves the bright bar on by one position.
			for (int i = 11; i >= 0; i--) {
				if (0 == (i + count) % 12) {
					g2.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 1f));
					g2.fillRoundRect(10, -2, 15, 4, 4, 4);
				} else if (1 == (i + count) % 12) {
					g2.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 0.8f));
					g2.fillRoundRect(10, -2, 15, 4, 4, 4);
				} else if (2 == (i + count) % 12) {
					g2.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 0.6f));
					g2.fillRoundRect(10, -2, 15, 4, 4, 4);
				} else if (3 == (i + count) % 12) {
					g2.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 0.4f));
					g2.fillRoundRect(10, -2, 15, 4, 4, 4);
				} else {
					g2.setComposite(AlphaComposite.getInstance(
							AlphaComposite.SRC_OVER, 0.2f));
					g2.fillRoundRect(10, -2, 15, 4, 4, 4);
				}
				g2.rotate(Math.PI / 6);
			}
		}
	}

	public void setWait(boolean wait) {
		isWaiting = wait;
		// The old value is always the opposite of the new one, so the event fires and repaints
		// even when the flag is unchanged.
		firePropertyChange("wait", !wait, wait);
		if (isWaiting)
			timer.start();
		else
			timer.stop();
	}

	/**
	 * Repaints are driven by the "count" property that the timer fires and the "wait" property.
	 */
	public void applyPropertyChange(PropertyChangeEvent pce, JLayer l) {
		if ("count".equals(pce.getPropertyName()) || "wait".equals(pce.getPropertyName())) {
			l.repaint();
		}
	}

	public void actionPerformed(ActionEvent e) {
		count++;
		// Keeps count in the 0..11 range that paint uses.
		if (count > 11) {
			count = 0;
		}
		// The old value is the previous step, so every tick, including the wrap to 0, fires an event.
		firePropertyChange("count", count == 0 ? 11 : count - 1, count);
	}

}

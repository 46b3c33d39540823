/*
 * Draws a semi-transparent "Order Impact Alert" banner that slides down from the top edge of a
 * JLayer over an order-entry panel, and opens a pretrade window when the banner is clicked. A
 * timing-framework Animator drives the "display" property through setDisplay, which stores how
 * hidden the banner is and fires a "repaint" property change that applyPropertyChange turns into a
 * layer repaint. paint records the banner's rectangle in shared fields, and the mouse listener on
 * the parent view hit-tests clicks against that rectangle.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.pretrade.PretradeFrame;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

public class OrderEntryViewLayerUI extends LayerUI<JPanel> {
	private Animator openAnimation;
	/**
	 * 1 means the banner sits entirely above the top edge, and 0 means it is fully shown; values
	 * in between are animation frames.
	 */
	private float hiddenPercent = 1;
	/**
	 * These fields are written by paint and read by the click listener; width and height change
	 * only while the banner is drawn.
	 */
	private int borderX = 0;
	private int borderY = 0;
	private int borderWidth = 0;
	private int borderHeight = 0;

	private OEView parentView;
	JLayer<? extends JPanel> layer;

	public OrderEntryViewLayerUI(final OEView parentView) {
		super();
		this.parentView = parentView;
		// Each 200 ms frame sets the "display" property through setDisplay; running forward moves
		// it from 0 to 1 (hide), and running backward moves it from 1 to 0 (show).
		openAnimation = PropertySetter.createAnimator(200, this, "display", new Float[] { 0.0f, 1.0f });
		openAnimation.setAcceleration(.4f);
		openAnimation.setDeceleration(.2f);

		if (this.parentView != null) {
			this.parentView.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent me) {
					Point point = me.getPoint();

					if (layer != null && layer.getView() != null) {
						SwingUtilities.convertPointFromScreen(point, layer.getView());
					}

					// The hit test includes the edges of the rectangle.
					if (point.x >= borderX && point.x <= borderX + borderWidth && point.y >= borderY && point.y <= borderY + borderHeight) {
						SymbolData data = OrderEntryViewLayerUI.this.parentView.getSymbolData();
						JComponent cmp = OrderEntryViewLayerUI.this.parentView.getOrderSizeComponent();

						// The quantity stays 0 unless the size component is a SizeIncrementEditor;
						// intValue truncates, so 12.7 becomes 12.
						int qty = 0;
						if (cmp instanceof SizeIncrementEditor) {
							SizeIncrementEditor cmp1 = (SizeIncrementEditor) cmp;
							Double value = cmp1.getDouble();
							qty = value.intValue();
						}

						new PretradeFrame(OrderEntryViewLayerUI.this.parentView, data, qty, 1);

						// hide the pretrade alert
						hidePretradeAlert();
					}
				}
			});
		}
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		((JLayer) c).setLayerEventMask(0);
	}

	@Override
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
	}

	@Override
	public void paint(Graphics g, JComponent layer) {
		super.paint(g, layer);

		final Graphics2D g2 = (Graphics2D) g;

		FontMetrics metrics = g2.getFontMetrics(g2.getFont());
		String message = "Order Impact Alert";
		int leftPos = (layer.getWidth() - metrics.stringWidth(message)) / 2;
		int borderStrokeThickness = 1;
		// With a font height of 15, a descent of 4 and a 1-pixel stroke, the banner is 15 + 4 + 2
		// = 21 pixels tall.
		int height = metrics.getHeight() + metrics.getDescent() + borderStrokeThickness * 2;

		borderX = leftPos;

		// At hiddenPercent 0.5 with a height of 21, the cast gives 10, so the banner top sits at
		// -10 and half of it is visible.
		borderY = 0 - (int) (hiddenPercent * height);

		// A fully hidden banner draws nothing.
		if (hiddenPercent != 1) {
			borderWidth = metrics.stringWidth(message) + borderStrokeThickness * 2;
			borderHeight = height;

			int filledBoxX = borderX + borderStrokeThickness;
			int filledBoxY = borderY + borderStrokeThickness;
			int filledBoxWidth = borderWidth - borderStrokeThickness;
			int filledBoxHeight = borderHeight - borderStrokeThickness;

			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .75f));

			g2.setColor(Color.RED);
			g2.fillRect(filledBoxX, filledBoxY, filledBoxWidth, filledBoxHeight);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
			g2.setColor(Color.BLACK);
			g2.setStroke(new BasicStroke(borderStrokeThickness));
			g2.drawRect(borderX, borderY, borderWidth, borderHeight);

			g2.setColor(Color.WHITE);
			g2.drawString(message, filledBoxX, filledBoxY + metrics.getHeight());
		}
	}

	public void hidePretradeAlert() {
		// Hiding is skipped when the banner is already fully hidden.
		if (getDisplay() < 1) {
			slideUp();
			firePropertyChange("repaint", 0, true);
		}
	}

	public void showPretradeAlert() {
		slideDown();
		firePropertyChange("repaint", 0, true);
	}

	public void slideUp() {
		// When the direction reverses mid-animation, the new run resumes from the current fraction
		// so the banner does not jump.
		if (openAnimation.isRunning()) {
			float f = openAnimation.getTimingFraction();
			openAnimation.stop();
			openAnimation.setStartFraction(f);
		} else {
			// When idle, hiding starts from fully shown (0).
			openAnimation.setStartFraction(0f);
		}
		openAnimation.setStartDirection(Animator.Direction.FORWARD);
		openAnimation.start();
	}

	public void slideDown() {
		if (openAnimation.isRunning()) {
			float f = openAnimation.getTimingFraction();
			openAnimation.stop();
			openAnimation.setStartFraction(f);
		} else {
			// If the banner is hidden (display 1), this starts at 1 and slides down. If it is
			// shown (display 0), this starts at 0 and the banner stays shown.
			openAnimation.setStartFraction(getDisplay());
		}
		openAnimation.setStartDirection(Animator.Direction.BACKWARD);
		openAnimation.start();
	}

	public float getDisplay() {
		return hiddenPercent;
	}

	/**
	 * The animator calls this on every frame.
	 */
	public void setDisplay(float alpha) {
		this.hiddenPercent = alpha;
		firePropertyChange("repaint", 0, true);
	}

	@Override
	public void applyPropertyChange(PropertyChangeEvent pce, JLayer l) {
		if ("repaint".equals(pce.getPropertyName())) {
			l.repaint();
		}
	}
}

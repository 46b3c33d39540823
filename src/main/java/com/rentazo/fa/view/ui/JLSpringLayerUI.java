/*
 * Plays a 300 ms animation on a JLayer in which an image grows from its own size and fades out,
 * centred on an area of another component. showSpring converts that area into layer coordinates
 * and starts a Timing Framework animator that drives zoom from 0 to 1 through setZoom, which
 * repaints on each step. Paint draws only while the animation runs and enabled is true; the
 * animation's end turns enabled off, so a caller must call setEnabled(true) before each show.
 */
package com.rentazo.fa.view.ui;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * A LayerUI that plays a short animation of an image growing and fading out over a source area.
 */
public class JLSpringLayerUI extends LayerUI<JComponent> {
	/**
	 * At zoom 1 the image is drawn at 3.5 times its size: its own size plus 2.5 times it.
	 */
	private static final float MAGNIFY_FACTOR = 2.5f;
	private JLayer<JComponent> layer;
	private Image image;
	private Rectangle bounds;
	private float zoom = 0;
	private boolean isDrawing = false;
	private boolean enabled = false;

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);
		layer = (JLayer) c;

		layer.getGlassPane().setLayout(null);
		layer.getGlassPane().setVisible(true);

	}

	public void showSpring(final Component sourceComponent, final Rectangle sourceBounds, final Image image) {
		bounds = SwingUtilities.convertRectangle(sourceComponent, sourceBounds, layer);
		this.image = image;

		// PropertySetter finds the zoom property by name, so getZoom and setZoom must keep these
		// public names.
		final Animator animator =
			PropertySetter.createAnimator(300, this, "zoom", new Float[] { 0.0f, 1.0f });
		final TimingTargetAdapter t = new TimingTargetAdapter() {
			public void begin() {
				isDrawing = true;
			}

			@Override
			public void end() {
				isDrawing = false;
				setEnabled(false);
			}
		};
		animator.addTarget(t);
		// Eases in over the first 20% and out over the last 40% of the run.
		animator.setAcceleration(0.2f);
		animator.setDeceleration(.4f);
		animator.start();
	}

	public void setEnabled(final boolean b) {
		enabled = b;
	}

	@Override
	public void paint(final Graphics g, final JComponent c) {
		super.paint(g, c);

		if (!enabled) {
			return;
		}

		if (isDrawing && (image != null) && (bounds != null)) {

			// A 40-pixel-wide image at zoom 0.5 is drawn 40 + 40 * 2.5 * 0.5 = 90 wide at alpha
			// 0.5; x may go negative so the image stays centred on bounds.
			int width = image.getWidth(layer);
			width += (int) (image.getWidth(layer) * MAGNIFY_FACTOR * getZoom());
			int height = image.getHeight(layer);
			height += (int) (image.getHeight(layer) * MAGNIFY_FACTOR * getZoom());
			final int x = (bounds.width - width) / 2;
			final int y = (bounds.height - height) / 2;

			final Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setComposite(AlphaComposite.SrcOver.derive(1f - getZoom()));
			g2d.drawImage(image, x + bounds.x, y + bounds.y, width, height, null);
			g2d.dispose();
		}
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(final float zoom) {
		this.zoom = zoom;
		// Needs installUI to have set layer before the animation runs.
		layer.repaint();
	}
}

package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.ColorScheme;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import org.jdesktop.animation.timing.Animator;

/**
 * LayerUI that draws the cross hair and the analytics wait image over the
 * chart panes.
 */
class MultiChartLayerUI extends LayerUI<MultiChartMultiPaneView> implements AnalyticsCompletionListener {
	private boolean doCrossHair = false;
	private boolean isAnalyticsWait = false;
	private Animator analyticsWaitAnimator;
	private MultiChartView parent;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            - Parent chart.
	 * @param waitAnimator
	 *            - The animator which controls the wait image fade
	 */
	public MultiChartLayerUI(final MultiChartView parent, final Animator waitAnimator) {
		this.parent = parent;
		this.analyticsWaitAnimator = waitAnimator;
	}

	/**
	 * Install the mouse event listener
	 * 
	 * @param c
	 *            JComponent JLayer to start listening
	 */
	@Override
	public void installUI(final JComponent c) {
		// Without this mask the JLayer never routes mouse or motion events to processMouseEvent or
		// processMouseMotionEvent.
		super.installUI(c);
		((JLayer) c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * Remove the mouse event listener
	 * 
	 * @param c
	 *            - JComponent
	 */
	@Override
	public void uninstallUI(final JComponent c) {
		super.uninstallUI(c);
		((JLayer) c).setLayerEventMask(0);
	}

	/**
	 * Toggle the cross hair on mouse press and release, and show or hide the
	 * chart info when the mouse enters or leaves the layer.
	 * 
	 * @param e
	 *            - MouseEvent passed by swing
	 * @param layer
	 *            = The associated JLayer
	 */
	@Override
	protected void processMouseEvent(final MouseEvent e, final JLayer<? extends MultiChartMultiPaneView> layer) {
		// In cross-hair mode the hair shows only while a button is held.
		if (parent.getCurrentMouseTool() == ChartCursorMode.CROSS_HAIR) {
			if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				this.doCrossHair = false;
				layer.repaint();
			}
			else if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				this.doCrossHair = true;
				layer.repaint();
			}
		}

		if (e.getID() == MouseEvent.MOUSE_ENTERED) {
			parent.fireShowChartInfo();
			layer.repaint();
		} 
		else if (e.getID() == MouseEvent.MOUSE_EXITED) {
			parent.fireHideChartInfo();
			layer.repaint();
		}
		super.processMouseEvent(e, layer);
	}

	/**
	 * Pass Mouse motion events the super and have it repaint the layer.
	 * 
	 * @param e
	 *            - MouseEvent
	 * @param layer
	 *            - JLayer
	 */
	@Override
	protected void processMouseMotionEvent(final MouseEvent e, final JLayer<? extends MultiChartMultiPaneView> layer) {
		// repaint only queues a paint, so the flag set on the next line is still seen. A plain
		// move clears the flag, and only a drag in cross-hair mode keeps it.
		super.processMouseMotionEvent(e, layer);
		layer.repaint();
		this.doCrossHair = (e.getID() == MouseEvent.MOUSE_DRAGGED && parent.getCurrentMouseTool() == ChartCursorMode.CROSS_HAIR);
	}

	/**
	 * Draw the cross hair if it is active. This code will provide the lines and
	 * labels.
	 * 
	 * @param g
	 *            - The swing Graphics to do the drawing
	 * @param layer
	 *            - This layers JComponent
	 */
	@Override
	public void paint(final Graphics g, final JComponent layer) {
		super.paint(g, layer);

		// Paint a cross-hair over the image.
		Graphics2D g2 = (Graphics2D) g;

		if (doCrossHair) {

			// The pointer is in screen coordinates, so each view is hit-tested in screen
			// coordinates too.
			PointerInfo pointer = MouseInfo.getPointerInfo();
			// Copied because it is converted in place below.
			Point point = (Point) pointer.getLocation().clone();
			Point ypoint = null;
			ChartView selectedView = null;

			FontMetrics metrics = g2.getFontMetrics(g2.getFont());

			// --- iterate through the views to find if the mouse is over
			// one ---
			List<ChartView> chartViewList = parent.getChartViewList();
			for (ChartView view : chartViewList) {
				// --- use global coordinates to do the hit test
				// ---
				Point compPt = new Point(0, 0);
				SwingUtilities.convertPointToScreen(compPt, view);

				int x2 = compPt.x + view.getWidth();
				int y2 = compPt.y + view.getHeight();
				if (point.x >= compPt.x && point.x <= x2 && point.y >= compPt.y
						&& point.y <= y2) {
					selectedView = view;
					break;
				}
			}
			// Nothing is drawn when the pointer is over none of the views.
			if (selectedView != null) {
				ypoint = (Point) pointer.getLocation().clone();
				SwingUtilities.convertPointFromScreen(ypoint, selectedView);

				// The value comes from the view under the pointer, while the lines span the whole
				// layer in layer coordinates.
				long yValue = selectedView.getYAxis().getYValue(ypoint.y);
				String label = selectedView.getYAxis().getLabelString(yValue);

				SwingUtilities.convertPointFromScreen(point, layer);
				ColorScheme currentScheme = parent.getCurrentColorScheme();
				Color symbol0Color = currentScheme.getColor("SB0");
				g2.setColor(symbol0Color);
				g2.drawLine(point.x, 0, point.x, layer.getHeight());
				g2.drawLine(0, point.y, layer.getWidth(), point.y);

				// A 45% opaque black box sits behind the label; the alpha is restored to opaque
				// for the text.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .45f));
				g2.setColor(Color.BLACK);
				g2.fillRoundRect(point.x + 2, point.y - metrics.getHeight() + metrics.getDescent(),
						metrics.stringWidth(label), metrics.getHeight() - 3, 3, 3);

				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
				g2.setColor(Color.WHITE);
				g2.drawString(label, point.x + 2, point.y - 2);
			}
		}

		if (isAnalyticsWait) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, parent.getAlpha()));
			// The wait image sits 10 px from the left and 40 px above the bottom, faded by the
			// parent's alpha.
			g2.drawImage(parent.image, 10, layer.getHeight() - 40, null);
		}
	}

	/**
	 * Notification from the request handler that the operation completed. We
	 * use this to signal to the work animator to stop.
	 */
	@Override
	public void requestCompleted() {
		this.isAnalyticsWait = false;
		if (analyticsWaitAnimator.isRunning()) {
			analyticsWaitAnimator.stop();
		}
		firePropertyChange("request", null, null);
	}

	/**
	 * Notification from the request handler that the operation started. We use
	 * this to start the work animation.
	 * 
	 */
	@Override
	public void requestStarted() {
		this.isAnalyticsWait = true;
		// Starts only when idle, so repeated start notices do not restart the fade.
		if (!analyticsWaitAnimator.isRunning()) {
			analyticsWaitAnimator.start();
		}
		firePropertyChange("request", null, null);
	}

	/**
	 * Mark the layer as dirty and in need of being repainted.
	 */
	public void setDirty() {
		firePropertyChange("request", null, null);
	}

	/**
	 * Repaint the layer when a "request" property change arrives.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void applyPropertyChange(final PropertyChangeEvent pce, final JLayer l) {
		if ("request".equals(pce.getPropertyName())) {
			l.repaint();
		}
	}
}

/*
 * Adds a popup to a layered component: a click inside a small triangle at the component's
 * bottom-right corner opens a headless popup window holding the given panel, and two light grey
 * diagonal strokes painted in that corner mark the spot. addPopupBehavior creates the popup and
 * wires window, mouse, motion and key listeners that share the dlg field and the Shift flag;
 * dispose and close do nothing until it has run. The popup's location is looked up in
 * DialogSettings under the settings key on each open and saved there when its window closes.
 */
package com.rentazo.fa.view.oe.fx.ui;

import com.rentazo.fa.view.common.ui.DialogSettings;
import com.rentazo.fa.view.common.ui.NHeadlessPopup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class PopupAnimationLayerUI extends AnimationLayerUI {
	NHeadlessPopup dlg;
	/**
	 * Set and cleared by the key listener on Shift press and release, and also cleared after every
	 * popup open, so a later click without a new Shift press uses the saved location.
	 */
	boolean isShiftKeyDown = false;
	JPanel dialogContent;
	String settingsKey;

	public PopupAnimationLayerUI(JComponent c) {
		super(c);
	}

	protected NHeadlessPopup addPopupBehavior(final JPanel dialogContent, final String settingsKey) {
		this.dialogContent = dialogContent;
		this.settingsKey = settingsKey;
		// The owner is the window holding the component at this moment, looked up once; the popup
		// starts at 0,0 until a click positions it.
		dlg = new NHeadlessPopup(SwingUtilities.getWindowAncestor(this.getComponent()), this.dialogContent, 0, 0);
		dlg.setEnabledHideShowAnimation(false);
		dlg.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				DialogSettings.save(PopupAnimationLayerUI.this.settingsKey, dlg);
			}
		});

		component.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!getComponent().isEnabled())
					return;
				// Default point aligns the popup's right edge with the component's and its top
				// with the component's bottom, e.g. component at screen (50,100) sized 200x30 with
				// a 120-wide popup gives (50+200-120, 100+30) = (130,130).
				if (getPolygon().contains(e.getPoint())) {
					Point pt = getComponent().getLocationOnScreen();
					pt.y += getComponent().getSize().height;
					pt.x += getComponent().getSize().width;
					pt.x -= dlg.getSize().width;
					DialogSettings s = DialogSettings.get(PopupAnimationLayerUI.this.settingsKey, pt, null);
					// holding shift places the popup at the corner instead of the saved location
					if (!isShiftKeyDown)
						pt = s.location;
					isShiftKeyDown = false;
					dlg.setLocation(pt);
					dlg.setVisible(true);

				}
			}
		});

		component.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int currentCursorType = getComponent().getCursor().getType();
				int newCursorType;
				if (getPolygon().contains(e.getPoint()))
					newCursorType = Cursor.DEFAULT_CURSOR;
				else
					newCursorType = Cursor.TEXT_CURSOR;
				// The cursor is set only when the type changes, not on every mouse move.
				if (newCursorType != currentCursorType)
					getComponent().setCursor(Cursor.getPredefinedCursor(newCursorType));
			}
		});

		this.getComponent().addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SHIFT)
					isShiftKeyDown = false;
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SHIFT)
					isShiftKeyDown = true;
			}
		});
		return dlg;

	}

	/**
	 * Rebuilt on each call so it follows resizing; for a 200x30 component the corners are
	 * (184,29), (199,29), (199,14), and the fourth point repeats the first.
	 */
	protected Polygon getPolygon() {
		int w = getComponent().getWidth(), h = getComponent().getHeight();
		final int z = 15;
		Polygon p = new Polygon();
		p.addPoint(w - z - 1, h - 1);
		p.addPoint(w - 1, h - 1);
		p.addPoint(w - 1, h - z - 1);
		p.addPoint(w - z - 1, h - 1);
		return p;

	}

	@Override
	protected void paintLayer(Graphics2D g2, JLayer<? extends JComponent> l) {
		super.paintLayer(g2, l);

		int w = l.getWidth(), h = l.getHeight();

		g2.setColor(Color.lightGray);
		Stroke origStroke = g2.getStroke();
		g2.setStroke(new BasicStroke(1.5f));
		int z = 9;
		// Draws diagonals from (w-9,h) to (w,h-9) and from (w-6,h) to (w,h-6) inside the clickable
		// triangle; the stroke is restored afterwards so later painting is unaffected.
		g2.drawLine(w - z, h, w, h - z);
		z = 6;
		g2.drawLine(w - z, h, w, h - z);
		g2.setStroke(origStroke);

	}

	/**
	 * Nulling dlg makes repeated dispose and close calls no-ops.
	 */
	public void dispose() {
		if (dlg != null) {
			dlg.dispose();
			dlg = null;
		}
	}

	/**
	 * Only hides the popup, so a later click can show the same window again.
	 */
	public void close() {
		if (dlg != null && dlg.isVisible()) {
			dlg.setVisible(false);
		}

	}

}

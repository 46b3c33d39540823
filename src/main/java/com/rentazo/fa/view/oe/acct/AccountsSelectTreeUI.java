/*
 * Tree UI that paints a left-to-right gradient behind each selected row before its cell is drawn.
 * It swaps in a custom renderer pane at install time. The gradient image is cached and rebuilt
 * only when the row size changes.
 */
package com.rentazo.fa.view.oe.acct;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTreeUI;

public class AccountsSelectTreeUI
		extends BasicTreeUI {


	private BufferedImage cache = null;
	private int lastWidth = 0;
	private int lastHeight = 0;

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		// The default pane is removed first so the tree holds only the custom one.
		tree.remove(rendererPane);
		rendererPane = createCustomCellRendererPane();
		tree.add(rendererPane);
	}

	private CellRendererPane createCustomCellRendererPane() {
		return new CellRendererPane() {
			@Override
			public void paintComponent(final Graphics g, final Component c, final Container p,
					int x, int y, int w, int h, final boolean shouldValidate) {
				boolean isSelected = false;
				// The width is widened to the parent's full width so both the gradient and the
				// cell span the whole row.
				w = p.getWidth();
				if (c instanceof JComponent) {
					int rowAtPoint = tree.getRowForLocation(x, y);
					isSelected = tree.isRowSelected(rowAtPoint);
				}

				if (isSelected) {
					// The cache is keyed by size only, so a new highlight color is picked up on
					// the next size change.
					if ((cache == null) || (w != lastWidth) || (h != lastHeight)) {
						cache = GraphicUtil.createCompatibleTranslucentImage(w, h);
						Graphics2D g2 = cache.createGraphics();

						Composite composite = g2.getComposite();

						// first, clear the image with a transparent shape
						g2.setComposite(AlphaComposite.Clear);
						// The translucent image is cleared to fully transparent pixels with
						// AlphaComposite.Clear before drawing.
						g2.fillRect(0, 0, w, h);

						// set the original composite back on
						g2.setComposite(composite);

						// draw selection gradient
						Paint oldPaint = g2.getPaint();
						Color select = ViewDefaults.getHilightBackgroundColor();

						Color select1 = new Color(select.getRed(),
							select.getGreen(),
							select.getBlue(),
							50);
						Color[] selectionColor = { select1, select };
						// The gradient runs horizontally from x 0 to 40, going from alpha 50 to
						// the full highlight color; past 40 pixels the end color fills the rest.
						LinearGradientPaint blendPaint = new LinearGradientPaint(0.0f,
							1.0f,
							40.0f,
							1.0f,
							ColoredButtonUtil.lineFractions,
							selectionColor);

						g2.setPaint(blendPaint);

						g2.fillRect(0, 0, w, h);
						g2.setPaint(oldPaint);
						g2.dispose();
						lastWidth = w;
						lastHeight = h;
					}
					Graphics2D g2d = (Graphics2D) g;
					Shape savedClip = g2d.getClip();
					// The clip is lifted so the image draws from x 0 even outside the cell's clip,
					// then it is restored.
					g2d.setClip(null);
					g2d.drawImage(cache, 0, y, null);
					g2d.setClip(savedClip);
				}
				super.paintComponent(g, c, p, x, y, w, h, shouldValidate);
			}
		};
	}
}

package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * Submenu arrow icon. Implementing UIResource lets a look-and-feel change replace it.
 */
public final class SubMenuArrowIcon implements Icon, UIResource {
	private final int w;
	private final int h;
	private Icon whiteIcon = null;
	private Icon blackIcon = null;
	
	public SubMenuArrowIcon(final int w, final int h) {
		this.w = w;
		this.h = h;
		// Both color variants are loaded once here, and painting only picks one. The SVG is sized
		// from 12, not from w and h.
		whiteIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/right-arrow.svg", ScaleUtil.deriveSize(12), Color.WHITE, true);
		blackIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/right-arrow.svg", ScaleUtil.deriveSize(12), Color.BLACK, true);
	}

	/* (non-Javadoc)
	 * @see javax.swing.Icon#getIconWidth()
	 */
	public int getIconWidth() {
		return this.w;
	}

	/* (non-Javadoc)
	 * @see javax.swing.Icon#getIconHeight()
	 */
	public int getIconHeight() {
		return this.h;
	}

	/* (non-Javadoc)
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		//If we are in a menu bar, don't draw arrow.
		if(SwingUtilities.getAncestorOfClass(JMenuBar.class, c) != null) {
			return;
		}
		//Here, drawing the arrow, we use AA. And we use polygon instead of drawing line.
		Graphics2D g2 = (Graphics2D)g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Use the white or black SVG arrow icon if available, otherwise paint a polygon
			final Icon icon = deriveArrowColorIcon(c);
			// This fallback runs only if the selected SVG icon failed to load and is null.
			if(icon != null) {
				icon.paintIcon(c, g2, x, y);
			}
			else {
				final Color paint = deriveArrowColor(c);
				g2.setColor(paint);
				// Example with w=8, h=8 and x=y=0: left=2, right=5, points (2,2), (5,4), (2,5).
				final int midY = y + this.h / 2;
				final int left = x + 2;
				final int right = x + this.w - 3;
				final Polygon p = new Polygon();
				p.addPoint(left,  y + 2);
				p.addPoint(right, midY);
				p.addPoint(left,  y + this.h - 3);
				g2.fill(p);
			}
		}
		finally {
			g2.dispose();
		}
	}
	
	private Icon deriveArrowColorIcon(final Component c) {
		return (useHighlightArrow(c)) ? this.whiteIcon : this.blackIcon;
	}
	
	private static boolean useHighlightArrow(final Component c) {
		//If the component is not a button, then treat it as not highlighted
		if(c instanceof AbstractButton) {
			final ButtonModel m = ((AbstractButton)c).getModel();
			// Armed, selected or rollover each count as highlighted. Any other component type is
			// never highlighted.
			final boolean highlight = (m.isArmed() || m.isSelected() || m.isRollover());
			if(highlight) {
				return true;
			}
		}
		return false;
	}
	
	//If highlighted, derive the selected foreground color, otherwise the normal foreground color.
	private static Color deriveArrowColor(final Component c) {
		if (useHighlightArrow(c)) {
			final AbstractButton btn = (AbstractButton)c; //cast shouldn't fail, we only do this in useHighlightArrow.
			final ButtonModel m = btn.getModel();
			// The Nimbus-style key is tried first, then the basic key, then a fixed color.
			final Color sel = UIManager.getColor("MenuItem[Selected].textForeground");
			if(sel != null) {
				return sel;
			}
			else {
				final Color sel2 = UIManager.getColor("MenuItem.selectionForeground");
				if(sel2 != null) {
					return sel2;
				}
				else {
					return Color.WHITE;
				}
			}
		}
		else {
			final Color fg = UIManager.getColor("MenuItem.textForeground");
			if(fg != null) {
				return fg;
			}
			else {
				final Color fg2 = UIManager.getColor("MenuItem.foreground");
				if(fg2 != null) {
					return fg2;
				}
				else {
					return Color.BLACK;
				}
			}
		}
	}
}

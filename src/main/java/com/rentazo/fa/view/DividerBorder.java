package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.Border;

/**
 * Draws divider images on the left and/or right edges of the buttons
 */
public class DividerBorder implements Border {

	/**
	 * dividers available; only left and right are drawn
	 */
	public enum DIVIDER {left, top, bottom, right};

	/**
	 * Lazily defaulted to (2,4,2,4) on first query unless set earlier.
	 */
	Insets borderInsets;

	DIVIDER[] dividers;

	/**
	 * Dividers are drawn in the order given; a repeated divider is painted twice. An empty list
	 * paints only the background. top and bottom are accepted but never drawn.
	 */
	public DividerBorder(DIVIDER... dividers) {
		this.dividers = dividers;
	}

	/**
	* Returns the insets of the border.
	* @param c the component for which this border insets value applies
	*/
	public Insets getBorderInsets(Component c) {
		if (borderInsets == null) {
			setBorderInsets(new Insets(2,4,2,4));
		}
		return borderInsets;
	}
	public void setBorderInsets(Insets insets) {
		this.borderInsets = insets;
	}

	/**
	* Is the border opaque?
	*/
	public boolean isBorderOpaque() {
		return false;
	}

	/**
	* Paint the border for the specified component with the specified
	* position and size.
	* @param c the component for which this border is being painted
	* @param g the paint graphics
	* @param x the x position of the painted border
	* @param y the y position of the painted border
	* @param width the width of the painted border
	* @param height the height of the painted border
	*/
	public void paintBorder(Component c, Graphics g, int x, int y,
						int width, int height) {
		
		// The clip is restored in finally, so the narrowed clip never leaks into later painting,
		// even on an exception.
		Shape clip = g.getClip();
		g.clipRect(x, y, width, height);
		try {
			boolean mouseOver = false;
			Color buttonColor = c.getBackground();

			// get button model if this is a button
			if (c instanceof AbstractButton) {
				AbstractButton b = (AbstractButton)c;
				if (b.isSelected()) {
					// draw as simple 'on'
					ColoredButtonUtil.paintBlendedBackgroundPressed(g, buttonColor, width, height, false);
				} else {
					boolean draw = false;
					ButtonModel model = b.getModel();
					if (b.isRolloverEnabled() && model.isRollover()) {
						mouseOver = true;
						draw = true;
					}
					// Pressing wins over rollover: mouseOver is cleared and the focus color is
					// used.
					if (model.isArmed() && model.isPressed()) {
						buttonColor = buttonColor.darker().darker();
						buttonColor = ColoredButtonUtil.getFocusColor();
						mouseOver = false;
						draw = true;
					}

					ColoredButtonUtil.paintBlendedBackground(g, buttonColor, x, y, width, height, false, mouseOver, c.isEnabled());
				}
			} else {
				// not a button, just emulate unselected.
				ColoredButtonUtil.paintBlendedBackground(g, buttonColor, x, y, width, height, false, mouseOver, c.isEnabled());
			}
			// draw the dividers
			Color shadowColor = ColoredButtonUtil.black120;
			Color highlightColor = ColoredButtonUtil.white150;

			// Swing paints with a Graphics2D, so this cast holds during normal painting.
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Dividers sit 2px in from each edge. Example: origin 0,0 with width 100 and height 25 give leftX 2,
			// rightX 98, topY 2, bottomY 23, and middleY 12, since the integer division truncates.
			double halfDeltaX = 2.0;
			double leftX = x+halfDeltaX;
			double rightX = x+width-halfDeltaX;
			double topY = y+halfDeltaX;
			double bottomY = y+height-halfDeltaX;
			double middleY = y+height/2;

			GeneralPath gp = new GeneralPath();
			// One path is reused and reset before each shape.
			for (DIVIDER currentDivider : dividers) {
				gp.reset();
				// Each divider is two thin slivers: shadow bulging left, highlight bulging right.
				// With the control point offset by 2, the curve's midpoint lies 1px from the
				// straight line.
				if (currentDivider.compareTo(DIVIDER.left) == 0) {
						// draw shadow as offset curved line moved left and fill it
						gp.moveTo(leftX, topY);
						gp.quadTo(leftX-halfDeltaX, middleY, leftX, bottomY);
						gp.closePath();
						g2.setColor(shadowColor);
						g2.fill(gp);

						// draw highlight as offset curved line moved right and fill it
						gp.reset();
						gp.moveTo(leftX, topY);
						gp.quadTo(leftX+halfDeltaX, middleY, leftX, bottomY);
						gp.closePath();
						g2.setColor(highlightColor);
						g2.fill(gp);
				} else if (currentDivider.compareTo(DIVIDER.right) == 0) {
						// draw shadow as offset curved line moved left and fill it
						gp.moveTo(rightX, topY);
						gp.quadTo(rightX-halfDeltaX, middleY, rightX, bottomY);
						gp.closePath();
						g2.setColor(shadowColor);
						g2.fill(gp);

						// draw highlight as offset curved line moved right and fill it
						gp.reset();
						gp.moveTo(rightX, topY);
						gp.quadTo(rightX+halfDeltaX, middleY, rightX, bottomY);
						gp.closePath();
						g2.setColor(highlightColor);
						g2.fill(gp);
				}
				// todo: draw shadow and highlight lines for top and/or bottom
			}
		} finally {
			g.setClip(clip);
		}
	}
}

package com.rentazo.fa.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

public class BottomDashedBorder extends OneSidedBorder {

	private Color gridColor;

	public BottomDashedBorder(Color gridColor) {
		super();
		this.gridColor = gridColor;
	}

	/**
	 * Returns this Border's insets. Since we're a one-sided Border, only the bottom inset is non-zero.
	 * 
	 * @param c the component for which this border insets value applies.
	 */
	public Insets getBorderInsets(Component c) {
		// The one-pixel bottom inset reserves the row the line is drawn in. The other sides take
		// no space.
		Insets returnInsets = null;
		returnInsets = new Insets(0, 0, 1, 0);

		return returnInsets;
	}


	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

		Color oldColor = g.getColor();
		int vx;
		g.translate(x, y);

		// Draw the bottom line one pixel at a time
		g.setColor(gridColor);
		// One 1x1 rectangle is filled per column along the bottom row, in gridColor.
		for (vx = 0; vx < width; ++vx)
			g.fillRect(vx, height - 1, 1, 1);

		g.translate(-x, -y);
		// The original colour is restored so later painting with g is unaffected.
		g.setColor(oldColor);
	}
}

/*
 * Declares the accessors for a SwingX background Painter and for a flag on whether painting covers
 * the border insets.
 */
package com.rentazo.fa.view.swingx;

import org.jdesktop.swingx.painter.Painter;

interface BackgroundPaintable
{
	public abstract Painter getBackgroundPainter();

	public abstract void setBackgroundPainter(Painter value);

	public abstract boolean isPaintBorderInsets();

	public abstract void setPaintBorderInsets(boolean value);
}

/*
 * Paints a circle icon whose diameter is the font height from the given metrics. It draws a solid
 * disc in the chosen colour, or, when a letter is given, a 2-pixel outline with the letter centred
 * inside. The constructors chain so that the letter form also sets the colour and the square size.
 * paintIcon moves one shared ellipse to the draw location on each call.
 */
package com.rentazo.fa.view.scrollticker;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

/**
 * Icon painting a circle sized to the font height, either filled or outlined
 * around a letter.
 **/
public class ScalableCircle implements Icon
{
	protected Color color = Color.BLACK;

	/**
	 * Supplies both the diameter (its height) and the letter width used for horizontal centring.
	 */
	protected FontMetrics metrics;
	protected String letter = null;
	protected int width = 0, height = 0;
	/**
	 * Distance from the circle's top down to the text baseline; it stays 0 unless the letter
	 * constructor runs, so a filled circle's top sits at drawLocY.
	 */
	protected int fontBaseline = 0;
	protected Ellipse2D ellipse = null;
	protected BasicStroke lineStroke = null;

	public ScalableCircle(FontMetrics fm)
	{
		metrics = fm;
		int height = metrics.getHeight();
		int width = height;
		setSize(width, height);
	}

	public ScalableCircle(FontMetrics fm, Color color)
	{
		this(fm);
		this.color = color;
	}

	public ScalableCircle(FontMetrics fm, Color color, String letter)
	{
		this(fm, color);
		this.letter = letter;
		// For example, height 16 and descent 4 give 12, which puts the baseline 12 pixels below
		// the circle's top.
		fontBaseline = metrics.getHeight() - metrics.getDescent();
		lineStroke = new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
		createEllipse();
	}

	public void createEllipse()
    {
		ellipse = new Ellipse2D.Double(0, 0, width, height);
	}

	public int getIconHeight()
    {
		return height;
	}

	public int getIconWidth()
    {
		return width;
	}

	public void paintIcon(Component c, Graphics g, int drawLocX, int drawLocY)
    {
		Graphics2D g2d = (Graphics2D)g;
		Color oldColor = g2d.getColor();
		g2d.setColor(color);
		// Shifting the frame up by fontBaseline makes drawLocY the letter's baseline, so the
		// letter sits inside the circle.
		ellipse.setFrame(drawLocX, drawLocY - fontBaseline, width, height);
		if (letter != null)
        {
			// x is the ellipse centre minus half the string width; y works out to drawLocY itself.
			g2d.drawString(letter, ((int)ellipse.getCenterX()) - (metrics.stringWidth(letter) / 2), (drawLocY - fontBaseline) + fontBaseline);
			g2d.setStroke(lineStroke);
			g2d.draw(ellipse);
		}
        else
        {
			g2d.fill(ellipse);
		}
		// Only the colour is put back after drawing.
		g2d.setColor(oldColor);
	}
}

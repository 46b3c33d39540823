/*
 * Paints a rounded rectangle with a black two-pixel outline and then two black rounded vertical
 * bars over it. The rectangle fills the component less two pixels. The bars cover that area, or,
 * after setRounded(true), the component size stored by that call, centred in the current area. The
 * two gradient helpers build vertical translucent paints that span the component's height.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JComponent;

public class SquareThing extends JComponent
{
	/**
	 * setRounded(true) copies the component's size at that moment into innerWidth and innerHeight;
	 * -1 means the bars use the full painted area.
	 */
	private boolean	rounded		= false;
	private int		innerWidth	= -1;
	private int		innerHeight	= -1;

	public boolean isRounded()
	{
		return rounded;
	}

	public void setRounded(boolean rounded)
	{
		this.rounded = rounded;
		if (rounded)
		{
			innerWidth = getWidth();
			innerHeight = getHeight();
		}
		else
		{
			innerWidth = -1;
			innerHeight = -1;
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int x = 0;
		int y = 0;
		int height = getHeight() - 2;
		int width = getWidth() - 2;
		Graphics2D g2 = (Graphics2D) g;
		// turn on aa for the filling
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Paint oldPaint = g2.getPaint();
		Stroke oldStroke = g2.getStroke();
		g2.setStroke(new BasicStroke(2f));
		Color bgColor = ThingUtil.getWebColor("FFFF1C");
		Color fgColor = Color.BLACK;
		// Corner arcs scale with the size: a 100 by 100 component gives width 98, arcWidth 24 and
		// arcHeight 32.
		int arcWidth = (int) (width * 0.25);
		int arcHeight = (int) (height * 0.33);
		g2.setPaint(bgColor);
		g2.fillRoundRect(x + 1, y + 1, width, height, arcWidth, arcHeight);
		g2.setPaint(fgColor);
		g2.drawRoundRect(x + 1, y + 1, width - 1, height - 1, arcWidth, arcHeight);
		g2.setPaint(oldPaint);
		g2.setStroke(oldStroke);
		g2.setColor(Color.BLACK);
		drawShebang(g2, width, height);
	}

	// Draws two rounded vertical bars, centred in the inner area when it is smaller than the component.
	private void drawShebang(Graphics2D g2, int width, int height)
	{
		int iWidth = (innerWidth < 0 ? width : innerWidth);
		int iHeight = (innerHeight < 0 ? height : innerHeight);
		// These offsets are positive only once the component has grown past the stored size; a
		// size stored at the current size gives -2, so nothing shifts.
		int offsetX = width - iWidth;
		int offsetY = height - iHeight;
		double dWidth = iWidth / 5d;
		int left = (int) (dWidth + 1.5);
		double dHeight = iHeight / 5d;
		int top = (int) (dHeight + 0.5);
		int right = iWidth - (int) (dWidth - 0.5);
		// The cast comes before the doubling, so for iHeight 98 this is 98 - 19 * 2 = 60, and that
		// value is the bars' height.
		int bottom = iHeight - (int) (dHeight - 0.5) * 2;
		if (offsetX > 0)
		{
			left += (int) (offsetX / 2f);
			right += (int) (offsetX / 2f);
		}
		if (offsetY > 0)
		{
			top += (int) (offsetY / 2f);
		}
		// For a 98 by 98 area, dWidth 19.6 gives left 21, right 79, top 20 and tWidth 20, so the
		// bars sit at x 21 and 59, each 20 wide and 60 tall with arc 20.
		int tWidth = (int) (dWidth + 0.5);
		Rectangle rect1 = new Rectangle(left, top, tWidth, bottom);
		Rectangle rect2 = new Rectangle(right - tWidth, top, tWidth, bottom);
		int arc = rect1.height / 3;
		g2.fillRoundRect(rect1.x, rect1.y, rect1.width, rect1.height, arc, arc);
		g2.fillRoundRect(rect2.x, rect2.y, rect2.width, rect2.height, arc, arc);
	}

	private Paint getSimpleGradient()
	{
		float startx = getWidth() / 2f;
		float starty = 0f;
		float endx = startx;
		float endy = getHeight();
		Color startColor = new Color(1f, 1f, 1f, 0.7f);
		Color endColor = new Color(1f, 1f, 1f, 0f);
		return new GradientPaint(startx, starty, startColor, endx, endy,
				endColor);
	}

	private Paint getMultiStopHighlight()
	{
		float startx = getWidth() / 2f;
		float starty = 0f;
		float endx = getWidth() / 2f;
		float endy = getHeight();
		float[] stops = new float[] { 0f, 0.1f, 0.11f, 0.2f, 0.8f, 0.89f, 0.9f,
				1f };
		Color[] colors = new Color[] { new Color(0f, 0f, 0f, 0.7f),
				new Color(1f, 1f, 1f, 0.2f), new Color(1f, 1f, 1f, 0.9f),
				new Color(1f, 1f, 1f, 0f), new Color(1f, 1f, 1f, 0f),
				new Color(1f, 1f, 1f, 0.9f), new Color(1f, 1f, 1f, 0.2f),
				new Color(0f, 0f, 0f, 0.7f) };
		return new LinearGradientPaint(startx, starty, endx, endy, stops,
				colors);
	}
}

/*
 * Draws a full-height vertical line for each positive study value. It walks the results from the
 * last one, placed at the right edge, leftwards, stepping the x pixel by the per-point spacing or,
 * in variable-width mode, by each bar's equivolume width. A line's label, when present, is drawn
 * rotated along it. Two further labels, fetched with the indexes -10 and -20, are drawn rotated in
 * the top corners. Nothing is drawn unless both the bar list and the result array are non-null.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarData;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

/**
 * Study painter for drawing vertical reference lines on a chart.  These are useful for demarking
 * breaks on the x axis, breaking out certain areas of time, etc. Data is a set of longs and text
 * labels; a line is drawn for each positive value.
 */

public class VerticalReferencePainter extends StudyPainter
{

	protected void drawData(Graphics2D g2d)
	{
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		long[] dataPointss = studyResult.getResults();
		float xPixel = theWidth;
		if (barList != null)
		{
			int barSize = barList.size();
			if (dataPointss != null)
			{
				// Iterates from the last result so xPixel, which starts at the full width, moves
				// right to left; result i lines up with the bar the same distance from the right
				// end of the bar list.
				for (int i = dataPointss.length - 1; i >= 0; i--)
				{
					// In variable-width mode the bar's pixel width is subtracted before the bounds
					// test, so the line sits at that bar's left edge; it is added back after
					// drawing.
					if (this.isVariableWidth)
					{
						int numBarsFromRight = dataPointss.length - i;
						BarData barData = barList.getBarAt(barSize - numBarsFromRight);
						int equiVolWidth = barData.getEquiVolumeWidth();
						barWidth = (int) (floatBarWidth * equiVolWidth);
						xPixel -= barWidth;
					}
					// Points outside the visible bounds are not drawn, but xPixel is still
					// advanced for them.
					if (xPixel >= this.leftBound && xPixel <= this.rightBound)
					{
						long studyValue = studyResult.getResultAt(i);
						if (studyValue > 0)
						{
							g2d.drawLine((int)xPixel, 1, (int)xPixel, height);

							String label = studyResult.getLabel(i);
							if (label != null)
							{
								Font font = new Font(g2d.getFont().getName(), Font.PLAIN, 10);
								g2d.setFont(font);
								int strWidth = g2d.getFontMetrics().stringWidth(label);
								int strHeight = g2d.getFontMetrics().getHeight();
								float xloc = xPixel;
								// A line nearer the left edge than one text height would have its
								// rotated label cut off, so the label is moved to the right of the
								// line.
								if (xPixel - strHeight < 0)
								{
									xloc = xPixel + strHeight - 1;
								}
								// Rotating 270 degrees about (xloc, strWidth) makes the text read
								// upward along the line with its end near the top; the opposite
								// rotation restores the transform for the next point.
								g2d.rotate(Math.toRadians(270), (int) xloc, strWidth);
								g2d.drawString(label, (int) xloc - 2, strWidth-2);
								g2d.rotate(Math.toRadians(-270), (int) xloc, strWidth);
							}
						}
					}
					// Undoes the bar-width offset and steps left by the point spacing times this
					// bar's equivolume width; for example, spacing 2.5 and width 3 move 7.5
					// pixels.
					if (this.isVariableWidth)
					{
						int numBarsFromRight = dataPointss.length - i;
						BarData barData = barList.getBarAt(barSize - numBarsFromRight);
						xPixel += this.barWidth;
						int equiVolWidth = barData.getEquiVolumeWidth();
						xPixel -= this.xPixelPerData * equiVolWidth;
					}
					else
					{
						xPixel -= this.xPixelPerData;
					}
				}
				// top left corner
				String label = studyResult.getLabel(-10);
				if (label != null && !label.isEmpty())
				{
					Font font = new Font(g2d.getFont().getName(), Font.PLAIN, 10);
					g2d.setFont(font);
					// The transform is saved and restored so later drawing is not left rotated.
					AffineTransform originalTransform = g2d.getTransform();
					g2d.rotate(Math.toRadians(90), 1, 1);
					g2d.drawString(label, 1, 1);
					g2d.setTransform(originalTransform);
				}
				// top right corner
				label = studyResult.getLabel(-20);
				if (label != null && !label.isEmpty())
				{
					Font font = new Font(g2d.getFont().getName(), Font.PLAIN, 10);
					g2d.setFont(font);
					FontMetrics metrics = g2d.getFontMetrics();
					AffineTransform originalTransform = g2d.getTransform();
					g2d.translate(theWidth - metrics.getAscent(), 3);
					g2d.rotate(Math.toRadians(90));
					g2d.drawString(label, 0, 0);
					g2d.setTransform(originalTransform);
				}
			}
		}
    }
}

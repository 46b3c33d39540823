/*
 * Draws a study as a connected line, tracing study values right to left from the plot's right edge
 * into one Path2D that is stroked at the end. With alternating colours on, major time-grid
 * positions split the line into segments. Each segment is stroked as soon as it ends, and a fresh
 * path begins in the next colour from studyResultColors. The path and its reset flag are fields
 * shared with resetPath, which replaces the path so that the next point opens with a moveTo.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarData;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.util.LinkedList;

public class LinePainter extends StudyPainter {
	Path2D path = new Path2D.Double();
	boolean pathWasReset = true;
	
	private void resetPath() {
		path = new Path2D.Double();
		pathWasReset = true;
	}
	
	@Override
	protected void drawData(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
		
		long[] dataPoints = studyResult.getResults();
		float xPixel = theWidth;
		float lastXPixel = xPixel;
		// Integer.MAX_VALUE marks that no point has been placed yet, so the first visible point
		// reuses its own y for the opening moveTo.
		int lastStudyPixel = Integer.MAX_VALUE;
		int barSize = barList.size();
		LinkedList<Integer> colorList = null;

        if (isAlternatingColor)
		{
			Integer[] xMajorGrids = chartView.getXAxis().getMajorTimeGrids(isVariableWidth);
			colorList = new LinkedList<Integer>();
			for (int gridIndex = 0; gridIndex < xMajorGrids.length; gridIndex++) {
				int bar = getBarIndexAt(theWidth - xMajorGrids[gridIndex]) ;
				// push adds to the list's head, so pop later yields these bar indices in reverse
				// order of the grid array.
				colorList.push(bar - 1);
			}
		}
			
		if (dataPoints != null) {

			Color oldColor = g2d.getColor();
			int startIndex = dataPoints.length - 1;
			lastXPixel = xPixel;
			int colorIndex = -1;
			int colorCount = 0;

			if (isAlternatingColor && colorList != null && !colorList.isEmpty() && studyResultColors != null) {
				colorIndex = colorList.pop();
				g2d.setColor(studyResultColors[colorCount % studyResultColors.length]);
			}

			for (int i = startIndex; i >= barOnLeftClipBoundary; i--) {

            	// Reaching a colour boundary strokes the finished segment in the current colour
            	// and moves on, cycling by colorCount modulo the colour count, e.g. with three
            	// colours the fourth segment reuses the first.
            	if (i == colorIndex && isAlternatingColor && colorList != null)
				{
					g2d.draw(path);
					resetPath();
					if (!colorList.isEmpty())
						colorIndex = colorList.pop();
					colorCount++;
					g2d.setColor(studyResultColors[colorCount%studyResultColors.length]);
				}

				if (isVariableWidth) {
					// Counting from the right aligns the last study value with the last bar, e.g.
					// 100 values over 120 bars maps i 99 to bar 119.
					int numBarsFromRight = dataPoints.length - i;
					BarData barData = barList.getBarAt(barSize - numBarsFromRight);
					int equiVolWidth = barData.getEquiVolumeWidth();
					barWidth = (int)(floatBarWidth * equiVolWidth);
					xPixel -= barWidth;
				}
				
				if (xPixel >= leftBound && xPixel <= rightBound) {

					long studyValue = studyResult.getResultAt(i);
					int studyPixel = getYPixel(studyValue);
					
					if (lastStudyPixel == Integer.MAX_VALUE) {
						lastStudyPixel = studyPixel;
					}

                    // After a reset the path restarts at the previous point, so neighbouring
                    // coloured segments join without a gap.
                    if (pathWasReset) {
                        path.moveTo((int)lastXPixel, lastStudyPixel);
					    pathWasReset = false;
				    }
					path.lineTo((int)xPixel, studyPixel);
					
					lastStudyPixel = studyPixel;
				}
				
				lastXPixel = xPixel;
				if (isVariableWidth) {
					// move to the position of the next bar to the left
					int numBarsFromRight = dataPoints.length - i;
					BarData barData = barList.getBarAt(barSize - numBarsFromRight);
					xPixel += barWidth;
					int equiVolWidth = barData.getEquiVolumeWidth();
					xPixel -= xPixelPerData * equiVolWidth;
				}
				else
					xPixel -= xPixelPerData;
				
				
			}
			g2d.draw(path);
			g2d.setColor(oldColor);
		}
	}

}

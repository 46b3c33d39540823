/*
 * Draws a study as a histogram. It walks from the right edge of the plot leftwards one bar per
 * step, and from the last study value back to barOnLeftClipBoundary. Each visible bar gets an
 * outline in the study colour, running from the bottom up to the value's y pixel. The outline is
 * then filled with a colour that can follow the bar's open against its close.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarData;

import java.awt.Color;
import java.awt.Graphics2D;

public class HistogramPainter extends StudyPainter {
	
	@Override
	protected void drawData(Graphics2D g2d) {
		Color studyColor = getStudyColor(studyInfoData, barListIndex);
		
		Color upColor     = getStudyUpColor(studyInfoData);
		Color downColor   = getStudyDownColor(studyInfoData);
		Color sameColor   = getStudySameColor(studyInfoData);
		
		long[] dataPoints = studyResult.getResults();
		float xPixel = theWidth;
		
		if (dataPoints != null)
		{
			int startIndex = dataPoints.length - 1;
			
			// xPixel and i move together, so index i is drawn xPixelPerData (times the equi-volume
			// width when variable) to the left of index i+1.
			for (int i = startIndex; i >= barOnLeftClipBoundary; i--) {
				BarData barData = barList.getBarAt(i);

				if (xPixel >= leftBound && xPixel <= rightBound) {

					// In variable-width mode the bar is drawn one barWidth left of xPixel and
					// shifted back after drawing, so the step left below starts from the unshifted
					// position.
					if (isVariableWidth) {
						int equiVolWidth = barData.getEquiVolumeWidth();
						barWidth = (int) (floatBarWidth * equiVolWidth);
						xPixel -= barWidth;
					}

					// draw rectangle to height of study data
					long studyValue = studyResult.getResultAt(i);
					int studyPixel = getYPixel(studyValue);

					g2d.setColor(studyColor);
					g2d.drawLine((int) xPixel - barWidth, height,
								 (int) xPixel - barWidth, studyPixel);
					g2d.drawLine((int) xPixel - barWidth, studyPixel,
								 (int) xPixel + barWidth, studyPixel);
					g2d.drawLine((int) xPixel + barWidth, studyPixel,
							 	 (int) xPixel + barWidth, height);

					// color-in to look like a proper histogram
					Color fillColor = upColor;
					// The fill stays upColor unless colouring is on; then a bar that closed below
					// its open takes downColor, and a bar with equal open and close takes
					// sameColor.
					if (colored) {
						if (barData.getOpen() > barData.getClose()) {
							fillColor = downColor;
						} else if (barData.getOpen() == barData.getClose()) {
							fillColor = sameColor;
						}
					}
					g2d.setColor(fillColor);
					// Starting one pixel inside the outline and spanning barWidth*2-1 keeps the
					// fill off the side lines, e.g. with xPixel 100 and barWidth 3 the lines sit
					// at 97 and 103 and the fill covers 98 to 102.
					g2d.fillRect((int) xPixel - barWidth + 1, studyPixel + 1, barWidth * 2
							- 1, height - studyPixel);

					if (isVariableWidth) {
						xPixel += barWidth;
					}
				}

				if (isVariableWidth) {
					int equiVolWidth = barData.getEquiVolumeWidth();
					xPixel -= xPixelPerData * equiVolWidth;
				} else
					xPixel -= xPixelPerData;
			}
		}
	}
}

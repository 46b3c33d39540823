package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarData;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws each study result as a 4-pixel dot, walking from the right edge to the left.
 */
public class PointsPainter extends StudyPainter {

	public PointsPainter() {
	}

	@Override
	protected void drawData(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int barSize;
		int studyPixel;
		long studyValue;
		float currentBPixel = theWidth;
		boolean doSkipZeros = studyInfoData.isSkippingZeros();

		long[] dataPoints = studyResult.getResults();

		barSize = barList.size();
		if (dataPoints != null) {
			// loop through and draw all the date point from right to Left
			for (int i = dataPoints.length - 1; i >= 0; i--) {
				if (isVariableWidth) {
					int NumBars = dataPoints.length - i;
					// Results are aligned with the last bars. With 100 results and 120 bars, i =
					// 99 maps to bar 119.
					BarData barData = barList.getBarAt(barSize - NumBars);
					// re-calculate the bar width
					int equiVolWidth = barData.getEquiVolumeWidth();
					// In variable width mode, the pixel is shifted left by this bar's width before
					// drawing. It is restored at the bottom of the loop and then moved by the
					// per-data step scaled by the same equivolume width.
					barWidth = (int) (floatBarWidth * equiVolWidth);
					currentBPixel -= barWidth;
				}

				// is the pixel within the visible bounds?
				if (currentBPixel >= leftBound && currentBPixel <= rightBound) {
					studyValue = studyResult.getResultAt(i);

					// skip on the zero if set
					if (doSkipZeros && studyValue == 0) {
						// do nothing
					} else {
						studyPixel = getYPixel(studyValue);
						// The offset of 2 centres the 4-pixel dot on the point.
						g2d.fillOval((int) currentBPixel - 2, studyPixel - 2, 4, 4);
					}
				}
				// move the pixel to the left
				if (isVariableWidth) {
					// Ok, so the width isn't constant, we need to subtract the
					// bar width

					// What bar are we looking at, counted from the right
					int NumBars = dataPoints.length - i;
					BarData barData = barList.getBarAt(barSize - NumBars);

					currentBPixel += barWidth;
					int equiVolWidth = barData.getEquiVolumeWidth();
					currentBPixel -= (xPixelPerData * equiVolWidth);
				} else
					currentBPixel -= xPixelPerData;

			}
		}
	}
}

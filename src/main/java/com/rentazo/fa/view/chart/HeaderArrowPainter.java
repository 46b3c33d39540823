package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarData;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

public class HeaderArrowPainter extends StudyPainter {

	@Override
	protected void drawData(Graphics2D g2d) {
	    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

		
		long[] dataPoints = studyResult.getResults();
		float xPixel = theWidth;
		int barSize = barList.size();
		
		if (dataPoints != null)
		{
			// Walk from the newest point at the right edge leftward, one data slot per point.
			for (int i = dataPoints.length - 1; i >= 0; i--) {

				if (isVariableWidth) {
					int numBarsFromRight = dataPoints.length - i;
					// Index i maps to a bar counted from the right end of barList: with 100
					// results, i = 99 reads bar barSize - 1.
					BarData barData = barList.getBarAt(barSize - numBarsFromRight);
					int equiVolWidth = barData.getEquiVolumeWidth();
					barWidth = (int) (floatBarWidth * equiVolWidth);
					xPixel -= barWidth;
				}
				
				if (xPixel >= leftBound && xPixel <= rightBound) {
					
					long studyValue = studyResult.getResultAt(i);
					// Only positive values get an arrow.
					if (studyValue > 0) {

						Polygon poly = new Polygon();
						// start of triangle is 5 pixels left of center at top
						poly.addPoint((int)xPixel-5, 1);
						// second point is 5 pixels right of center at top
						poly.addPoint((int)xPixel+5, 1);
						// tip of the arrow is at center, 10 pixels down
						poly.addPoint((int)xPixel, 10);
					
						g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f)) ;
						g2d.fillPolygon(poly);
						
						// Restore full opacity so later drawing is not translucent.
						g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
					}
				}

				if (isVariableWidth) {
					// move to the position of the next bar to the left
					int numBarsFromRight = dataPoints.length - i;
					BarData barData = barList.getBarAt(barSize - numBarsFromRight);
					// Undo the barWidth shift made above, then step left by this bar's scaled
					// width.
					xPixel += barWidth;
					int equiVolWidth = barData.getEquiVolumeWidth();
					xPixel -= xPixelPerData * equiVolWidth;
				}
				else
					xPixel -= xPixelPerData;
			}
		}
	}

}

/*
 * Paints a study as a line and fills the area between it and the zero line with a semi-transparent
 * color. drawData walks the result array from the newest value at the right edge leftward. It
 * draws each visible segment with a 1.5 pixel stroke and builds a polygon from the zero line along
 * the curve. That polygon is filled and started again wherever the line crosses zero or the fill
 * color changes. When alternating colors are on, the x axis's major time grid positions become bar
 * indices at which the fill steps through studyResultColors.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarData;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.util.LinkedList;

/**
 * Draws a filled line study.
 *
 */
public class FilledLinePainter extends StudyPainter {

	/**
	 * One and a half pixel wide stroke.
	 */
	private static final BasicStroke ONE_FIVE_STROKE = new BasicStroke(1.5F);
				
	/**
	 * AlphaComposite that marks the intensity and opaqueness of the filled area.
	 */
	private static final AlphaComposite FILLED_AREA_COMPOSITE = 
																							AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.60F);
	
	@Override
	protected void drawData(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
												 RenderingHints.VALUE_ANTIALIAS_ON); 
		
		long[] dataPoints = studyResult.getResults();
		float xPixel = theWidth;
		float lastXPixel = xPixel;
		// Integer.MAX_VALUE means no point inside the bounds has been reached yet; it is checked
		// at the first such point.
		int lastStudyPixel = Integer.MAX_VALUE;
		
		int barSize = barList.size();
		
		LinkedList<Integer> colorList = null;
		Integer[] xMajorGrids;
		
		if (isAlternatingColor) {
			xMajorGrids = chartView.getXAxis()
			                       .getMajorTimeGrids(isVariableWidth); 
			
			colorList = new LinkedList<Integer>();

			for (int gridIndex = 0; gridIndex < xMajorGrids.length; gridIndex++) {	
				// push and pop both work at the head of the list, so the grid handled last here is
				// the first switch index matched in the right-to-left walk below.
				int bar = getBarIndexAt(theWidth - xMajorGrids[gridIndex]);
				
				// Bar index at which the next color starts
				colorList.push(bar - 1);
			}
		}
		
		if (dataPoints != null) {
			int zeroPixel = getYPixel(0L);
			
			int startIndex = dataPoints.length - 1;
			lastXPixel = xPixel;
			
			Color oldColor = g2d.getColor();
			Composite oldComposite = g2d.getComposite();
			
			// Integer.MIN_VALUE marks that no color switch is pending; colorCount picks a color
			// from studyResultColors by taking it modulo the array length.
			int colorIndex = Integer.MIN_VALUE;
			int colorCount = 0;
			
			if (isAlternatingColor && (colorList != null) && !colorList.isEmpty()
					&& (studyResultColors != null)) {
				colorIndex = colorList.pop().intValue();
				g2d.setColor(studyResultColors[colorCount%studyResultColors.length]);
			}
			
			Polygon poly = null;
			
			// Starts at the last result, at the right edge where xPixel is theWidth, and ends at
			// the bar on the left clip boundary, so x decreases on each step.
			for (int i = startIndex; i >= barOnLeftClipBoundary; i--) { 
				if ((i == colorIndex) && isAlternatingColor && (colorList != null)) {
					if (poly != null) {
						// At a color boundary the open polygon is closed down to the zero line,
						// clamped to the panel height when zero lies below it, then filled. It
						// restarts at the same x so the next color's fill joins without a gap.
						int bottom = (zeroPixel > height) ? height : zeroPixel;
						
						poly.addPoint((int)lastXPixel, bottom);
						g2d.setComposite(FILLED_AREA_COMPOSITE);
						g2d.fillPolygon(poly);
						
						poly.reset();
						poly.addPoint((int)lastXPixel, bottom);
						poly.addPoint((int)lastXPixel, lastStudyPixel);
					}

					colorIndex = colorList.isEmpty() ? Integer.MIN_VALUE : colorList.pop().intValue();
					colorCount++;
					
					// With two colors, colorCount 1, 2, 3 selects index 1, 0, 1, which alternates
					// the fill.
					g2d.setColor(studyResultColors[colorCount%studyResultColors.length]);
				}

				if (isVariableWidth) {
					int numBarsFromRight = dataPoints.length - i;
					// Lines up the newest result with the newest bar: for i = length - 1,
					// numBarsFromRight is 1, which gives bar barSize - 1.
					BarData barData = barList.getBarAt(barSize - numBarsFromRight);
					int equiVolWidth = barData.getEquiVolumeWidth();

					// General assumption here is that > 1 normal barWidth will equal 1 bar.
					barWidth = (int)(floatBarWidth*equiVolWidth);
					xPixel -= barWidth;
				}
				
				if ((xPixel >= leftBound) && (xPixel <= rightBound)) {
					long studyValue = studyResult.getResultAt(i);
					int studyPixel = getYPixel(studyValue);
					// Puts back the caller's composite so line segments are drawn without the
					// fill's 0.60 alpha.
					g2d.setComposite(oldComposite);
	
					// The first visible point starts the line at its own value
					if (lastStudyPixel == Integer.MAX_VALUE) {
						lastStudyPixel = studyPixel;
					}
							
					if (poly == null) {
						poly = new Polygon();
						poly.addPoint((int)xPixel, zeroPixel);
					}
								
					// Crosses zero line going up
					if ((lastStudyPixel < zeroPixel) && (zeroPixel < studyPixel)) {
						// Linear interpolation of the x where the segment meets the zero line. For
						// example, lastX 100, lastStudy 40, zero 50, x 90 and study 60 give a
						// slope of -2 and a crossing at x 95. The divisor is a float because
						// xPixel is, so the division is not truncated.
						double newXPoint = lastXPixel + (zeroPixel - lastStudyPixel)/((studyPixel - lastStudyPixel)/(xPixel-lastXPixel));
						
						g2d.setStroke(ONE_FIVE_STROKE);
						g2d.drawLine((int)lastXPixel, lastStudyPixel, (int)newXPoint, zeroPixel);
						g2d.drawLine((int)newXPoint, zeroPixel, (int)xPixel, studyPixel);
	
						// The part up to the crossing is filled alone, then a new polygon starts
						// at the crossing, so each side of zero is filled separately.
						poly.addPoint((int)lastXPixel, lastStudyPixel);
						poly.addPoint((int)newXPoint, zeroPixel);
						
						g2d.setComposite(FILLED_AREA_COMPOSITE);
						g2d.fillPolygon(poly);
						poly.reset();
						
						poly.addPoint((int)newXPoint, zeroPixel);
						poly.addPoint((int)xPixel, studyPixel);
								
					// Crosses zero going down
					} else if ((lastStudyPixel > zeroPixel) && (zeroPixel > studyPixel)) { // studyPixel < zeroPixel
						double newXPoint = lastXPixel + (zeroPixel - lastStudyPixel)/((studyPixel - lastStudyPixel)/(xPixel-lastXPixel));
	
						g2d.setStroke(ONE_FIVE_STROKE);
						g2d.drawLine((int)xPixel, studyPixel, (int)newXPoint, zeroPixel);
						g2d.drawLine((int)newXPoint, zeroPixel, (int)lastXPixel, lastStudyPixel);
	
						poly.addPoint((int)lastXPixel, lastStudyPixel);
						poly.addPoint((int)newXPoint, zeroPixel);
						
						g2d.setComposite(FILLED_AREA_COMPOSITE);
						g2d.fillPolygon(poly);
						poly.reset();
						
						poly.addPoint((int)newXPoint, zeroPixel);
						poly.addPoint((int)xPixel, studyPixel);
					} else {
						// With no crossing, the segment is drawn and the point extends the open
						// polygon.
						g2d.setStroke(ONE_FIVE_STROKE);
						g2d.drawLine((int)lastXPixel, lastStudyPixel, (int)xPixel, studyPixel);
						poly.addPoint((int)xPixel, studyPixel);
					}
					
					lastStudyPixel = studyPixel;
				}
		
				// Updated even for points outside the bounds, so the next visible segment starts
				// from the previous step's x.
				lastXPixel = xPixel;
				
				if (isVariableWidth) {
					// Same barList index that was decremented above (gets old bar)
					int numBarsFromRight = dataPoints.length - i; 
					BarData barData = barList.getBarAt(barSize - numBarsFromRight);
										
					// Undoes the barWidth shift made before drawing, then steps left by this bar's
					// full span, xPixelPerData times its equivolume width.
					xPixel += barWidth;
					
					int equiVolWidth = barData.getEquiVolumeWidth();
					xPixel -= xPixelPerData*equiVolWidth;
				
				} else {
					xPixel -= xPixelPerData;
				}
			}
			
			// Close and fill the remaining area
			if (poly != null) {
				// Closes the last polygon on the zero line at the leftmost x reached.
				if (poly.npoints > 0) {
					poly.addPoint((int)lastXPixel, zeroPixel);
					g2d.setComposite(FILLED_AREA_COMPOSITE);
					g2d.fillPolygon(poly);
				}
			}
						
			// Only the color and composite are restored; stroke and antialiasing stay set on g2d.
			g2d.setColor(oldColor);
			g2d.setComposite(oldComposite);
		}
	}
}

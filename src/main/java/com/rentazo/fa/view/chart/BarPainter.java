package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.resources.StudyBundle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

/**
 * Class: BarPainter
 * 
 * Description: Draws open/high/low/close bars for a study on a chart view.
 */

public class BarPainter extends StudyPainter
{
	/**
	 * Constructor
	 */
	// ////////////////////////////////////////////////////////////////////

	public BarPainter()
	{
		super();
	} // END public constructor()

	// ////////////////////////////////////////////////////////////////////
	protected void drawData(Graphics2D g2d)
	{   		   

		// A missing series reads as zero, so when zeros are skipped a study without any one of the
		// four inputs draws no bars.
		boolean skipZeroBars = studyInfoData.isSkippingZeros();

		List<StudyResultData> results = studyInfoData.getResults();
		// Get the colors of this study
		Color[] studyResultColors = results.get(0).getColor();

		StudyResultData openData = null;
		StudyResultData highData = null;
		StudyResultData lowData = null;
		StudyResultData closeData = null;
		// Drawing starts at the right edge and moves left one slot per bar, because bars are
		// walked from the newest (last index) to the oldest.
		float xPixel = theWidth;
		
		   // Populate a list of all X Axis grid lines
	    Integer[] xMajorGrids = chartView.getXAxis().getMajorTimeGrids(isVariableWidth);
	    LinkedList<Integer> colorList = new LinkedList<Integer>();
	    for(int gridIndex=0;gridIndex<xMajorGrids.length;gridIndex++)
	    {
	    	// Pushing onto the front reverses the left-to-right grid order, so the first pop gives
	    	// the grid nearest the right edge.
	    	int bar = getBarIndexAt(theWidth - xMajorGrids[gridIndex].intValue()); // grids are populated from left to right, we need to draw from right
	    																		// to left														
	    	colorList.push(bar -1); // colorlist is used by popping off the front
	    }

		if (barList != null)
		{
			// Find the open, high, low and close results of the study
			for(StudyResultData resultData : results)
			{
				String name = resultData.getName();
				if( name.equalsIgnoreCase( StudyBundle.OPEN_INPUT ))
					openData = resultData;
				else if( name.equalsIgnoreCase( StudyBundle.HIGH_INPUT ))
					highData = resultData;
				else if( name.equalsIgnoreCase( StudyBundle.LOW_INPUT ))
					lowData = resultData;
				else if( name.equalsIgnoreCase( StudyBundle.CLOSE_INPUT ))
					closeData = resultData;
			}
			
			// Save the current color of the graphics object and set it back before the method is done
		    Color oldColor = g2d.getColor();
		    	
		    // Set the initial color
		    g2d.setColor(studyResultColors[0]);
		    
			// The last index holds the newest bar.
			int startIndex = barList.size() - 1;
			int colorIndex = -1;
			int colorCount = 0;
			
		    if (isAlternatingColor && colorList != null && !colorList.isEmpty() && studyResultColors != null)
		    {
			    // The first pop gives the bar index where the second color starts; color 0 applies
			    // until the walk reaches it.
			    colorIndex = colorList.pop().intValue();
			    g2d.setColor(studyResultColors[(colorCount % studyResultColors.length)]);
		    }

			// Go through each bar from newest to oldest
			for (int i = startIndex; i >= barOnLeftClipBoundary; i--)
			{
			    // If we are doing alternating study colors, at the current
			    // bar index, an alternating color starts, so change the color of the painter
				if (i == colorIndex)
				{	
					// Each grid crossed advances colorCount, and the modulo cycles through the
					// study colors; with two colors the sections run 0, 1, 0, 1.
					colorIndex = colorList.isEmpty() ? -1 : colorList.pop().intValue();	
					colorCount++;
				    g2d.setColor(studyResultColors[(colorCount % studyResultColors.length)]);
				}
				
				
				BarData barData = barList.getBarAt(i);
				if(barData != null)
				{	
					// Missing results are treated as zero
					
					 if(xPixel >= leftBound && xPixel <= rightBound)
					 {
						// If equivolume, the bar width is computed per bar
				        if(isVariableWidth)
				        {
				         	int equiVolWidth = barData.getEquiVolumeWidth();
				            // The width scales with the bar's volume share, truncated to whole
				            // pixels; 2.5 times 3 gives 7.
				            barWidth = (int)(floatBarWidth * equiVolWidth);
				            xPixel = xPixel - barWidth;
				        }
						
						if (isTick)
						{
							long openValue = (openData == null)?0: openData.getResultAt(i);
							int openPixel = getYPixel(openValue);
							// In tick mode only the open value is drawn, as a level line barWidth
							// long on each side of xPixel.
							g2d.drawLine((int)xPixel - barWidth, openPixel, (int)xPixel + barWidth, openPixel);
						}
						else
						{
							long highValue = (highData == null)?0: highData.getResultAt(i);
							long openValue = (openData == null)?0: openData.getResultAt(i);
							long lowValue = (lowData == null)?0: lowData.getResultAt(i);
							long closeValue = (closeData == null)?0: closeData.getResultAt(i);
							// When zeros are skipped, a bar is drawn only if all four values are
							// nonzero.
							if(!skipZeroBars ||
								(skipZeroBars && (highValue != 0 && openValue != 0 && lowValue != 0 && closeValue != 0)))
							{
								int highPixel = getYPixel(highValue);
								int lowPixel = getYPixel(lowValue);
								int openPixel = getYPixel(openValue);
								int closePixel = getYPixel(closeValue);	
	
								// Draw the bar.
								g2d.drawLine((int)xPixel, highPixel, (int)xPixel, lowPixel);
								
								// The open tick extends left of the stem and the close tick
								// extends right, each barWidth long.
								g2d.drawLine((int)xPixel - barWidth, openPixel, (int)xPixel, openPixel);
								
								g2d.drawLine((int)xPixel, highPixel, (int)xPixel, lowPixel);
								
								g2d.drawLine((int)xPixel + barWidth, closePixel , (int)xPixel, closePixel);
							}
						}

						if(isVariableWidth)
							xPixel = xPixel + barWidth;
					}
				
					if(isVariableWidth)
					{
					 	// In equivolume mode the step is xPixelPerData times this bar's width; 4.0
					 	// times 3 moves 12 pixels.
					 	int equiVolWidth = barData.getEquiVolumeWidth();
						xPixel = xPixel - (xPixelPerData * equiVolWidth);
					}
					else
						xPixel = xPixel - xPixelPerData;
			
				}
				else {
					System.out.println("bd null");
					// A slot with no bar still takes one fixed step, so older bars keep their
					// positions.
					xPixel = xPixel - xPixelPerData;
				}


			} // END for (int i = startIndex; i >= barOnLeftClipBoundary; i--)

			// Set the color of the graphics object back, BEFORE drawing the next study.
            g2d.setColor(oldColor);
		}
	}

}

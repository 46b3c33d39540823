package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.resources.StudyBundle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Class: CandlestickPainter
 * 
 * Description: Draws candlesticks on a chart view.
 */

public class CandlestickPainter extends StudyPainter
{

    // ////////////////////////////////////////////////////////////////////
    /**
     * Constructor
     */
    // ////////////////////////////////////////////////////////////////////
    public CandlestickPainter()
    {
        super();

    } // END public constructor()

    // ////////////////////////////////////////////////////////////////////

    protected void drawData(Graphics2D g2d)
    {
        List<StudyResultData> results = studyInfoData.getResults();
        // Get the colors of this study
        Color[] studyResultColors = results.get(0).getColor();

        // Variables used per bar so only declare them once..
        int highPixel, lowPixel, openPixel, closePixel;
        long highValue, lowValue, openValue, closeValue;
        float xPixel = 0;
        StudyResultData openData = null;
        StudyResultData highData = null;
        StudyResultData lowData = null;
        StudyResultData closeData = null;
        int topPixel;
        int bottomPixel;

        // The outline and wick use studyColor; the body is filled with the up, down or same color.
        Color studyColor = getStudyColor(studyInfoData, barListIndex);
        Color upColor = getStudyUpColor(studyInfoData);
        Color downColor = getStudyDownColor(studyInfoData);
        Color sameColor = getStudySameColor(studyInfoData);

        // This local list hides the inherited barList within this method.
        BarCollection barList = chartView.getBarCollection( barListIndex );      
        xPixel = theWidth;
        // Populate a list of all X Axis grid lines
        Integer[] xMajorGrids = chartView.getXAxis().getMajorTimeGrids(
                isVariableWidth);
        LinkedList<Integer> colorList = new LinkedList<Integer>();
        for (int gridIndex = 0; gridIndex < xMajorGrids.length; gridIndex++) {
            // Pushing onto the front reverses the left-to-right grid order, so the first pop gives
            // the grid nearest the right edge.
            int bar = getBarIndexAt(theWidth - xMajorGrids[gridIndex].intValue()); // grids are populated from left to right, we need to draw from right
                                                                                    // to left														
            colorList.push(bar - 1); // colorlist is used by popping off the front
                                        // - 1 is needed to get the correct color
        }

        if (barList != null)
        {
            for (StudyResultData resultData : results)
            {
                String name = resultData.getName();
                if (name.equalsIgnoreCase(StudyBundle.OPEN_INPUT))
                    openData = resultData;
                else if (name.equalsIgnoreCase(StudyBundle.HIGH_INPUT))
                    highData = resultData;
                else if (name.equalsIgnoreCase(StudyBundle.LOW_INPUT))
                    lowData = resultData;
                else if (name.equalsIgnoreCase(StudyBundle.CLOSE_INPUT))
                    closeData = resultData;
            }

            // Save the current color of the graphics object and set it back
            // before the method is done
            Color oldColor = g2d.getColor();
            // Set the initial color
            g2d.setColor(studyResultColors[0]);

            // Get the visible scroll pane
            JScrollPane scrollPane = chartView.getScrollpane();
            JViewport viewPort = scrollPane.getViewport();
            Rectangle visibleRect = viewPort.getViewRect();
            // The visible area is widened by one data slot on each side, so candles that straddle
            // the viewport edge are still drawn.
            int leftBound = (int) (visibleRect.x - xPixelPerData);
            int rightBound = (int) (visibleRect.x + visibleRect.width + xPixelPerData);

            // Last bar is the newest
            int startIndex = openData.size() - 1;
            int colorIndex = -1;
            int colorCount = 0;
            
            // if we have alternating colors, pop the first grid off the stack, and set the color
            if (isAlternatingColor && !colorList.isEmpty())
            {
                // The first pop gives the bar index where the second color starts.
                colorIndex = colorList.pop().intValue();
                g2d.setColor(studyResultColors[(colorCount % studyResultColors.length)]);
            }

            // start the loop with the last bar
            for (int i = startIndex; i >= barOnLeftClipBoundary; i--)
            {
                // If we are doing alternating study colors, at the current
                // bar index, an alternating color starts, so change the color of the painter
                if (i == colorIndex)
                {
                    colorIndex = colorList.isEmpty() ? -1 : colorList.pop().intValue();
                    colorCount++;

                    // The modulo cycles through the study colors. In candle mode this color is
                    // replaced below by studyColor and fillColor, so the alternation shows only on
                    // ticks.
                    g2d.setColor(studyResultColors[(colorCount % studyResultColors.length)]);
                }
                
                // get the bar out of the bar list, used for the equivolume width
                BarData barData = barList.getBarAt( i );

                if (xPixel >= leftBound && xPixel <= rightBound)
                {
                    // If equivolume, the bar width is computed per bar
                    if (isVariableWidth)
                    {
                        int equiVolWidth = barData.getEquiVolumeWidth();
                        // The width scales with the bar's volume share, truncated to whole pixels;
                        // 2.5 times 3 gives 7.
                        barWidth = (int) (floatBarWidth * equiVolWidth);
                        xPixel = xPixel - barWidth;
                    }

                    if (isTick)
                    {
                        openValue = openData.getResultAt(i);
                        openPixel = getYPixel(openValue);
                        g2d.drawLine((int) xPixel - barWidth, openPixel, (int) xPixel
                                + barWidth, openPixel);
                    }
                    else
                    {
                        // All four series must be present here; unlike BarPainter, no zero default
                        // is applied.
                        highValue = highData.getResultAt(i);
                        openValue = openData.getResultAt(i);
                        lowValue = lowData.getResultAt(i);
                        closeValue = closeData.getResultAt(i);

                        highPixel = getYPixel(highValue);
                        lowPixel = getYPixel(lowValue);
                        openPixel = getYPixel(openValue);
                        closePixel = getYPixel(closeValue);

                        topPixel = closePixel;
                        bottomPixel = openPixel;
                        Color fillColor = upColor;

                        // FLIP OPEN/CLOSE
                        // If the system decides that it's a downbar, then flip the values and the color
                        if (openPixel < closePixel)
                        {
                            topPixel = openPixel;
                            bottomPixel = closePixel;
                            fillColor = downColor;
                        }
                        else if (openValue == closeValue)
                            fillColor = sameColor;

                        // Draw the bar.
                        g2d.setColor(studyColor);
                        // The wick is drawn first; the outline and fill then cover it inside the
                        // body.
                        g2d.drawLine((int) xPixel, highPixel, (int) xPixel, lowPixel);

                        // top
                        g2d.drawLine((int) xPixel - barWidth, topPixel, (int) xPixel
                                + barWidth, topPixel);
                        // bottom
                        g2d.drawLine((int) xPixel - barWidth, bottomPixel,
                                (int) xPixel + barWidth, bottomPixel);
                        // right
                        g2d.drawLine((int) xPixel + barWidth, topPixel, (int) xPixel
                                + barWidth, bottomPixel);
                        // left
                        g2d.drawLine((int) xPixel - barWidth, topPixel, (int) xPixel
                                - barWidth, bottomPixel);
                        g2d.setColor(fillColor);

                        // The fill is inset one pixel so the outline stays visible. With barWidth
                        // 3, top 10 and bottom 20, it covers x-2 to x+2 and rows 11 to 19.
                        g2d.fillRect((int) xPixel - barWidth + 1, topPixel + 1,
                                barWidth * 2 - 1, bottomPixel - topPixel - 1);

                    }

                    if (isVariableWidth)
                        xPixel = xPixel + barWidth;
                }


                if (isVariableWidth)
                {
                    // Drawing steps left by xPixelPerData times this bar's volume width; 4.0 times
                    // 3 moves 12 pixels.
                    int equiVolWidth = barData.getEquiVolumeWidth();
                    xPixel = xPixel - (xPixelPerData * equiVolWidth);
                }
                else
                    xPixel = xPixel - xPixelPerData;

            } // END for (int i = startIndex; i >= barOnLeftClipBoundary; i--)
            // Set the color of the graphics object back, BEFORE drawing the
            // next study.
            g2d.setColor(oldColor);
        }

    } // END protected void drawData( Graphics2D g2d )
} // END public class CandlestickPainter extends StudyPainter

/*
 * Paints equivolume bars. Each bar is a rectangle spanning its high and low prices, outlined in
 * the scheme's foreground color and filled according to how its close compares with the previous
 * bar's close. Bars are walked from the highest index down to the left clip boundary while the x
 * position moves left from the right edge. With variable width, each bar's span scales with its
 * equivolume width.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.ColorScheme;

import java.awt.Color;
import java.awt.Graphics2D;

public class EquivolumePainter extends StudyPainter
{

    protected void drawData(Graphics2D g2d)
    {
        ColorScheme currentScheme = chartView.getCurrentColorScheme();
        Color foregroundColor = currentScheme.getColor("FG");
        Color backgroundColor = currentScheme.getColor("BG");
        Color upColor = currentScheme.getColor("UP");
        Color downColor = currentScheme.getColor("DOWN");
        Color sameColor = currentScheme.getColor("SAME");
        int endIndex = allBarsListSize - 1;
        int startIndex = barList.size() - 1;
        // Bars in the full list beyond this collection shift the start left, e.g. 120 bars overall
        // and 100 here start at theWidth - 20 * xPixelPerData.
        float xPixel = theWidth - (xPixelPerData * (endIndex - startIndex));
        for (int i = startIndex; i >= barOnLeftClipBoundary; i--)
        {
            if (i < barList.size())
            {
                BarData bar = barList.getBarAt(i);
                if (bar != null)
                {
                    long highValue = bar.getHigh();
                    long openValue = bar.getOpen();
                    long lowValue = bar.getLow();
                    long closeValue = bar.getClose();

                    // A zero high, open or low is treated as missing and replaced by the close, so
                    // the rectangle shrinks toward the close instead of stretching to zero.
                    if (highValue == 0)
                        highValue = closeValue;
                    if (openValue == 0)
                        openValue = closeValue;
                    if (lowValue == 0)
                        lowValue = closeValue;

                    int highPixel = getYPixel(highValue);
                    int lowPixel = getYPixel(lowValue);

                    if (isVariableWidth)
                    {
                        int equiVolWidth = bar.getEquiVolumeWidth();
                        // barWidth is a half-width: the rectangle spans from xPixel - barWidth to
                        // xPixel + barWidth.
                        barWidth = (int)(floatBarWidth * equiVolWidth);
                        // Backup 1/2 the width of the bar
                        xPixel -= barWidth;
                    }
                    BarData prevBD;
                    prevBD = barList.getBarAt(i - 1);
                    long prevLastValue;
                    Color fillColor = backgroundColor;
                    // Without a previous bar the fill keeps the background color; otherwise a
                    // lower close gives the down color, a higher one the up color, and an equal
                    // one the same color.
                    if (prevBD != null)
                    {
                        prevLastValue = prevBD.getClose();
                        if (prevLastValue > closeValue)
                        {
                            fillColor = downColor;
                        } else if (prevLastValue < closeValue)
                        {
                            fillColor = upColor;
                        } else
                        {
                            fillColor = sameColor;
                        }
                    }

                    // outside edge of bar	
                    g2d.setColor(foregroundColor);
                    // draw the bar
                    g2d.drawLine((int)xPixel - barWidth, highPixel, (int)xPixel + barWidth, highPixel);
                    g2d.drawLine((int)xPixel - barWidth, lowPixel, (int)xPixel + barWidth, lowPixel);
                    g2d.drawLine((int)xPixel - barWidth, highPixel, (int)xPixel - barWidth, lowPixel);
                    g2d.drawLine((int)xPixel + barWidth, highPixel, (int)xPixel + barWidth, lowPixel);

                    // fill up / down / same color
                    g2d.setColor(fillColor);
                    // Insets the fill by one pixel on the left and top and shortens it, so the
                    // outline drawn above stays visible.
                    g2d.fillRect(((int)xPixel - barWidth) + 1, highPixel + 1, (barWidth * 2) - 1, lowPixel - highPixel - 1);

                    if (isVariableWidth)
                    {
                        // Move x after bar is drawn
                        // If variable width, forward to the next before reducing
                        // to the total width.
                        xPixel += barWidth;
                        // Undoing the half-width backup and then moving back by equivolume width
                        // times xPixelPerData leaves a net step of the bar's full width, so
                        // heavier bars take proportionally more room.
                        int equiVolWidth = bar.getEquiVolumeWidth();
                        xPixel -= (xPixelPerData * equiVolWidth);
                    } else
                    {
                        xPixel = xPixel - xPixelPerData;
                    }
                } else
                    xPixel = xPixel - xPixelPerData;  // no bar at index
            }
        } // end for
    }

}

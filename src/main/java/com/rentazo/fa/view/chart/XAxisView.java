/*
 * Swing component that paints the chart's x axis: a border, minor hash marks, and labelled major
 * hash marks taken from an XAxisLabel chosen by the current time interval. It listens to the
 * parent view's history request options so interval changes update its interval field. It caches
 * the label object until the drawable width changes or a study change is flagged. The drawable
 * width is the component width minus a padding picked by the chart's padding setting: a percent of
 * the width, a number of extra bars, or the rest of the day from a symbol attribute. The same
 * cached label supplies grid positions to study views.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontList;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * This is the panel that contains the x axis panel - the panel that draws the labels for the
 * x axis.
 */
public class XAxisView extends JComponent implements PropertyChangeListener
{
	/**
	 * Always zero, so the preferred height is just the font height plus 3.
	 */
	private Insets insets = new Insets(0, 0, 0, 0);
    
    protected FontMetrics fontMetrics;
    
    /**
     * Share of the component width used as padding when the whole day remains, scaled down by the
     * share of the day left.
     */
    private static final double TICK_DAY_BUFFER_PERCENT = 0.2; // 20%
    private static final int MAJOR_HASH_HEIGHT = 15;
    private static final int MINOR_HASH_HEIGHT = 5;
    private static final int PREFFERED_WIDTH = 100;
    private int timeInterval;

    /**
     * Static, so all instances share it and each constructor overwrites it; dividing a width by it
     * gives the maximum number of labels.
     */
    protected static float maxLabelWidth;

    protected ChartView chartView;
    protected XAxisLabel xAxisLabel;
    /**
     * Drawable width at the last complete paint; a different width on the next paint discards the
     * cached label.
     */
    protected int oldWidth;
    protected boolean studyChanged = false;

    protected static Font symbolFont = FontList.getDefaultFont().deriveFont((float)ScaleUtil.deriveSize(10));

    /**
     * Initializer
     * Listens to the history request options for time interval changes.
     */
    public XAxisView(ChartView chartView)
    {
        this.chartView = chartView;
        // The listener is removed again in cleanup.
        chartView.getParentView().getHistoryRequestOptions().addPropertyChangeListener(this);
        this.timeInterval = chartView.getParentView().getHistoryRequestOptions().getTimeInterval();

        fontMetrics = getFontMetrics(chartView.getChartFont());

        // For example, a 10-pixel-wide "WWW" gives a maximum label width of 15, so a 600-pixel
        // axis allows 40 labels.
        maxLabelWidth = fontMetrics.stringWidth("WWW");
        maxLabelWidth *= 1.5;

        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        this.setBorder(new EmptyBorder(0, 0, 0, 0));
    }

    /**
     * Returns the bar collection the labels are drawn from, falling back to the second
     * collection when the first is missing.
     */
    public BarCollection getBarCollection()
    {
        BarCollection barList = chartView.getBarCollection(0);
        if (barList == null) barList = chartView.getBarCollection(1);
        return barList;
    }

    /**
     * Minimum and maximum both equal the preferred size, so layouts that honour them keep the axis
     * one text line high.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(PREFFERED_WIDTH, insets.top + fontMetrics.getHeight() + insets.bottom + 3);
    }

    public void setStudyChanged(boolean studyChanged)
    {
        this.studyChanged = studyChanged;
    }

    /**
     * Fully transparent SRC_OVER composite used for the background fill in paintComponent.
     */
    private AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0);
    
    /**
     * Paint for the xaxis view - all the time intervals labeled and shown on the x axis of
     * the graph.
     */
    public void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle clip = g.getClipBounds();
        
        Composite originalComposite = g2d.getComposite();
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        g2d.setColor(Color.RED);
        g2d.setComposite(composite);
        g2d.fillRect(0, 0, clip.width, clip.height);
        // The original composite is restored before doPaint, so the axis itself is drawn with it.
        g2d.setComposite(originalComposite);
        
        doPaint(g2d);
    }
    
    public void doPaint(Graphics g)
    {
   	g.setFont(chartView.getChartFont());
        ColorScheme currentScheme = chartView.getCurrentColorScheme();
        Color foregroundColor = currentScheme.getColor("FG");
        Color borderColor = currentScheme.getColor("BORDER");
        //draw border
        int theWidth = getWidth();
        // The parent must be a ChartScrollPane or this cast throws; the vertical border line is
        // drawn at the left edge of its visible view rectangle.
        ChartScrollPane parent = (ChartScrollPane) getParent();
        Rectangle viewRect = parent.getViewRect();
        g.setColor(borderColor);
        g.drawLine(0, 0, theWidth, 0);
        g.drawLine(viewRect.x, 0, viewRect.x, getHeight()-1);
        g.drawLine(0, getHeight()-1, theWidth, getHeight()-1);
        
        // From here theWidth is the drawable width; hash and label offsets are subtracted from it,
        // so they are measured leftwards from the start of the padding.
        theWidth -= getBufferSize(chartView.getIsVariableWidth());
        // A width change or a flagged study change forces the label object to be rebuilt; the flag
        // is cleared at once, so each flag causes one rebuild.
        if (oldWidth != theWidth || studyChanged)
        {
            studyChanged = false;
            xAxisLabel = null;
        }
        if (xAxisLabel == null)
        {
            xAxisLabel = getXAxisLabel(theWidth);
            // With no bars there is no label: painting stops after the border and oldWidth is not
            // updated, so the next paint tries again.
            if (xAxisLabel == null)
            {
                return;
            }
        }

        // print out the hash numbers and labels on the axis
        int fontHeight = fontMetrics.getHeight();
        Integer[] hashMarks = xAxisLabel.getHashPoints();
        Integer[] labelMarks = xAxisLabel.getLabelPoints();
        String[] labelStrings = xAxisLabel.getLabelStrings();

        // draw hash marks below
        if ((this.timeInterval != 1005) || ((chartView.getIntradayTimeLabelsOn() && (this.timeInterval == 1005))))
        {
            for (int i = 0; i < hashMarks.length; i++)
            {
                int hashMark = theWidth - hashMarks[i].intValue();
                // Marks at or left of x = 0 are not drawn.
                if (hashMark > 0)
                {
                    g.drawLine(hashMark, 0, hashMark, MINOR_HASH_HEIGHT);
                }
            }
        }

        int lastLabelMark = theWidth;

        // lastLabelMark starts at the drawable width and moves to each drawn label, so a label is
        // kept only if its text plus 5 pixels ends before it; a 40-pixel label at x = 100 needs
        // lastLabelMark of at least 146.
        for (int i = 0; i < labelMarks.length; i++)
        {
            int labelMark = theWidth - labelMarks[i].intValue();
            if (labelMark > 0)
            {
                int stringwidth = fontMetrics.stringWidth(labelStrings[i]);
                // only draw the label if it does not overlap the previous one
                if (stringwidth + labelMark + 5 < lastLabelMark)
                {
                    g.setColor(foregroundColor);
                    g.drawString(labelStrings[i], labelMark + 3, fontHeight);
                    lastLabelMark = labelMark;
                }
                // The major hash is drawn even when its label was skipped, under the same interval
                // rule as the minor hashes.
                g.setColor(borderColor);
                if ((this.timeInterval != 1005) || ((chartView.getIntradayTimeLabelsOn() && (this.timeInterval == 1005))))
                {
                    g.drawLine(labelMark, 0, labelMark, MAJOR_HASH_HEIGHT);
                }
            }
        }

        // Recorded only after a complete paint, so didWidthChange and the next paint compare
        // against the last drawn width.
        oldWidth = theWidth;
    }

    /**
     * Internal method to return a specific instance of X Axis for intraday labels
     */
    public XAxisLabel getMinuteXAxisLabel(int numOfUnits, int theWidth)
    {
        // maxLabelWidth is truncated to an int before the integer division; a width of 600 with
        // label width 15 allows 40 labels.
        int maxNumOfLabels = theWidth / (int)maxLabelWidth;
        MinuteXAxisLabel xlabel = null;
        boolean doIntradayLabel = (chartView.getIntradayTimeLabelsOn() && (this.timeInterval == 1005));
        BarCollection barList = getBarCollection();
        xlabel = new MinuteXAxisLabel(barList, theWidth, numOfUnits, maxNumOfLabels, doIntradayLabel);
        return xlabel;
    }

    /**
     * Simple test to determine whether the width paint dimension changed.  The
     * view listener should call this to see if re-paints are needed. 
     */
    public boolean didWidthChange()
    {
        boolean widthChanged = false;
        // Uses the same padding-adjusted width as doPaint, so the result matches the comparison
        // the next paint would make.
        int theWidth = getWidth() - getBufferSize(chartView.getIsVariableWidth());
        if (oldWidth != theWidth) widthChanged = true;
        
       	return widthChanged;
    }
    
    /**
     * Returns the tick day buffer position.
     */
    private int getTickDayBufferPosition()
    {
    	int position = 0;
    	SymbolData[] symbols = chartView.getParentView().getSymbolDatas();
    	// Each non-null symbol with the attribute overwrites the position, so the last such symbol
    	// decides; with none the result is 0.
    	for (SymbolData symbol : symbols)
    	{
    		if (symbol != null)
    		{
    			MinSinceOpenAD minSinceOpen = (MinSinceOpenAD)symbol.getAttribute(3855);
    			if (minSinceOpen != null)
    			{
    				long sinceOpen = (minSinceOpen).getLongValue();
    				int fullDay = minSinceOpen.getTotalMarketMinutes();
    				long remaining = fullDay - sinceOpen; 
    				double percentOfDayRemaining = ((double)remaining / (double)fullDay);
    				// For example, 390 total with 90 since open leaves 300, about 0.77 of the day,
    				// so a 1000-pixel axis gets (int)(1000 × 0.2 × 0.77) = 153 pixels.
    				position = (int)(getWidth() * (TICK_DAY_BUFFER_PERCENT * percentOfDayRemaining));
    			}
    		}
    	}
    	return position;
    }
    
    public int getDayBufferSize()
    {
        int timeUnits = 0;
        SymbolData[] symbols = chartView.getParentView().getSymbolDatas();
    	for (SymbolData symbol : symbols)
    	{
    		if ( symbol != null)
    		{
                MinSinceOpenAD minSinceOpen = (MinSinceOpenAD) symbol.getAttribute(3855);
                if (minSinceOpen != null)
                {
                    long sinceOpen = (minSinceOpen).getLongValue();
                    int fullDay = minSinceOpen.getTotalMarketMinutes();
                    long remaining = fullDay - sinceOpen;
                    int barSize = chartView.getBarSize();
                    // Counts only when the bar size is positive and smaller than what remains,
                    // keeping the largest bar count over all symbols; for example, 300 remaining
                    // with a bar size of 5 gives 60.
                    if (barSize > 0 && barSize < remaining)
                    {
                        int barCount = (int) remaining / barSize;
                        timeUnits = Math.max(barCount, timeUnits);
                    }
                }
            }
        }

        return timeUnits;
    }

    // gets the x axis padding in pixels for the current padding selection
    public int getBufferSize(boolean isVariableWidth)
    {
        int bufferSize = 0;
        int padding = chartView.getXAxisPaddingSelection();
        if (padding == XAxisPadding.PERCENT)
        {
            int percent = chartView.getXAxisPaddingPercent();
            // For example, 10 percent of an 800-pixel component is 80 pixels.
            bufferSize = (int) (getWidth() * (percent / 100.0));
        }
        else if (padding == XAxisPadding.STATIC || padding == XAxisPadding.DAY)
        {
        	int extraTimeUnits = 0;
        	if (padding == XAxisPadding.STATIC)
        	{
                extraTimeUnits = chartView.getXExtraUnits();
        	}
        	else if (padding == XAxisPadding.DAY)
        	{
            	// The day buffer applies only when the chart displays it and bars are fixed width.
            	// Interval 1005 pads by the bars left in the day, interval 1000 returns a pixel
            	// position directly, and any other interval adds no extra bars.
            	if (chartView.isDisplayDayBuffer() && (isVariableWidth == false))
            	{
            		if( this.timeInterval == 1005 )
            		{
                        extraTimeUnits = getDayBufferSize();
            		}
                    else if( this.timeInterval == 1000 )
                    {
                        return getTickDayBufferPosition();
                    }
            	}
        	}
            int listSize = getBarListSize(getBarCollection());
            // Caps the extra units at one less than the number of bars.
            if (listSize <= extraTimeUnits) extraTimeUnits = listSize - 1;

            // The radius treats the extra units as points. For example, 100 bars plus 20 extra on
            // 1200 pixels gives radius 5 and padding 5 + 1 + 10 × 20 = 206 pixels.
            float barRadius = calculateBarRadius(isVariableWidth, extraTimeUnits);
            bufferSize = (int) barRadius + 1;
            float pixelPerBar = barRadius * 2;
            bufferSize += (pixelPerBar * extraTimeUnits);
        }
        else if (padding == XAxisPadding.NONE)
        {
            //no padding -- avoid truncating the first bar
            int noPadding = 0;
            float barRadius = calculateBarRadius(isVariableWidth, noPadding);
            bufferSize = (int) barRadius + 1;
        }
        return bufferSize;
    }

    /**
     * @return the bar width radius.
     */
    public float calculateBarRadius(boolean isVariableWidth, int bufferBarCount)
    {
        // Returned unchanged when there is no bar collection or the point count is not positive.
        float xPixelRadius = 4; //some default value!
        int numOfPoints;
        BarCollection barList = getBarCollection();
        if (barList != null)
        {
            if (isVariableWidth)
            {
                // In variable-width mode the points are the summed equivolume widths, and the
                // buffer count is ignored.
                numOfPoints = barList.getTotalEQVolWidths();
            }
            else
            {
                numOfPoints = getBarListSize(barList);
                numOfPoints += bufferBarCount;
            }
            if (numOfPoints > 0)
            {
                // Uses the full component width, not the padding-adjusted width.
                int theWidth = getWidth();
                //need to double check against rounding errors
                xPixelRadius = (float) theWidth / (float) numOfPoints;
                // Halved because the result is a radius; for example, 800 pixels over 100 points
                // gives 4.
                xPixelRadius /= 2;
            }
        }
        return xPixelRadius;
    }

    /**
     * Reset the labels (for handling resize of the screen or paint area).
     */
    public void resetLabels()
    {
        // Clearing the cache makes the next doPaint, or the next grid request, rebuild the label
        // object for the current width.
        xAxisLabel = null;
        repaint();
    }

    /**
     * @return size of the bar collection list embedded in this axis view
     * @see BarCollection#size
     */
    public int getBarListSize(BarCollection barList)
    {
        int barListSize = 0;
        if (barList != null)
        {
            barListSize = barList.size();
        }
        return barListSize;
    }

    /**
     * Returns a specific instance of X Axis label for the current time interval.
     */
    protected XAxisLabel getXAxisLabel(int theWidth)
    {
        XAxisLabel returnXAxisLabel = null;

        BarCollection barList = getBarCollection();
        // need to account for uneven barsizes
        int barSize = chartView.getBarSize();
        boolean variableWidth = chartView.getIsVariableWidth();
        int numOfPoints = getBarListSize(barList);
        if (variableWidth)
        {
            if (barList != null)
            {
                numOfPoints = barList.getTotalEQVolWidths();
            }
        }

        // A null collection or zero summed widths gives zero points, so null is returned and
        // callers draw nothing.
        if (numOfPoints == 0) return returnXAxisLabel;

        int calField = 0;
        int numOfCalUnits = numOfPoints; // number of total minutes/days/weeks
        // whatever

        int maxNumOfLabels = theWidth / (int)maxLabelWidth;
        
        // Intervals 1000 and 1005 build their own label types; every other interval falls through
        // to a DailyXAxisLabel over the collection's date range.
        switch(timeInterval)
        {
        	case 1000:
    			returnXAxisLabel = new TickXAxisLabel(barList, theWidth, maxNumOfLabels);
                break;
            case 1005:
               calField = Calendar.MINUTE;
               // Units are bar size times points; for example, 78 bars with a bar size of 5 give
               // 390.
               numOfCalUnits = barSize * numOfPoints;
               returnXAxisLabel = getMinuteXAxisLabel(numOfCalUnits, theWidth);
                break;
            case 1001:
                calField = Calendar.DATE;
                break;
            case 1002:
                calField = Calendar.WEEK_OF_MONTH;
                break;
            case 1003:
                calField = Calendar.MONTH;
                break;
        }
        // barList is non-null here, because a null collection gives zero points and returns above.
        if (returnXAxisLabel == null)
            returnXAxisLabel = new DailyXAxisLabel(barList, barList.getStartDate(), barList.getEndDate(), theWidth,
                numOfCalUnits, maxNumOfLabels, barSize, chartView.getIsVariableWidth());

        return returnXAxisLabel;
    }

    /**
     * @return major grid points for the x axis (used for painting study grids on the
     * study views
     */
    public Integer[] getMajorGrids(boolean isVariableWidth)
    {
        Integer[] returnMG = new Integer[0];
        if (xAxisLabel == null)
        {
            // Builds and caches the label on demand, so study views can get grid points before the
            // axis paints; doPaint discards it if the width differs from the last painted width.
            xAxisLabel = getXAxisLabel(getWidth() - getBufferSize(isVariableWidth));
        }
        if (xAxisLabel != null)
        {
            returnMG = xAxisLabel.getMajorGrids();
        }
        return returnMG;
    }
    
    /**
     * @return major time grid points for the x axis (used for painting study grids on the
     * study views
     */
    public Integer[] getMajorTimeGrids(boolean isVariableWidth)
    {
        Integer[] returnMG = new Integer[0];
        if (xAxisLabel == null)
        {
            // Same on-demand build as getMajorGrids, sharing the one cached label.
            xAxisLabel = getXAxisLabel(getWidth() - getBufferSize(isVariableWidth));
        }
        if (xAxisLabel != null)
        {
            returnMG = xAxisLabel.getMajorTimeGrids();
        }
        return returnMG;
    }

    /**
     * Performs the necessary cleanup.
     */
    public void cleanup()
    {
        chartView.getParentView().getHistoryRequestOptions().removePropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
    	// Only the "timeinterval" property with an Integer value updates the interval; the cached
    	// label object is left as it is.
    	if (evt.getPropertyName().equals("timeinterval"))
    	{
    		if (evt.getNewValue() instanceof Integer)
    		{
    			timeInterval = (Integer)evt.getNewValue();
    		}
    	}
    }

    /**
     * Returns the max label width.
     * @return max label width
     */
    public static float getMaxLabelWidth()
    {
        // Returns the shared value set by the most recently constructed instance.
        return maxLabelWidth;
    }
}

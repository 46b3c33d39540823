/*
 * Computes x-axis positions for a chart of time bars within a given pixel width. It produces up to
 * maxNumLabels time labels with their pixel offsets, plus offsets wherever the day of month
 * changes between neighbouring bars. All arrays are computed once in the constructor and the
 * getters return them as they are, so later changes to barList are not reflected. Offsets are
 * measured from the last bar in the collection, which sits at pixel 0.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

public class TickXAxisLabel implements XAxisLabel {
    /**
     * "kk" is the hour from 1 to 24.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("kk:mm");
    protected final static String EMPTY_STRING = "";
    protected BarCollection barList;
    protected int width;
    protected int maxNumLabels;
    protected String[] labelStrings;
    protected Integer[] labelPoints;
    protected Integer[] hashPoints;
    protected int numUnitsInHash;
    protected Integer[] dailyGrids = new Integer[0];

    /**
     * With an empty collection the float divisions give infinity instead of throwing and both
     * loops are skipped, so every array is empty.
     */
    public TickXAxisLabel(BarCollection barList, int theWidth, int maxNumLabels)
    {
        this.barList = barList;
        this.width = theWidth;
        this.maxNumLabels = maxNumLabels;
        calculateHashPoints();
        calculateDailyPoints();
    }

    public int getNumOfUnits()
    {
        return barList.size();
    }

    public Integer[] getHashPoints()
    {
        return hashPoints;
    }

    public Integer[] getLabelPoints()
    {
        return labelPoints;
    }

    /**
     * Always empty.
     */
    public Integer[] getMajorGrids()
    {
        return new Integer[0];
    }

    public Integer[] getMajorTimeGrids()
    {
        return dailyGrids;
    }

    public String[] getLabelStrings()
    {
        return labelStrings;
    }

    /**
     * The calendar is ignored; the value is the step fixed in calculateHashPoints.
     */
    public int getNumUnitsInHash(GregorianCalendar inCal)
    {
        return numUnitsInHash;
    }

    /**
     * Compares with the bar at the lower index. Bar 0, or a bar whose neighbour is null, is never
     * counted.
     */
    private boolean isFirstBarOfDay(int inIndex)
    {
        boolean bIsFirstBarOfDay = false;
        BarData barData = barList.getBarAt(inIndex);
        if (barData != null)
        {
            int currentLabelDay = barData.getDayOfMonth();
            int nextLabelDay = currentLabelDay;
            if (inIndex > 0)
            {
                BarData nextBarData = barList.getBarAt(inIndex-1);
                if (nextBarData != null)
                {
                    nextLabelDay = nextBarData.getDayOfMonth();
                }
            }

            if (nextLabelDay != currentLabelDay)
            {
                bIsFirstBarOfDay = true;
            }
        }

        return bIsFirstBarOfDay;
    }

    /**
     * For example, 10 bars and index 7 give 2.
     */
    private int countBarsFromStart(int inIndex)
    {
        return(barList.size()-inIndex-1);
    }

    private void calculateDailyPoints()
    {
        List<Integer> dailyPointVector = new ArrayList<Integer>();

        // For example, width 600 and 100 bars give 6 px per bar, so a day change at index 40,
        // which is 59 bars from the end, is marked at 354 px.
        float pixelPerBar = (float) width / (float) barList.size();
        int numBars = barList.size();
        for (int i = 0; i < numBars; i++)
        {
            boolean bIsFirstBarOfDay = isFirstBarOfDay(i);
            if (bIsFirstBarOfDay)
            {
                int numBarsFromStart = countBarsFromStart(i);
                int dailyPixelMark = (int)(pixelPerBar * numBarsFromStart);
                dailyPointVector.add(dailyPixelMark);
            }
        }

        dailyGrids = dailyPointVector.toArray(new Integer[dailyPointVector.size()]);
    }

    private String getLabel(SimpleDateFormat format, GregorianCalendar cal)
    {
        return format.format(cal.getTime());
    }

    private void calculateHashPoints()
    {
        int numTicks = getNumOfUnits();
        float pixelPerTick = (float)width / (float)numTicks;
        float numTicksPerLabelFloat = (float)numTicks / (float)maxNumLabels;
        // Rounds to the nearest whole step: 100 bars and 8 labels give 12.5, which becomes 13.
        // With 3 bars and 8 labels, 0.375 rounds to 0, and max keeps the step at 1.
        int numTicksPerLabel = Math.max(1, (int)(numTicksPerLabelFloat + 0.5));
        Vector<String> labelStringVector = new Vector<String>();
        List<Integer> labelPointVector = new ArrayList<Integer>();

        int numLabels = maxNumLabels;
        // Never more labels than there are bars.
        if (numTicks < maxNumLabels)
        {
            numLabels = numTicks;
        }

      	for (int i = 0; i < numLabels; i++)
      	{
            // Labels step back from index numTicks-1 by numTicksPerLabel. With the numbers above and
            // width 600, label 7 uses bar 8 and sits at 7*13*6 = 546 pixels.
            int barNum = numTicks - 1 - (i * numTicksPerLabel);
            BarData barData = barList.getBarAt(barNum);
            // A null bar or time adds neither a string nor a point. The two lists stay aligned,
            // but later labels keep the offsets from their own i, which leaves a gap.
            if (barData != null)
            {
                GregorianCalendar cal = barData.getTime();
                if (cal != null)
                {
                    String label = getLabel(TIME_FORMAT, cal);
                    labelStringVector.addElement(label);
                    float labelHashMarkSize = i * numTicksPerLabel * pixelPerTick;
                    labelPointVector.add((int)(labelHashMarkSize));
                }
            }
      	}

        // The label and hash arrays are filled from the same list, so they hold equal values.
        numUnitsInHash = numTicksPerLabel;
        labelStrings = new String[labelStringVector.size()];
        labelStringVector.copyInto(labelStrings);
        labelPoints = new Integer[labelPointVector.size()];
        for (int i = 0; i < labelPointVector.size(); i++)
        {
            Integer iValue = labelPointVector.get(i);
            labelPoints[i] = iValue.intValue();
        }
        hashPoints = new Integer[labelPointVector.size()];
        for (int i = 0; i < labelPointVector.size(); i++)
        {
            Integer iValue = labelPointVector.get(i);
            hashPoints[i] = iValue.intValue();
        }
    }
}

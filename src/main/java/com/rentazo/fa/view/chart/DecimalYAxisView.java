package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.chartfx.HighLow;
import com.rentazo.fa.data.chart.StudyCollectionData;

/**
 * Y axis for decimal values stored as longs scaled by multiplier, so 10000 stands for 1.0.
 */
public class DecimalYAxisView extends PriceVolumeYAxisView
{

    protected static long multiplier = 10000;
    /**
     * Allowed label steps in display units. The list must stay ascending, because
     * getClosestLabelIncrement searches it in order.
     */
    protected static double[] increments = {
            0.001, 0.002, 0.0025, 0.005,
            0.01, 0.02, 0.025, 0.05,
            0.1, 0.2, 0.25, 0.5,
            1.0, 2.0, 5.0, 10.0,
            100.0, 250.0, 500.0, 1000.0};

    public DecimalYAxisView(ChartView chartView, boolean bIsLeftYAxis)
    {
        super(chartView, bIsLeftYAxis);
    }

    public HighLow getHighLow(int startIndex, int endIndex, HighLow highLow)
    {
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        highLow = sc.getHighLow(true, startIndex, endIndex, getType(), highLow);
        return highLow;
    }

    public long getHigh(int startIndex, int endIndex)
    {
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        return sc.getHighestValue(true, startIndex, endIndex, getType());
    }

    public long getLow(int startIndex, int endIndex)
    {
        StudyCollectionData studyCollection = chartView.getStudyCollection(barCollectionIdex);
        return studyCollection.getLowestValue(true, startIndex, endIndex, getType());
    }

    public long getClosestLabelIncrement(long inLabelIncrement)
    {
        double labelIncrement;

        long newLabelIncrement = 0;

        // Rounds up to the smallest allowed step that is not below the request, capped at the
        // largest step. Example: 300 scales to 0.03 and becomes 0.05, returning 500. Anything
        // above 1000.0 returns 10000000.
        labelIncrement = (double)inLabelIncrement / multiplier;

        int i = 0;

        while (i < increments.length && labelIncrement > increments[i])
        {
            i++;
        }
        if (i >= increments.length)
        {
            i = increments.length - 1;
        }
        newLabelIncrement = (long)(increments[i] * multiplier);
        return newLabelIncrement;
    }

    /**
     * Returns the lowest Y value we should display: the bottom number
     * less the buffer, to avoid having the bottom number flush with the
     * bottom axis. A non-negative bottom number is not pushed below zero.
     */
    public long getBottomYValue(long inBottomNumber, long bufferNumber)
    {
        if (inBottomNumber < 0)
            inBottomNumber -= bufferNumber;
        else
        {
            inBottomNumber -= bufferNumber;
            if (inBottomNumber < 0)
                inBottomNumber = 0;
        }
        return inBottomNumber;
    }

    /**
     * Returns the multiplier for the y factor
     */
    public float getSlopMultiplier()
    {
        return 2.0f;
    }

    /**
     * Returns the label string, given the label value and the label increment
     */
    public String getLabelString(long labelValue, long inLabelIncrement)
    {
        double decimal = (double)labelValue / multiplier;
        return Double.toString(decimal);
    }

    /**
     * Return the type of the Y label.
     */
    public int getType()
    {
        // This type code is passed to the study collection queries in getHigh, getLow and
        // getHighLow.
        return 256;
    }

}

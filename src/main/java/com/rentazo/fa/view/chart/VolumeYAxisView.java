/*
 * Y axis for a volume-style pane. Range queries go to the chart's study collection for this axis's
 * bar collection index with type 2, labels are formatted as large numbers, and label steps are
 * snapped to 1, 2 or 5 times a power of ten. A zero bottom stays at zero, there is no bottom
 * buffer, the slop multiplier is 3, and no major grids are drawn.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.view.chartfx.HighLow;
import com.rentazo.fa.data.chart.StudyCollectionData;

public class VolumeYAxisView extends PriceVolumeYAxisView
{

    protected long topNumber, bottomNumber;

    public VolumeYAxisView(ChartView chartView, boolean isLeftYAxis)
    {
        super(chartView, isLeftYAxis);
    }

	public HighLow getHighLow(int startIndex, int endIndex, HighLow highLow)
	{
		StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
		highLow = sc.getHighLow(true, startIndex, endIndex, this.getType(), highLow);
		return highLow;
    }

    public long getHigh(int startIndex, int endIndex)
    {
    	StudyCollectionData studies = chartView.getStudyCollection(this.barCollectionIdex);
        return studies.getHighestValue(true, startIndex, endIndex, this.getType());
    }

    public long getLow(int startIndex, int endIndex)
    {
    	StudyCollectionData studies = chartView.getStudyCollection(this.barCollectionIdex);
        return studies.getLowestValue(true, startIndex, endIndex, this.getType());
    }

    /**
     * Format the input number for output to string
     */
    public String getLabelString(long labelValue, long inLabelIncrement)
    {
        return NumberFormatUtil.getLargeNumber(labelValue, inLabelIncrement);
    }

    /**
     * Get the closest label increment (1, 2 or 5 times a power of ten) for the given
     * increment.
     */
    public long getClosestLabelIncrement(long inLabelIncrement)
    {
        // Finds the first power of ten not below the increment, then drops one power; for example
        // 350 reaches 1000, drops to 100, and 350/100 = 3 selects the factor 2, returning 200. An
        // increment of 1 or less gives 0 here, which is reset to 1.
        long i = 1;
        for (; i < inLabelIncrement; i*=10){}
        i/=10;
        if (i == 0) i = 1;
        long labelDiv10 = inLabelIncrement/i;
        if (labelDiv10 >= 5)
        {
            i *= 5;
        }
        else if (labelDiv10 >= 2)
        {
            i *= 2;
        }
        return i;
    }

    public long getBottomYValue(long inBottomNumber, long bufferNumber)
    {
        long returnBottom;
        // A bottom of zero is not lowered by the buffer, so the axis starts at zero; otherwise,
        // for example, bottom 500 with buffer 50 gives 450.
        if (inBottomNumber == 0) returnBottom = 0;
        else returnBottom = inBottomNumber - bufferNumber;

        return returnBottom;
    }

	@Override
	public float getSlopMultiplier() {
		return 3.0f;
	}

	@Override
	public int getBottomBufferSize() {
		return 0;
	}
	
	@Override
	public int[] getMajorGrids()
	{
		return new int[0];  // no major grids for histogram
	}
	
	public int getType()
	{
		return 2;
	}
}

/*
 * Gives a study-only axis: its range comes solely from study values of type 64, labels show the
 * raw value divided by 10000, and label steps are picked in 1-2-5 decades rather than from a
 * ladder.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.chartfx.HighLow;
import com.rentazo.fa.data.chart.StudyCollectionData;

public class SAMYAxisView extends PriceVolumeYAxisView {
    private static final int bufferSize = 10;
    
    public SAMYAxisView(ChartView chartView, boolean isLeftYAxis) {
        super(chartView, isLeftYAxis);
    }
    
    public HighLow getHighLow(int startIndex, int endIndex, HighLow highLow) {
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        highLow = sc.getHighLow(true, startIndex, endIndex, getType(), highLow);
        
        return highLow;
    }

    /**
     * The Long.MIN_VALUE seed leaves the study high unchanged; getLow does the same with
     * Long.MAX_VALUE.
     */
    public long getHigh(int startIndex, int endIndex) {
        long highestPrice = Long.MIN_VALUE;
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        long highestStudy = sc.getHighestValue(true, startIndex, endIndex, getType());
        return Math.max(highestPrice, highestStudy);
    }

    public long getLow(int startIndex, int endIndex) {
        long lowestPrice = Long.MAX_VALUE;

        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        long lowestStudy = sc.getLowestValue(true, startIndex, endIndex, getType());
        return Math.min(lowestPrice, lowestStudy);
    }
    
    /**
     * Example: 25000 becomes 2.5f and prints as "2.5"; float precision limits the digits shown for
     * large values.
     */
    public String getLabelString(long labelValue, long inLabelIncrement) {
        float fLabelValue = labelValue / 10000.0F;
        return Float.toString(fLabelValue);
    }
    
    /**
     * Finds the largest power of ten strictly below the request, then scales it by 5 or 2
     * according to the leading quotient. Example: for 350 the loop stops at 1000 and drops to 100,
     * and quotient 3 gives 200; for 700 it gives 500. Requests of 1 or less yield 1.
     */
    public long getClosestLabelIncrement(long inLabelIncrement) {
        int i =1;
        while (i < inLabelIncrement) {
            i *= 10;
        }
        i /= 10 ;
        if (i == 0 ) i = 1;
        long labelDiv10 = inLabelIncrement/i;

        if(labelDiv10 >= 5) {
            i *= 5;
        }
        else if(labelDiv10 >= 2) {
            i *= 2;
        }
        
        return i;
    }

    public long getBottomYValue(long inBottomNumber, long bufferNumber){
        // Subtract the buffer; non-negative values are clamped at zero
        if (inBottomNumber < 0)
            inBottomNumber -= bufferNumber;
        else {
            inBottomNumber -=  bufferNumber;
            if (inBottomNumber < 0)
                inBottomNumber = 0;
        }
        return inBottomNumber;
      } 
    
    public int getBottomBufferSize(){
        return super.getBottomBufferSize();
    }  

    public float getSlopMultiplier(){
        return 3.0F;
    }
    
    /**
     * No major grid lines are reported for this axis.
     */
    public int[] getMajorGrids() {
        return new int[0];
    }
    
    public int getBufferSize() {
        return bufferSize;
    } 
    
    @Override
    public int getType() {
        return 64;
    } 
}

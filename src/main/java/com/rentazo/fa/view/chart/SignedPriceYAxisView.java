/*
 * Keeps PriceYAxisView's labels, increments and last-value painting, but bases its range on study
 * values of type 128 alone, without the order bars and automatic field lines the parent adds.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.view.chartfx.HighLow;
import com.rentazo.fa.data.chart.StudyCollectionData;

public class SignedPriceYAxisView extends PriceYAxisView {
    public SignedPriceYAxisView(ChartView chartView, boolean bIsLeftYAxis) {
        super(chartView, bIsLeftYAxis);
    }
	
    public HighLow getHighLow(int startIndex, int endIndex, HighLow highLow) {
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        highLow = sc.getHighLow(true, startIndex, endIndex, getType(), highLow); 
        
        return highLow;
    }

    /**
     * With no seed value, the high and low are exactly what the study collection returns for this
     * axis's collection.
     */
    public long getHigh(int startIndex, int endIndex) {
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        return sc.getHighestValue(true, startIndex, endIndex, getType());
    }

    public long getLow(int startIndex, int endIndex) {
        StudyCollectionData studyCollection = chartView.getStudyCollection(barCollectionIdex);
        return studyCollection.getLowestValue(true, startIndex, endIndex, getType());
    }
    
    @Override
    public int getType() {
        return 128;
    } 
}

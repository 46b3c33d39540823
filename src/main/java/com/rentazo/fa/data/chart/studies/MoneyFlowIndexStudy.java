package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;
import com.rentazo.fa.resources.StudyBundle;

/**************************************************************************
 * This is the  Money Flow Index Study
 */
public class MoneyFlowIndexStudy extends StudyAction {

    // moving average period index
    private final static int MAV_PERIOD_INDEX = 0;

    /**
     * This method implements the Money Flow Index study algorithm.
     * @param barList BarCollection containing OHLCV bar data.
     * @param sid StudyInfoData object containing list of studies to be run.
     * @param orderBarCollection
     */
    @Override
    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection,
                        ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {

        // reset the results in the study info data so we start with a fresh list
        sid.resetResults();

        // get # of data points in barcollection
        int numberOfDataPoints = barList.size();

        // get the ma index
        int numberOfCycles = getValueAt(sid, MAV_PERIOD_INDEX);

        // get the values for our input
        long[] highs = getInputValues(StudyBundle.HIGH_INPUT, barList);
        long[] lows = getInputValues(StudyBundle.LOW_INPUT, barList);
        // The close input fills the lasts array.
        long[] lasts = getInputValues(StudyBundle.CLOSE_INPUT, barList);
        // All four series are read from the same bar collection, and calcMFI is handed the full
        // bar count.
        long[] vol = getInputValues(StudyBundle.VOL_INPUT, barList);

        // allocate space for results
        long[] MFI = new long[numberOfDataPoints];

        // get smooth type
        int smoothType = getSmoothing(sid, MAV_PERIOD_INDEX);

        // do the actual calculation
        StudyUtil.calcMFI(smoothType, numberOfDataPoints, highs, lows, lasts, vol, numberOfCycles, MFI, barList);

        // Create a new array for the values we want to keep
        // make sure we copy from the furthest back value away, that way we won't start in the middle of an array giving a 0 value
        // and then have valid values later on
        long[] outputValues = StudyUtil.copyArray(MFI, numberOfCycles + 1);

        // add this output to our StudyInfoData
        StudyResultData studyResult = new StudyResultData("MFI", outputValues, 1, 42, numberOfDataPoints, 42);
        // The copy starts at numberOfCycles + 1, so a period of 14 starts at 15. Both the number
        // format and the display format are 42.
        sid.addResult(studyResult);
    }


}

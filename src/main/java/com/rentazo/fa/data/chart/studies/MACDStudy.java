package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

/**************************************************************************
 * This is the Moving Average Convergence Divergence Study
 */
public class MACDStudy extends MomentumStudy {

    /*
     * This method implements the Move Average Convergence Divergence Study algorithm.
     * @param barList BarCollection containing OHLCV bar data.
     * @param sid StudyInfoData object containing list of studies to be run.
     * @param orderBarCollection which has order data
     */
    @Override
    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection,
                        ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {

        // reset the results in the study info data so we start with a fresh list
        sid.resetResults();

        // get the values for our first part
        long[] part1SmoothedValues = getPartAt(barList, sid, PART1_INDEX);
        long[] part2SmoothedValues = getPartAt(barList, sid, PART2_INDEX);

        // get the min cycle value for this part, we'll need to return it to make sure
        // our array is the right size
        int part1Value = getValueAt(sid, PART1_INDEX);
        int part2Value = getValueAt(sid, PART2_INDEX);

        // get # of data points in barcollection
        int ndp = barList.size();

        // init to the same value not shifted
        long[] momentumValues = new long[ndp];
        // The offset is 0 here, unlike MomentumStudy, which shifts by the smoothing parameter.
        doOscillation(ndp, part1SmoothedValues, part2SmoothedValues, momentumValues, 0);

        // make sure we copy from the furthest back value away, that way we won't start in the middle of an array giving a 0 value
        // and then have valid values later on
        int startIndex = Math.max(part1Value, part2Value) - 1;
        // The copy starts where the longer part first has data. Parts of 12 and 26 give index 25.
        long[] returnValues = StudyUtil.copyArray(momentumValues, startIndex);


        // Unlike MACDDiffStudy, formats 33 to 35 are passed through without conversion.
        int numberFormat = getNumberFormat(barList);

        // add this output to our StudyInfoData
        StudyResultData studyResult = new StudyResultData("OSC", returnValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());
        sid.addResult(studyResult);

        // m (the smoothing param) index
        long[] macdValues = getSmoothValues(sid, momentumValues, MOMENTUM_INDEX, barList);

        // get the m offset value so we can adjust our index
        int mOffsetInt = getValueAt(sid, MOMENTUM_INDEX);

        // build the result data
        // make sure we copy from the furthest back value away, that way we won't start in the middle of an array giving a 0 value
        // add the offset and subtract 2 because we want to start after the valid values.
        startIndex = Math.max(part1Value, part2Value) + mOffsetInt - 2;
        // Parts of 12 and 26 with a smoothing of 9 start the copy at 26 + 9 - 2 = 33.
        returnValues = StudyUtil.copyArray(macdValues, startIndex);

        studyResult = new StudyResultData("SMOSC", returnValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());
        // Results are added in the order OSC then SMOSC.
        sid.addResult(studyResult);
    }
}

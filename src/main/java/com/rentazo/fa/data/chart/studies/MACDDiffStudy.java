package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

/**************************************************************************
 * This is the Moving Average Convergence Divergence Difference Study
 */
public class MACDDiffStudy extends MACDStudy {

    /*
     * This method implements the Move Average Convergence Divergence Difference Study algorithm.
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

        //
        // calc the oscillation
        //
        long[] momentumValues = new long[ndp];
        // The offset is 0, so the two smoothed parts are compared bar for bar with no shift.
        doOscillation(ndp, part1SmoothedValues, part2SmoothedValues, momentumValues, 0);

        // make sure we copy from the furthest back value away, that way we won't start in the middle of an array giving a 0 value
        // and then have valid values later on
        int startIndex = Math.max(part1Value, part2Value) - 1;
        // The copy starts where the longer part first has data. For example, parts of 12 and 26
        // start at index 25.
        long[] returnValues = StudyUtil.copyArray(momentumValues, startIndex);

        int numberFormat = getNumberFormat(barList);
        int sourceFormat = numberFormat;

        //
        // these price bases are not supported so we have to check them and convert them
        if (numberFormat == 33 || numberFormat == 34
            || numberFormat == 35) {
            // Values in formats 33, 34 and 35 are turned into real numbers and re-encoded under
            // format 22, and the converted array replaces returnValues.
            double[] realValues = convertFromPriceBaseToReal(returnValues, numberFormat);
            returnValues = convertRealValuesToLongByPriceBase(realValues, 22);
            // The format passed to the result must match the re-encoded values.
            numberFormat = 22;
        }

        // add this output to our StudyInfoData
        StudyResultData studyResult = new StudyResultData("OSC", returnValues, 0, numberFormat, ndp, sid.getDisplayPriceBase());
        sid.addResult(studyResult);

        //
        // smooth the results
        //

        // m (the smoothing param) index
        long[] macdValues = getSmoothValues(sid, momentumValues, MOMENTUM_INDEX, barList);

        // get the m offset value so we can adjust our index
        int mOffsetInt = getValueAt(sid, MOMENTUM_INDEX);

        // build the result data
        // make sure we copy from the furthest back value away, that way we won't start in the middle of an array giving a 0 value
        // add the offset and subtract 2 because we want to start after the valid values.
        startIndex = Math.max(part1Value, part2Value) + mOffsetInt - 2;
        // The smoothing length is added to the longer part. Parts of 12 and 26 with a smoothing of
        // 9 give 26 + 9 - 2 = 33.
        returnValues = StudyUtil.copyArray(macdValues, startIndex);

        //
        // these price bases are not supported so we have to check them and convert them
        if (sourceFormat == 33 || sourceFormat == 34
            || sourceFormat == 35) {
            double[] realValues = convertFromPriceBaseToReal(returnValues, sourceFormat);
            returnValues = convertRealValuesToLongByPriceBase(realValues, 22);
            numberFormat = 22;
        }

        // add this output to our StudyInfoData
        studyResult = new StudyResultData("SMOSC", returnValues, 0, numberFormat, ndp, sid.getDisplayPriceBase());
        sid.addResult(studyResult);

        //
        // do the difference oscillation
        //
        long[] DFOSCValues = new long[ndp];
        // DFOSC compares the raw oscillation with its own smoothed series. Both are full length,
        // so no shift is needed.
        doOscillation(ndp, momentumValues, macdValues, DFOSCValues, 0);

        // make sure we copy from the furthest back value away, that way we won't start in the middle of an array giving a 0 value
        // and then have valid values later on
        startIndex = Math.max(part1Value, part2Value) + mOffsetInt - 2;
        // DFOSC uses the SMOSC start index, where the smoothed series first has data.
        returnValues = StudyUtil.copyArray(DFOSCValues, startIndex);

        //
        // these price bases are not supported so we have to check them and convert them
        if (sourceFormat == 33 || sourceFormat == 34
            || sourceFormat == 35) {
            double[] realValues = convertFromPriceBaseToReal(returnValues, sourceFormat);
            returnValues = convertRealValuesToLongByPriceBase(realValues, 22);
            numberFormat = 22;
        }

        // add this output to our StudyInfoData
        studyResult = new StudyResultData("DFOSC", returnValues, 3, numberFormat, ndp, sid.getDisplayPriceBase());
        // Results are added in the order OSC, SMOSC, DFOSC, and only DFOSC is built with 3 as its
        // third argument.
        sid.addResult(studyResult);

    }

}

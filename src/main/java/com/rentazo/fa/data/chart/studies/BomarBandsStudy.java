/*
 * Computes an upper and a lower band from two input series and their moving-average periods, a
 * sort window, an observation share and upper and lower factors, all read from the study's six
 * parameter slots. doStudy clears old results and gathers these settings. It hands them with the
 * bars to StudyUtil.generateBomarBands, which fills the two band arrays. It then publishes the
 * upper and lower arrays as two results.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

public class BomarBandsStudy extends StudyAction
{
    /**
     * Parameter slot numbers: slots 0 and 1 each give an input field and a period, slot 2 the sort
     * period, slot 3 the observation percent, and slots 4 and 5 the upper and lower factors.
     */
    private static final int FIRST_MAV_PERIOD_INDEX = 0;
    private static final int SECOND_MAV_PERIOD_INDEX = 1;
    private static final int SORT_PERIOD_INDEX = 2;
    private static final int OBSERVATION_PERCENT_INDEX = 3;
    private static final int UPPER_FACTOR_INDEX = 4;
    private static final int LOWER_FACTOR_INDEX = 5;

    public BomarBandsStudy()
    {
    }

    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions)
    {
        sid.resetResults();
        int ndp = barList.size();

        // first field from first parameter
        String input1 = getInputString(sid, FIRST_MAV_PERIOD_INDEX);
        long[] inputValues1 = getInputValues(input1, barList);

        // first field from second parameter
        String input2 = getInputString(sid, SECOND_MAV_PERIOD_INDEX);
        long[] inputValues2 = getInputValues(input2, barList);

        // cycles or periods
        int numberOfCycles1 = getValueAt(sid, FIRST_MAV_PERIOD_INDEX);
        int numberOfCycles2 = getValueAt(sid, SECOND_MAV_PERIOD_INDEX);
        int numberSortCycles = getValueAt(sid, SORT_PERIOD_INDEX);

        float observationPercentage = getFloatValueAt(sid, OBSERVATION_PERCENT_INDEX);
        if ((observationPercentage < 0.0f) || (observationPercentage > 50.0f))
        {
            // The share is taken from each end of the sorted window, so a value outside 0 to 50
            // becomes 7.5. Either way it is divided by 100 next, so 7.5 becomes 0.075 and 10
            // becomes 0.1.
            observationPercentage = 7.5f;
        }
        observationPercentage = observationPercentage / (float) 100.0;

        float upperFactor = getFloatValueAt(sid, UPPER_FACTOR_INDEX);
        float lowerFactor = getFloatValueAt(sid, LOWER_FACTOR_INDEX);

        // A zero period in either slot skips the whole calculation, and because results were reset
        // above, the study is then left with no results at all.
        if ((numberOfCycles1 != 0) && (numberOfCycles2 != 0))
        {
            long[] upperBand = new long[ndp];
            long[] lowerBand = new long[ndp];

            // Only the first parameter's smoothing type is read; the second slot's smoothing
            // setting has no effect on the bands.
            int smoothType1 = getSmoothing(sid, FIRST_MAV_PERIOD_INDEX);

            StudyUtil.generateBomarBands(smoothType1,
                    ndp, inputValues1, numberOfCycles1,
                    inputValues2, numberOfCycles2,
                    upperBand, lowerBand,
                    numberSortCycles,
                    observationPercentage, upperFactor, lowerFactor,
                    barList);

            int numberFormat;
            long[] outputValues;

            numberFormat = getNumberFormat(barList);
            // Both bands use the same offset, the sort window plus the second period, so a sort
            // period of 20 and a second period of 10 give 30. The result names carry the second
            // period too, labelling that case BmB+10 and BmB-10.
            outputValues = StudyUtil.copyArray(upperBand, numberSortCycles + numberOfCycles2);
            StudyResultData studyResult = new StudyResultData("BmB+" + numberOfCycles2, outputValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());
            sid.addResult(studyResult);

            numberFormat = getNumberFormat(barList);
            outputValues = StudyUtil.copyArray(lowerBand, numberSortCycles + numberOfCycles2);
            studyResult = new StudyResultData("BmB-" + numberOfCycles2, outputValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());
            sid.addResult(studyResult);
        }
    }
}

package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

/**************************************************************************
 * This is the Momentum Study
 */
public class MomentumStudy extends StudyAction {

    // the first input
    protected static final int PART1_INDEX = 0;

    // the second input
    protected static final int PART2_INDEX = 1;

    // the smoothing parameter
    protected static final int MOMENTUM_INDEX = 2;

    /*
     * This method implements the Momentum Study algorithm.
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
        long part1Value = getValueAt(sid, PART1_INDEX);
        // The part values are read as long and narrowed back to int when the start index is
        // computed.
        long part2Value = getValueAt(sid, PART2_INDEX);

        // get the m offset value so we can adjust our index
        int mOffsetInt = getValueAt(sid, MOMENTUM_INDEX);

        // get # of data points in barcollection
        int ndp = barList.size();

        // init to the same value not shifted
        long[] outputValues = new long[ndp];

        // do the actual calculation
        doOscillation(ndp, part1SmoothedValues, part2SmoothedValues, outputValues, mOffsetInt);

        // make sure we copy from the furthest back value away and shift it by the offset, that way we won't start in the middle of an array giving a 0 value
        // and then have valid values later on
        int startIndex = (int)Math.max(part1Value, part2Value) + mOffsetInt - 1;

        // Parts of 10 and 20 with an offset of 5 start the copy at 20 + 5 - 1 = 24.
        long[] returnValues = StudyUtil.copyArray(outputValues, startIndex);

        int numberFormat = getNumberFormat(barList);

        // add this output to our StudyInfoData
        StudyResultData studyResult = new StudyResultData("OSC", returnValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());
        // OSC is the only result this study adds.
        sid.addResult(studyResult);
    }

    /**
     * The parameter at this index supplies the input name and also its own smoothing type and
     * cycle count.
     */
    protected long[] getPartAt(BarCollection barList, StudyInfoData sid, int index) {
        StudyParameterData partSP = sid.parameterAt(index);
        String input = partSP.getInput();
        long[] part1InputValues = getInputValues(input, barList);
        return getSmoothedValues(partSP, part1InputValues, barList);
    }

    /*
     * This method returns the smoothed values using the studyParameterData's smoothing and value
     * attributes.
     * @param sp StudyParameterData containing both smoothing and value that will be used
     * in the calculation of these values.
     * @param inputValues long array of values that will be used as a basis for the smoothed values.
     * @param barList BarCollection containing OHLCV bar data.
     * @return long array of smoothed values.
     */
    protected long[] getSmoothedValues(StudyParameterData sp, long[] inputValues, BarCollection barList) {

        // A smoothing of 0 copies the input. Any other type goes to genCalcMAV, using the
        // parameter's value, which must be an Integer, as the cycle count.
        long[] outputValues = new long[inputValues.length];

        // get the smoothing param index
        int smoothType = sp.getSmoothing();

        // if smoothing criteria has been provided
        if (smoothType != 0) {

            // get the smoothing number
            Integer numOfCycles = (Integer)sp.getValue();

            // call the method that will help calculate the values
            StudyUtil.genCalcMAV(smoothType, 0, outputValues.length, numOfCycles, inputValues, outputValues, barList);

            inputValues = outputValues;

        }
        else {

            // if no smooth array contains the same values
            for (int i = 0; i < inputValues.length; i++) {
                // The caller gets a separate array even when no smoothing is applied.
                outputValues[i] = inputValues[i];
            }
        }

        // The returned array always has the same length as the input.
        return outputValues;

    }


}

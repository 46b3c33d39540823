package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;
import com.rentazo.fa.resources.FieldIDBundle;

import java.util.Iterator;

/**************************************************************************
 * This is the  Moving Average Study
 */
public class MovingAverageStudy extends StudyAction {


    /**
     * This method implements the Moving Average Study Algorithm.
     * It changes the array sizes so any moving average previous
     * to the point where the real data begins is thrown away.
     *
     * @param barList BarCollection containing OHLCV bar data.
     * @param sid StudyInfoData object containing list of studies to be run.
     * @param orderBarCollection
     */
    @Override
    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection,
                        ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {

        // reset the results in the study info data so we start with a fresh list
        sid.resetResults();

        // get the parameters for the moving average
        Iterator studyParameterDataEnum = sid.iterator();

        // get number of data points
        int ndp = barList.size();

        // setup a k variable - this keeps track of which iteration we're on
        int k = 1;

        // loop through potentially multiple moving averages
        while (studyParameterDataEnum.hasNext()) {

            // get the parameter
            StudyParameterData sp = (StudyParameterData)(studyParameterDataEnum.next());

            // get the input value for the moving average
            String input = sp.getInput();

            // get the number of cycles for this row
            int numOfCycles = getValueAt(sid, k - 1);

            // get the input values
            long[] inputValues = getInputValues(input, barList);

            // Init output
            long[] outputValues = new long[ndp];

            // get smoothing value
            int smoothType = sp.getSmoothing();

            // this method will do the actual calculation
            // it populates the outputValues
            StudyUtil.genCalcMAV(smoothType, 0, ndp, numOfCycles, inputValues, outputValues, barList);

            // Create a new array for the values we want to keep
            // skip the leading points that have no full moving average yet
            long[] returnValues = StudyUtil.copyArray(outputValues, numOfCycles - 1);

            // get the numberFormat from the base study
            int numberFormat = getNumberFormat(barList);

            // volume has a different number format
            if (FieldIDBundle.VOLUME_STRING.equals(input)) {
                // A volume input overrides the number format and sets axis type 2 on sid, and
                // nothing in this loop resets them for later rows.
                numberFormat = 49;
                sid.setYAxisType(2);
            }

            // create a name for this MAV
            String studyShortName = "MAV" + k;

            // create the STudyResultData object and set to the studyinforow
            StudyResultData studyResult = new StudyResultData(studyShortName, returnValues, 1, numberFormat, ndp, sid.getDisplayPriceBase());

            // add to the sid object
            sid.addResult(studyResult);

            // make sure that the line drawing skips the 0 values
            sid.setSkipZeros(true);

            // k counts rows from 1. Row k - 1 supplies the cycle count, and the name becomes MAV1,
            // MAV2 and so on. Each copy starts at cycles - 1, so 20 cycles keeps entries from
            // index 19.
            k++;

        }

    }

    /**
     * This method returns the yAxis type; it is the volume axis type
     * when any input is volume.
     * @return int Y-Axis Type
     */
    @Override
    public int getYAxisType(StudyInfoData sid) {

        // The result is 0 unless some input is volume.
        int yAxised = 0;
        Iterator studyParameterDataEnum = sid.iterator();
        int k = 1;

        // get all of data of the drawing setting
        while (studyParameterDataEnum.hasNext() && yAxised != 2) {

            // get the next study parameter data
            StudyParameterData sp = (StudyParameterData)(studyParameterDataEnum.next());
            String input = sp.getInput();

            // Volume is matched by exact string equality, and the loop stops at the first match
            // because yAxised becomes 2.
            if (FieldIDBundle.VOLUME_STRING.equals(input)) {
                yAxised = 2;
            }

            k++;
        }

        return yAxised;


    }


}

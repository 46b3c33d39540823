package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;

import java.util.Iterator;

/**************************************************************************
 * This is the  Filled Lines study.
 */
public class FilledLineStudy extends LineStudy {


    /*
     * This method implements the Filled Line study algorithm.
     * @param barList BarCollection containing OHLCV bar data.
     * @param studyInfoData StudyInfoData object containing list of studies to be run.
     * @param orderBarCollection which has order data
     */
    @Override
    public void doStudy(BarCollection barList, StudyInfoData studyInfoData, BarCollection orderBarCollection,
                        ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {


        // reset the results in the study info data
        studyInfoData.resetResults();

        // get # of data points in barcollection
        int size = barList.size();

        // get the parameters for this study
        // they tell us what values we'll be ploting.  eg. High, Bid, volume ...
        Iterator<StudyParameterData> studyParameterDataEnum = studyInfoData.iterator();

        // loop through all of the rows in the sp
        while (studyParameterDataEnum.hasNext()) {

            // get the input field
            StudyParameterData sp = (studyParameterDataEnum.next());
            // Same steps as LineStudy.doStudy, except each result is built with 3 rather than 1 as
            // its third argument. The inherited updateLastValue still refreshes the last point of
            // each result.
            String input = sp.getInput();
            // The input must be a name FieldIDList recognises, because the returned FieldID is
            // used at once without a null check.
            FieldID fieldInput = FieldIDList.get(input);

            // get the field id for the step
            int fieldID = fieldInput.getID();


            // create our output array
            long[] outputValues = new long[size];

            // fill it up with the corresponding field value
            for (int j = 0; j < size; j++) {
                // One value per bar with no trimming, so index j of the output matches bar j and
                // the array length equals size.
                BarData barData = barList.getBarAt(j);
                // Every parameter row gets its own full-length array. An empty collection still
                // yields one empty result per row.
                outputValues[j] = barData.getValue(fieldID);
            }

            // get the numberFormat from the base study
            int numberFormat = getNumberFormat(barList);

            // get the display price base from the base study
            int displayFormat = getDisplayPriceBase(barList);

            // create the STudyResultData object and set to the studyinforow
            StudyResultData studyResult = new StudyResultData(input, outputValues, 3, numberFormat, size, displayFormat);

            // add the result to the StudyInfoData object
            studyInfoData.addResult(studyResult);

        }


    }


}

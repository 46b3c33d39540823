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
import java.util.List;

/**************************************************************************
 * This is a simple line study.  It provides two functions.  The first is as follows:
 * It presents the values of each input provided by the StudyInfoData object.
 * The second function :
 * It updates the last value of each result from the last bar.
 */
public class LineStudy extends StudyAction {

    protected StudyResultMetaData studyResultMetaData = new StudyResultMetaData();

    /**
     * This is a method used to update the last value of the specified studyinfodata
     * with the corresponding field values of the last bar.
     */
    @Override
    public void updateLastValue(BarCollection barList, StudyInfoData studyInfoData) {

        try {
            long value = 0;
            // With no bars there is nothing to refresh, and results are left as they are.
            BarData barData = barList.getLastBar();

            if (barData == null) {
                return;
            }

            // get study parameter data information
            Iterator<StudyParameterData> studyParameterDataEnum = studyInfoData.iterator();
            List<StudyResultData> results = studyInfoData.getResults();
            // The lock is held on the results list itself, so other code synchronizing on the same
            // list waits until every last value is written.
            synchronized (results) {
                Iterator resultsIterator = results.iterator();

                // traverse through all information
                while (studyParameterDataEnum.hasNext() && resultsIterator.hasNext()) {
                    StudyParameterData sp = (studyParameterDataEnum.next());
                    StudyResultData resultData = (StudyResultData)resultsIterator.next();

                    // get the field name of the parameter data
                    String input = sp.getInput();
                    // The input must be a name FieldIDList knows, or getID fails and the exception
                    // is caught below.
                    FieldID fieldInput = FieldIDList.get(input);

                    // retrieve the field id value
                    int fieldID = fieldInput.getID();

                    // retrieve the corresponding value of the field id on the last bar
                    value = barData.getValue(fieldID);

                    // move to the last index of array
                    int resultSize = resultData.size();

                    // update the array value with the new value
                    resultData.setResultAt(resultSize - 1, value);

                }
            }
        }
        catch (Exception e) {
            // Any failure, such as an unknown field or an empty result whose last index would be
            // -1, is printed. Results already updated in this pass keep their new values, and the
            // rest are left unchanged.
            e.printStackTrace();

        }
    }

    /*
     * This method implements the line study algorithm.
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
            String input = sp.getInput();
            // The input must be a name FieldIDList knows, because the returned FieldID is used
            // without a null check.
            FieldID fieldInput = FieldIDList.get(input);

            // get the field id for the step
            int fieldID = fieldInput.getID();


            // create our output array
            long[] outputValues = new long[size];

            // fill it up with the corresponding field value
            for (int j = 0; j < size; j++) {
                BarData barData = barList.getBarAt(j);
                // One value per bar with no trimming, so the result length equals the bar count
                // and updateLastValue can overwrite the final entry.
                outputValues[j] = barData.getValue(fieldID);
            }

            // get the numberFormat from the base study
            int numberFormat = getNumberFormat(barList);

            // get the display price base from the base study
            int displayFormat = getDisplayPriceBase(barList);


            // create the STudyResultData object and set to the studyinforow
            StudyResultData studyResult = new StudyResultData(input, outputValues, 1, numberFormat, size, displayFormat);

            // add the result to the StudyInfoData object
            studyInfoData.addResult(studyResult);

        }


    }

    /**
     * This method returns a description of the results of doStudy method.
     * The line study has none and returns null.
     * @return StudyResultMetaData
     */
    public StudyResultMetaData getStudyResultMetaData() {
        // Null is always returned, whatever the studyResultMetaData field holds.
        return null;

    }


}

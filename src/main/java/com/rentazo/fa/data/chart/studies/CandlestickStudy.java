/*
 * Republishes each bar's open, high, low and close as four separate result series, and can refresh
 * just the newest value of each series as the last bar changes. doStudy builds the full series.
 * updateLastValue assumes those results already exist and overwrites only their final slot.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.resources.StudyBundle;

import java.util.Iterator;
import java.util.List;

public class CandlestickStudy extends StudyAction
{
    /**
     * This order sets the order of the results added by doStudy. updateLastValue matches each
     * result to a bar field through the result's own field ID rather than by position.
     */
    public static final String[] studyInputs = new String[] {StudyBundle.OPEN_INPUT, StudyBundle.HIGH_INPUT, StudyBundle.LOW_INPUT, StudyBundle.CLOSE_INPUT};

    public CandlestickStudy()
    {
    }

    public void updateLastValue(BarCollection barList, StudyInfoData studyInfoData)
    {
        try
        {
            BarData barData = barList.getLastBar();
            if (barData != null)
            {
                List<StudyResultData> results = studyInfoData.getResults();
                // Locking the results list keeps this iteration consistent with other code that
                // synchronizes on the same list.
                synchronized (results)
                {
                    Iterator<StudyResultData> resultsIterator = results.iterator();
                    while (resultsIterator.hasNext())
                    {
                        StudyResultData resultData = resultsIterator.next();

                        FieldID fieldInput = resultData.getFieldID();
                        int fieldID = fieldInput.getID();

                        long value = barData.getValue(fieldID);

                        int resultSize = resultData.size();
                        // Writes the newest bar's raw field value into the final slot, leaving
                        // every earlier value as it was.
                        resultData.setResultAt((resultSize - 1), value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // A failure on one result is printed and swallowed, and the results after it in the
            // list are left unrefreshed.
            e.printStackTrace();
        }
    }

    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions)
    {
        sid.resetResults();
        int j;

        int size = barList.size();
        for (String input : studyInputs)
        {
            FieldID fieldInput = FieldIDList.get(input);
            int fieldID = fieldInput.getID();


            long[] outputValues = new long[size];
            for (j = 0; j < size; j++)
            {
                BarData barData = barList.getBarAt(j);
                // Raw values are copied one per bar, with no offset or smoothing.
                outputValues[j] = barData.getValue(fieldID);
            }

            int numberFormat = getNumberFormat(barList);
            int displayFormat = getDisplayPriceBase(barList);

            StudyResultData studyResult = new StudyResultData(input, outputValues, 10, numberFormat, size, displayFormat);
            sid.addResult(studyResult);
        }
    }
}

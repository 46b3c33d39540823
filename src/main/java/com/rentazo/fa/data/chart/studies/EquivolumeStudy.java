/*
 * Gives every bar a display width proportional to its volume, measured in whole multiples of the
 * smallest volume in the list. It stores each width on its bar and the sum on the collection. It
 * then publishes the raw high and low series as two results. It also reports that it has no
 * parameters or colors.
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

public class EquivolumeStudy extends StudyAction
{
    public static final String[] studyInputs = new String[] {StudyBundle.HIGH_INPUT, StudyBundle.LOW_INPUT};

    public EquivolumeStudy()
    {
    }

    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions)
    {
        sid.resetResults();
        long minVol;
        long sdVolume;
        int i;
        int j;
        minVol = Long.MAX_VALUE;
        long totalVolume = 0;

        int numBars = barList.size();
        for (i = 0; i < numBars; i++)
        {
            BarData barData = barList.getBarAt(i);
            sdVolume = barData.getVolume();
            totalVolume += sdVolume;
            minVol = Math.min(minVol, sdVolume);
        }
        // A smallest volume of 0 is replaced by 1 so the division below can never be by zero;
        // zero-volume bars then get a width of 0.
        if (minVol == 0)
        {
            minVol = 1;
        }
        int totalWidths = 0;
        for (i = 0; i < numBars; i++)
        {
            BarData barData = barList.getBarAt(i);
            sdVolume = barData.getVolume();
            // Widths truncate: volumes of 300, 450 and 150 give a minimum of 150, widths of 2, 3
            // and 1, and a total of 6.
            int equiWidth = (int) ((double) (sdVolume) / (double) (minVol));
            barData.setEquiVolumeWidth(equiWidth);
            totalWidths += equiWidth;
        }
        // For an empty list no widths are set and the stored total is 0.
        barList.setTotalEQVolWidths(totalWidths);

        for (String input : studyInputs)
        {
            FieldID fieldInput = FieldIDList.get(input);
            int fieldID = fieldInput.getID();

            long[] outputValues = new long[numBars];
            for (j = 0; j < numBars; j++)
            {
                BarData barData = barList.getBarAt(j);
                outputValues[j] = barData.getValue(fieldID);
            }

            int numberFormat = getNumberFormat(barList);
            int displayFormat = getDisplayPriceBase(barList);

            StudyResultData studyResult = new StudyResultData(input, outputValues, 6, numberFormat, numBars, displayFormat);
            sid.addResult(studyResult);
        }
    }

    public boolean hasParametersOrColors()
    {
        return false;
    }
}

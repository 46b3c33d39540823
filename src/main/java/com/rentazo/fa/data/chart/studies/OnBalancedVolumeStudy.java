/*
 * Computes on-balance volume over a bar list. One chosen field and the volume are copied out of
 * each bar, and the field is optionally smoothed by a moving average first. calc_obv then turns
 * them into a running volume total, stored as one study result titled OBV, or SPOBV when smoothed.
 */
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
import com.rentazo.fa.data.chart.StudyUtil;

import java.util.Iterator;

public class OnBalancedVolumeStudy extends StudyAction {

    @Override
    public void doStudy(BarCollection barList, StudyInfoData studyInfoData, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {
        studyInfoData.resetResults();

        Iterator<StudyParameterData> studyParameterDataEnum = studyInfoData.iterator();
        // Only the first parameter is read; it supplies the input field name, the smoothing type
        // and the cycle count.
        StudyParameterData sp = studyParameterDataEnum.next();

        int size = barList.size();
        String input = sp.getInput();
        FieldID fieldInput = FieldIDList.get(input);
        int fieldID = fieldInput.getID();
        long[] inputValues = new long[size];
        long[] volumeValues = new long[size];
        long[] outputValues = new long[size];
        for (int i = 0; i < size; i++) {
            BarData barData = barList.getBarAt(i);
            inputValues[i] = barData.getValue(fieldID);
            volumeValues[i] = barData.getVolume();
        }
        String title = "OBV";

        int smoothType = sp.getSmoothing();
        // smooth the input first when a smoothing type is selected
        if (smoothType != 0) {
            // The parameter value is taken as the moving-average cycle count, so it must hold an
            // Integer whenever smoothing is on.
            Integer numOfCycles = (Integer) sp.getValue();

            StudyUtil.genCalcMAV(smoothType, 0, outputValues.length, numOfCycles,
                    inputValues, outputValues, barList);
            // A fresh output array is needed because calc_obv writes outOBV[i] before reading
            // data[i] on the next step, so sharing one array would overwrite the input.
            inputValues = outputValues;
            outputValues = new long[size];
            title = "SPOBV";
        }
        calc_obv(inputValues, volumeValues, outputValues);
        final StudyResultData studyResult = new StudyResultData(title, outputValues,
                1,
                49, size,
                49);
        studyInfoData.addResult(studyResult);
    }

    /**
     * Starts at zero and, for each later bar, adds its volume when the value rose, subtracts it
     * when it fell, and keeps the total when unchanged; values 10,12,12,11 with volumes 5,3,4,2
     * give 0,3,3,1.
     */
    protected void calc_obv(long[] data, long[] vo, long[] outOBV) {
        if ((data.length > 0) && (vo.length > 0) && (outOBV.length > 0)) {
            long vol = 0;
            outOBV[0] = 0;
            for (int i = 1; i < data.length; i++) {
                if (data[i] > data[i - 1]) {
                    vol += vo[i];
                } else if (data[i] < data[i - 1]) {
                    vol -= vo[i];
                }
                outOBV[i] = vol;
            }
        }
    }

}

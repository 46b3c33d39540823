package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

/**
 * Adds three results: the raw CCI, a smoothed CCI, and the difference between them.
 */
public class CCIDiffStudy extends StudyAction
{

    /***************************************************************************
     * Implements the CCIDiff Study
     *
     * @param barList  The data
     * @param sid      The properties of the study
     * @param orderBarCollection
     * @param order
     * @param historyRequestOptions
     */
    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions)
    {
        // Clears earlier results so a rerun does not append to them.
        sid.resetResults();
        //
        // first parameter used to calculate CCI
        //
        StudyParameterData partSP = sid.parameterAt(0);

        // Picks out the specified input field
        String input = partSP.getInput();
        long[] inputs = getInputValues(input, barList);

        // Picks out specified number of cycles
        int value = getValueAt(sid, 0);

        int ndp = barList.size();
        long[] cciValues = new long[ndp];

        // Calculate and store results

        StudyUtil.calcCCI(0, ndp, inputs, value, cciValues);

        long[] outputValues;

        outputValues = StudyUtil.copyArray(cciValues, value);
        StudyResultData studyResult = new StudyResultData("CCI", outputValues, 0, 40, ndp, 40);
        sid.addResult(studyResult);

        // Smoothing uses parameter 1 and is applied to the full raw CCI array, not the offset
        // copy.
        long[] scciValues = getSmoothValues(sid, cciValues, 1, barList);

        int smoothOffset = getValueAt(sid, 1);

        outputValues = StudyUtil.copyArray(scciValues, smoothOffset);
        studyResult = new StudyResultData("SMCCI", outputValues, 0, 40, ndp, 40);
        sid.addResult(studyResult);

        long[] dfcciValues = new long[ndp];
        // The difference is taken between the raw and smoothed arrays, so both must be filled
        // before this call.
        doOscillation(ndp, cciValues, scciValues, dfcciValues, 0);

        // The offset adds both periods, e.g. 14 + 5 = 19.
        outputValues = StudyUtil.copyArray(dfcciValues, (smoothOffset + value));
        studyResult = new StudyResultData("DFCCI", outputValues, 3, 40, ndp, 40);
        sid.addResult(studyResult);
    }
}

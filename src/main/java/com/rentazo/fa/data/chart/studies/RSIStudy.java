package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

/**
 * This class invokes the StudyUtil calcRSI utility to generate various RSI
 * values
 */
public class RSIStudy extends StudyAction {

    @Override
    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order,
            HistoryRequestOptions historyRequestOptions) {

        //
        // Initialize the study data
        //
        sid.resetResults();

        //
        // Get the input values selected by the first parameter
        //
        StudyParameterData partSP = sid.parameterAt(0);
        // Parameter 0 names the input series and, through getValueAt, also supplies the cycle
        // length.
        String input = partSP.getInput();
        long inputs[] = getInputValues(input, barList);

        //
        // Get the various resource parameters
        //
        int cyc = getValueAt(sid, 0);

        //
        // Calculate RSI
        //
        int ndp = barList.size();
        long rsiResults[] = new long[ndp];
        // calcRSI fills all ndp slots starting at index 0, and copyArray below then drops the
        // first cyc.
        StudyUtil.calcRSI(0, ndp, inputs, cyc, rsiResults);

        //
        // Remove the first <i>cyc</i> points, ie RSI is not valid before then
        //
        long outputValues[] = StudyUtil.copyArray(rsiResults, cyc);

        //
        // Save out a result parameter
        //
        StudyResultData studyResult = new StudyResultData("RSI", outputValues, 1, 42, ndp, 42);
        sid.addResult(studyResult);
    }
}

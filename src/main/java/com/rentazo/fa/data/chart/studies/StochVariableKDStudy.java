/*
 * Computes stochastic %K and %D lines in which the cycle (parameter 0) and the two smoothing
 * periods (parameters 1 and 2) are all configurable. Instead of one call filling both lines,
 * calcStoc runs twice over the same highs, lows and input. Each time, only its first output array
 * is set.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;
import com.rentazo.fa.resources.StudyBundle;

public class StochVariableKDStudy extends StudyAction {

   /**
    * Calculates stochastic %K and %D lines with configurable smoothing periods.
    */

   @Override
   public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {

      sid.resetResults();

      StudyParameterData partSP = sid.parameterAt(0);
      String input = partSP.getInput();
      // must return the input as long's
      long[] inputs = getInputValues(input, barList);

      long[] highs = getInputValues(StudyBundle.HIGH_INPUT, barList);
      long[] lows = getInputValues(StudyBundle.LOW_INPUT, barList);

      int cyc = getValueAt(sid, 0);
      int kSmooth = getValueAt(sid, 1);
      int dSmooth = getValueAt(sid, 2);
      int ndp = barList.size();

      // must return the result as long's
      long[] percentK = new long[ndp];
      long[] percentD = new long[ndp];
      int smoothType = partSP.getSmoothing();
      // In the first pass, kSmooth goes into the %K smoothing slot and percentK receives the
      // result; nSmooth and dSmooth are 0.
      StudyUtil.calcStoc(smoothType, 0, ndp, // start index and calculate period
            highs, lows, inputs, cyc, 0, kSmooth, 0, 0, percentK, null, null, barList);

      // The second pass reuses the same slot with dSmooth, so percentD is produced by the same
      // call as %K but with a different smoothing period.
      StudyUtil.calcStoc(smoothType, 0, ndp, // start index and calculate period
            highs, lows, inputs, cyc, 0, dSmooth, 0, 0, percentD, null, null, barList);

      // adjust for start index and uncalculated previous values
      long[] returnValues = StudyUtil.copyArray(percentK, kSmooth + cyc - 2);
      StudyResultData studyResult = new StudyResultData("%K", returnValues, 1, 42, ndp, 42);
      sid.addResult(studyResult);

      // With cyc 14 and dSmooth 3, the %D copy starts at 15; kSmooth 1 gives 13 for %K.
      returnValues = StudyUtil.copyArray(percentD, dSmooth + cyc - 2);
      studyResult = new StudyResultData("%D", returnValues, 1, 42, ndp, 42);
      sid.addResult(studyResult);

   }

}

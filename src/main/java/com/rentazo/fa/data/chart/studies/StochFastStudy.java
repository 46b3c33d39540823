/*
 * Produces fast stochastic %K and %D results from bar highs, lows and a chosen input field, using
 * one configurable cycle length and fixed smoothing settings. Parameter 0 gives the input field,
 * the cycle and the smoothing type. Both lines come from a single calcStoc call that fills
 * percentK and percentD.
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

public class StochFastStudy extends StudyAction {

   /**
    * Calculates the fast stochastic %K and %D lines.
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
      // The smoothing settings are fixed here: kSmooth 1, dSmooth 3 and nSmooth 0. Only cyc comes
      // from the parameters.
      int kSmooth = 1;
      int dSmooth = 3;
      int nSmooth = 0;
      int ndp = barList.size();

      long[] percentK = new long[ndp];
      long[] percentD = new long[ndp];
      int smoothType = partSP.getSmoothing();
      StudyUtil.calcStoc(smoothType, 0, ndp, // start index and calculate period
            highs, lows, inputs, cyc, nSmooth, kSmooth, dSmooth, 0, // calc parameters
            percentK, percentD, null, // outputs
            barList);

      // The start offset is kSmooth + cyc - 2, so cyc 14 gives 13 for %K. The %D copy below uses
      // dSmooth + cyc - 2, which gives 15.
      long[] returnValues = StudyUtil.copyArray(percentK, kSmooth + cyc - 2);
      StudyResultData studyResult = new StudyResultData("%K", returnValues, 1, 42, ndp, 42);
      sid.addResult(studyResult);

      returnValues = StudyUtil.copyArray(percentD, dSmooth + cyc - 2);
      studyResult = new StudyResultData("%D", returnValues, 1, 42, ndp, 42);
      sid.addResult(studyResult);

   }

}

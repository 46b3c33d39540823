/*
 * Produces slow stochastic %K and %D results from bar highs, lows and the input field of parameter
 * 0, with one calcStoc call filling both output arrays. Only the cycle length and the smoothing
 * type come from the parameters.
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

public class StochSlowStudy extends StudyAction {

   /**
    * Calculates the slow stochastic %K and %D lines.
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
      int kSmooth = 1;
      int dSmooth = 3;
      // These fixed settings match the fast study except for nSmooth, which is 1 here instead of
      // 0.
      int nSmooth = 1;
      int ndp = barList.size();

      long[] percentK = new long[ndp];
      long[] percentD = new long[ndp];

      // The smoothing type of parameter 0 applies to the whole calculation.
      int smoothType = partSP.getSmoothing();
      StudyUtil.calcStoc(smoothType, 0, ndp,
            highs, lows, inputs, cyc, nSmooth, kSmooth, dSmooth, 0,
            percentK, percentD, null, // outputs
            barList);

      // adjust
      long[] returnValues = StudyUtil.copyArray(percentK, kSmooth + cyc);
      // The offsets here are kSmooth + cyc and dSmooth + cyc, two more than in the fast study; cyc
      // 14 gives 15 for %K and 17 for %D.
      StudyResultData studyResult = new StudyResultData("%K", returnValues, 1, 42, ndp, 42);
      sid.addResult(studyResult);

      returnValues = StudyUtil.copyArray(percentD, dSmooth + cyc);
      studyResult = new StudyResultData("%D", returnValues, 1, 42, ndp, 42);
      sid.addResult(studyResult);

   }

}

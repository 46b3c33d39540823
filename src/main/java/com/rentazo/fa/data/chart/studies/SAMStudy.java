/*
 * Builds a single result, "SAM", from each bar's volume and the field named by parameter 0's
 * input, with every input read as one long per bar.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

public class SAMStudy extends StudyAction {

   @Override
   public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {

      sid.resetResults();
      int ndp = barList.size();

      String input = getInputString(sid, 0);
      // must return the input as long's
      long[] inputValues = getInputValues(input, barList);

      long[] volumeValues = getVolumeValues(barList);

      // must return the result as long's
      long[] sam = new long[ndp];
      StudyUtil.do_calc_SAM(ndp, volumeValues, inputValues, sam);
      // adjust for start index
      long[] outputValues = StudyUtil.copyArray(sam, 50);
      // The start index passed to copyArray is a fixed 50 rather than a value taken from any
      // parameter, so it stays the same whatever the study's settings are.
      StudyResultData studyResult = new StudyResultData("SAM", outputValues, 1, 44, ndp, 44);
      sid.addResult(studyResult);

   }
}

/*
 * Computes a rate-of-change line over a moving average of one bar field, then a smoothed copy of
 * that line, and adds both to the study as "ROC" and then "SMROC". Parameter 0 supplies the input
 * field, the average period and its smoothing type. Parameter 1 gives the change period, and
 * parameter 2 gives the second smoothing period and type.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

public class RateOfChangeStudy extends StudyAction {

   protected static final int MAV_PERIOD_INDEX = 0;
   protected static final int RATE_OF_CHANGE_PERIOD_INDEX = 1;
   protected static final int SMOOTH_INDEX = 2;

   @Override
   public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {

      sid.resetResults();
      int ndp = barList.size();

      // All three parameters must hold Integer values, because getValueAt casts the value to
      // Integer.
      int mavPeriod = getValueAt(sid, MAV_PERIOD_INDEX);
      int rocPeriod = getValueAt(sid, RATE_OF_CHANGE_PERIOD_INDEX);
      int smoothValue = getValueAt(sid, SMOOTH_INDEX);

      StudyParameterData mavParameterData = sid.parameterAt(MAV_PERIOD_INDEX);
      String input = mavParameterData.getInput();
      long[] mavInputValues = getInputValues(input, barList);
      long[] mavSmoothedValues = getSmoothValues(sid, mavInputValues, MAV_PERIOD_INDEX, barList);
      int length = mavSmoothedValues.length - mavPeriod;
      if (length < 0) {
         length = 0;
      }

      long[] rocValues = new long[mavSmoothedValues.length];
      getNumberFormat(barList);
      StudyUtil.calcRateOfChange(0, rocValues.length, mavSmoothedValues, rocValues, rocPeriod, 10000L);

      // The leading entries depend on both windows; for example, mavPeriod 10 and rocPeriod 12
      // give a start index of 21 for the copy.
      int startIndex = mavPeriod + rocPeriod - 1;
      long[] returnValues = StudyUtil.copyArray(rocValues, startIndex);
      StudyResultData studyResult = new StudyResultData("ROC", returnValues, 1, 44, ndp, 44);
      sid.addResult(studyResult);

      // smooth the ROC values
      long[] smoothedROCValues = getSmoothValues(sid, returnValues, SMOOTH_INDEX, barList);
      // adjust for smooth parameter
      returnValues = StudyUtil.copyArray(smoothedROCValues, smoothValue - 1);
      // SMROC is smoothed from the already trimmed ROC array, and its copy starts at smoothValue -
      // 1, so a smoothValue of 3 passes 2.
      studyResult = new StudyResultData("SMROC", returnValues, 1, 44, ndp, 44);
      sid.addResult(studyResult);

   }

}

/*
 * Computes a running volume-weighted average of closing prices, one value per bar, scales it into
 * longs by the number-format price base and adds it as a single "MarketVWAP" result.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;

/**
 * VWAP is calculated cumulatively from the first bar in the list.
 * <p>
 * It uses only bar close price and volume.
 * <p>
 * VWAP=sum(closing price * volume)/sum(volume)
 * 
 */
public class VWAPStudy extends StudyAction {

   private static final String SHORT_NAME = "MarketVWAP";

   @Override
   public void doStudy(BarCollection barList, StudyInfoData studyInfoData, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {
      doStudy(barList, studyInfoData);
   }

   private void doStudy(BarCollection barList, StudyInfoData studyInfoData) {
      int ndp = barList.size();
      long[] outputValues = new long[ndp];

      int numberFormat = getNumberFormat(barList);
      int displayFormat = getDisplayPriceBase(barList);

      // The sums are never reset, so each output is the average from the first bar through the
      // current one.
      double numeratorSum = 0;
      long denominatorSum = 0;
      for (int idx = 0; idx < ndp; idx++) {
         BarData data = barList.getBarAt(idx);

         long volume = data.getVolume();
         double trade = data.getCloseDouble();

         // The product volume * trade is computed in double, so the long volume is widened before
         // multiplying.
         numeratorSum += volume * trade;
         denominatorSum += volume;

         // While the running volume is still zero, both sums are zero and the quotient is NaN,
         // which the cast to long turns into 0.
         double result = numeratorSum / denominatorSum;
         // For example, an average of 12.5 with a multiplier of 100 stores 1250.
         outputValues[idx] = (long) (result * NumberFormatUtil.getPriceBaseMultiplier(numberFormat));
      }

      studyInfoData.resetResults();
      StudyResultData studyResult = new StudyResultData(SHORT_NAME, outputValues, 1, numberFormat, ndp, displayFormat);
      studyInfoData.addResult(studyResult);
   }
}

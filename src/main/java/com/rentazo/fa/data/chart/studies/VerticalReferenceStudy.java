/*
 * Marks the bars at which an order was submitted and completed on tick or intraday charts, plus
 * points a set number of minutes before submission and after completion. Each event ORs its own
 * bit into a per-bar long array. A text label is keyed by bar index, or by a negative border key
 * when no bar matches. doStudy stores the history options in a field that doIntradayStudy reads
 * later, then picks a Marker: TickMarker checks bounds and compares exact times, while
 * IntradayMarker uses compareHourlyDate.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * This study is just returning marked values to indicate certain times of an order: start (pre-minutes before submission), order submission, order completion and end (post-minutes after completion). Times outside the bars are labelled at the left or right border.
 * 
 */
public class VerticalReferenceStudy extends OrderStudyAction {

   /**
    * No time zone is set on this format, so label times are printed in the JVM default zone.
    */
   private SimpleDateFormat HR_DATE = new SimpleDateFormat("HH:mm:ss");
   private HistoryRequestOptions historyRequestOptions;

   private static final String STUDY_SHORT_NAME = "TimeReference";

   private static final String START_LBL = "START";
   private static final String SUBMIT_LBL = "SUBMIT";
   private static final String COMPLETE_LBL = "COMPLETE";
   private static final String END_LBL = "END";

   /**
    * Each flag is a distinct bit, so events on the same bar combine; start and submit together
    * store 3.
    */
   public static final int START = 0x00000001;
   public static final int SUBMIT = 0x00000002;
   public static final int COMPLETE = 0x00000004;
   public static final int END = 0x00000008;

   /**
    * The border keys are negative, so they never collide with bar indexes in the label map.
    */
   public static final int LEFT_BORDER = -10;
   public static final int RIGHT_BORDER = -20;

   /**
    * Update chart time series data with required study values for streaming bar data.
    */

   @Override
   public void doStudy(BarCollection barList, StudyInfoData studyInfoData, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {

      this.historyRequestOptions = historyRequestOptions;

      // Tick is tested first. When neither tick nor intraday applies, studyInfoData is left
      // untouched.
      if (historyRequestOptions.isTick()) {

         doIntradayStudy(barList, studyInfoData, order, new TickMarker());

      } else if (historyRequestOptions.isIntraDay()) {

         doIntradayStudy(barList, studyInfoData, order, new IntradayMarker());

      }

   }

   private void doIntradayStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order, Marker marker) {

      studyInfoData.resetResults();

      // Without an order, only resetResults runs and no result is added. With an order but no
      // tracking messages, an all-zero result without labels is still added.
      if (order != null) {

         int size = barList.size();
         long[] outputValues = new long[size];

         Map<Integer, String> labelMap = new HashMap<Integer, String>();

         if (order.getTrackingMessages().size() > 0) {

            int preMinutes = historyRequestOptions.getPreMinutes();
            int postMinutes = historyRequestOptions.getPostMinutes();

            int index;
            GregorianCalendar orderStart = order.getOrderStart();
            GregorianCalendar orderStop = order.getOrderStop();

            if (orderStart != null) {

               // mark submit
               index = marker.findAndMark(barList, orderStart, outputValues, SUBMIT);
               // A submit time with no matching bar is labelled at the left border along with its
               // time, and so is the start time below. Complete and end times go to the right
               // border, whichever side the time actually falls on.
               if (index == -1) {
                  updateLabel(labelMap, SUBMIT_LBL + "(" + HR_DATE.format(orderStart.getTime()) + ")", LEFT_BORDER);
               } else {
                  updateLabel(labelMap, SUBMIT_LBL, index);
               }

               if (preMinutes > 0) {

                  // The minutes are multiplied as a long, so a preMinutes of 5 puts the start
                  // 300000 milliseconds before submission.
                  long startTime = orderStart.getTimeInMillis() - preMinutes * 1000L * 60L;
                  GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
                  cal.setTimeInMillis(startTime);
                  // clear milisecond field
                  cal.set(Calendar.MILLISECOND, 0);

                  index = marker.findAndMark(barList, cal, outputValues, START);
                  if (index == -1) {
                     updateLabel(labelMap, START_LBL + "(" + HR_DATE.format(cal.getTime()) + ")", LEFT_BORDER);
                  } else {
                     updateLabel(labelMap, START_LBL, index);
                  }
               }
            }

            if (orderStop != null) {

               // mark complete
               index = marker.findAndMark(barList, orderStop, outputValues, COMPLETE);
               if (index == -1) {
                  updateLabel(labelMap, COMPLETE_LBL + "(" + HR_DATE.format(orderStop.getTime()) + ")", RIGHT_BORDER);
               } else {
                  updateLabel(labelMap, COMPLETE_LBL, index);
               }

               if (postMinutes > 0) {

                  long endTime = orderStop.getTimeInMillis() + postMinutes * 1000L * 60L;
                  GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
                  cal.setTimeInMillis(endTime);
                  // clear milisecond field
                  cal.set(Calendar.MILLISECOND, 0);

                  index = marker.findAndMark(barList, cal, outputValues, END);
                  if (index == -1) {
                     updateLabel(labelMap, END_LBL + "(" + HR_DATE.format(cal.getTime()) + ")", RIGHT_BORDER);
                  } else {
                     updateLabel(labelMap, END_LBL, index);
                  }
               }
            }
         }

         studyInfoData.setSkipZeros(true);
         // The label entries come from a HashMap, so they are added in no defined order.
         StudyResultData studyResult = new StudyResultData(STUDY_SHORT_NAME, outputValues, 7, 0, size, 0);

         for (Map.Entry<Integer, String> entry : labelMap.entrySet()) {
            studyResult.addLabel(entry.getKey(), entry.getValue());
         }

         studyInfoData.addResult(studyResult);

      }
   }

   /**
    * Several labels on the same key are joined with a single backslash character, so SUBMIT then
    * START on bar 4 gives SUBMIT\START. An empty existing entry counts as absent.
    */
   private void updateLabel(Map<Integer, String> map, String content, int index) {

      String currentContent = map.get(index);
      if (currentContent != null && !currentContent.isEmpty()) {
         currentContent = currentContent + "\\" + content;
      } else {
         currentContent = content;
      }
      map.put(index, currentContent);

   }

   /**
    * Implementations return the matched bar index or -1, and OR the mark into outputValues only
    * when a bar matches.
    */
   interface Marker {

      public int findAndMark(BarCollection barList, GregorianCalendar cal, long[] outputValues, int mark);
   }

   /**
    * This class is static because it needs nothing from the enclosing study.
    */
   private static class TickMarker implements Marker {

      @Override
      public int findAndMark(BarCollection barList, GregorianCalendar cal, long[] outputValues, int mark) {

         int index = -1;

         // The scan runs only when compareTimeInBounds returns 0; otherwise -1 is returned and
         // nothing is marked.
         if (barList.compareTimeInBounds(cal) == 0) {

            BarData barData;
            int barListSize = barList.size();
            for (int i = 0; i < barListSize; i++) {

               barData = barList.getBarAt(i);
               // Bars without a time are skipped, and the first bar whose time is at or after cal
               // is marked.
               if (barData.getTime() != null && cal.getTime().compareTo(barData.getTime().getTime()) <= 0) {

                  index = i;
                  outputValues[index] |= mark;
                  break;

               }
            }
         }
         return index;
      }
   }

   /**
    * This class is not static because it calls compareHourlyDate on the enclosing study instance.
    */
   class IntradayMarker implements Marker {

      @Override
      public int findAndMark(BarCollection barList, GregorianCalendar cal, long[] outputValues, int mark) {

         BarData barData;
         int barListSize = barList.size();
         int index = -1;

         // loop through bars starting at the first
         // to find the first bar not before cal
         for (int i = 0; i < barListSize; i++) {

            barData = barList.getBarAt(i);
            // There is no separate bounds check here; if compareHourlyDate is positive for every
            // bar, -1 is returned.
            if (barData.getTime() != null && VerticalReferenceStudy.this.compareHourlyDate(cal, barData.getTime()) <= 0) {

               index = i;
               break;

            }
         }
         // mark only when a bar was found
         if (index >= 0) {
            outputValues[index] |= mark;
         }
         return index;
      }
   }

}

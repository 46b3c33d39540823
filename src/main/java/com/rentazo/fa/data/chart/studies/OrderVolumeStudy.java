/*
 * Builds a per-bar volume series for one order. For tick charts it sums field 36 across the
 * messages that getReorderedOEMessageList groups under each bar. For intraday charts it sums field
 * 36 over fill messages time-stamped before each bar's time that were not already counted for an
 * earlier bar. doStudy clears earlier results first and runs at most one of the two paths, with
 * tick taking precedence. Given a non-null order, each path adds one result built with the same
 * name and format arguments.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class implements order/execution volume
 */
public class OrderVolumeStudy extends OrderStudyAction {

    private static final String SHORT_NAME = "OrderVolume";

    /**
     * @see com.rentazo.fa.data.chart.studies.OrderStudyAction#doStudy(com.rentazo.fa.data.chart.BarCollection, com.rentazo.fa.data.chart.StudyInfoData, com.rentazo.fa.data.chart.BarCollection, com.rentazo.fa.data.chart.ChartOrderWrapper, com.rentazo.fa.data.chart.HistoryRequestOptions)
     */
    @Override
    public void doStudy(BarCollection barList, StudyInfoData studyInfoData, BarCollection orderBarCollection, ChartOrderWrapper order,
            HistoryRequestOptions historyRequestOptions) {

        /*
         * reset study results
         */
        studyInfoData.resetResults();

        /*
         * tick study
         */
        if (historyRequestOptions.isTick()) {
            doTickStudy(barList, studyInfoData, order);
        }
        /*
         * intraday study
         */
        else if (historyRequestOptions.isIntraDay()) {
            // When the options are neither tick nor intraday, the results stay empty after the
            // reset.
            doIntradayStudy(barList, studyInfoData, order);
        }
    }

    private void doIntradayStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {

        // A null order adds no result, so the study stays empty after the reset in doStudy.
        if (order != null) {
            int size = barList.size();
            int barIndex = 0;
            int lastOrderIndex = -1; //the last fill at this bar
            long[] outputValues = new long[size];
            List<OEMessage> track = order.getTrackingMessages();

            // lastOrderIndex only moves forward across bars, so each fill is added to at most one
            // bar. The loop yields a per-bar count when bars and fills are both in time order.
            for (BarData bar : barList) {
                int volume = 0;
                GregorianCalendar barTime = bar.getTime();
                boolean doNextMktBar = false;

                // The scan stops at the first fill not earlier than the bar's time and resumes
                // after the last counted fill on the next bar. Example: fills at 09:30:10,
                // 09:30:40 and 09:31:20 with bars stamped 09:30, 09:31 and 09:32 give 0 for the
                // first bar, the two earlier fills for the second and the last fill for the third.
                for (int idx = lastOrderIndex + 1; (idx < track.size()) && !doNextMktBar; idx++) {
                    OEMessage mess = track.get(idx);
                    // Non-fill messages are passed over without moving lastOrderIndex, so later
                    // bars scan them again but never count them.
                    if (ChartOrderWrapper.isAFill(mess)) {
                        GregorianCalendar cal = getCal(mess);
                        if (cal.getTimeInMillis() < barTime.getTimeInMillis()) {
                            int val = mess.getLong(36).getInteger();
                            volume += val;
                            lastOrderIndex = idx;
                        } else {
                            /* there are some messages, that need to be deal */
                            doNextMktBar = true;
                        }
                    }
                }

                outputValues[barIndex++] = volume;
            }
            StudyResultData studyResult = new StudyResultData(SHORT_NAME, outputValues, 2, 49, size, 49);
            studyInfoData.addResult(studyResult);
        }
    }

    private void doTickStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {

        if (order != null) {

            /*
             * initialize
             */
            int size = barList.size();
            long[] outputValues = new long[size];

            /*
             * reorder messages
             */
            List<OEMessage>[] newOEList = getReorderedOEMessageList(barList, order.getTrackingMessages());

            /*
             * loop through the list of bars determining the order/execution
             * volume for the bar
             */
            for (int i = 0; i < newOEList.length; i++) {

                /*
                 * set
                 */
                int volume = 0;

                /*
                 * list for this bar
                 */
                List<OEMessage> list = newOEList[i];

                // A null entry means the bar has no messages, so its volume stays zero.
                if (list != null) {
                    for (OEMessage message : list) {

                        /*
                         * get the message data
                         */
                        int val = message.getLong(36).getInteger();

                        volume += val;
                    }
                }

                // Empty bars stay zero here, because no carry-forward fill is applied to this
                // series.
                outputValues[i] = volume;
            }

            /*
             * mark this study to skip zeros, we don't want zeroes on the chart
             */
            studyInfoData.setSkipZeros(true);

            StudyResultData studyResult = new StudyResultData(SHORT_NAME, outputValues, 2, 49, size, 49);
            studyInfoData.addResult(studyResult);
        }
    }
}

/*
 * Marks chart bars at which an order was replaced, writing 9 at each such bar and 0 elsewhere in
 * one study result. doStudy clears earlier results, then picks the tick or intraday pass from the
 * request options, so other request types end with no result. Both passes read the order's
 * tracking messages and add nothing when the order is null.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOEMessageWrapper;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * Looks for orders that have 'replace' events
 */

public class OrderReplaceStudy extends OrderStudyAction {
    private static final String studyShortName = "OrderReplace";


    @Override
    public void doStudy(BarCollection barList, StudyInfoData studyInfoData, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {
        studyInfoData.resetResults();

        if (historyRequestOptions.isTick()) {
            doTickStudy(barList, studyInfoData, order);
        } else if (historyRequestOptions.isIntraDay()) {
            doIntradayStudy(barList, studyInfoData, order);
        }
    }

    /**
     * Walks bars and tracking wrappers together: each bar consumes, in list order, the wrappers
     * timed strictly before it, starting after the last one consumed, so each wrapper counts for
     * at most one bar. Wrappers at or after the last bar's time are never consumed.
     */
    private void doIntradayStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {
        if (order != null) {
            int size = barList.size();
            int lastOrderIndex = -1;
            int barIndex = 0;
            long[] outputValues = new long[size];

            List<ChartOEMessageWrapper> track = order.getTrackingMessageWrappers();

            for (BarData bar : barList) {
                final GregorianCalendar barTime = bar.getTime();

                boolean doNextMktBar = false;
                // A wrapper not before the bar ends this bar's scan and is retried for the next
                // one; for bars at 10:00 and 10:01, a replace at 09:59:30 marks the first bar,
                // while a message at 10:00:30 waits for the second.
                for (int idx = lastOrderIndex + 1; idx < track.size() && !doNextMktBar; idx++) {
                    final ChartOEMessageWrapper mess = track.get(idx);
                    GregorianCalendar cal = mess.getTime();
                    if (cal.getTimeInMillis() < barTime.getTimeInMillis()) {
                        if (mess.isAReplace()) {
                            outputValues[barIndex] = 9L;
                        }
                        lastOrderIndex = idx;
                    } else {
                        doNextMktBar = true;
                    }
                }
                barIndex++;
            }

            // Zero entries stand for bars with no replace, so they are set to be skipped.
            studyInfoData.setSkipZeros(true);
            //adds the study results to our studyInfoData
            final StudyResultData studyResult = new StudyResultData(studyShortName, outputValues, 8, 0, size, 0);
            studyInfoData.addResult(studyResult);
        }
    }

    private void doTickStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {
        if (order != null) {
            long[] outputValues = new long[barList.size()];

            List<OEMessage> messages = order.getTrackingMessages();

            for (OEMessage mess : messages) {
                final GregorianCalendar cal = getCal(mess);

                // determine if the order action was a replace
                OEFieldAction action = (OEFieldAction) mess.findField(25);

                // Only messages whose action field holds 9 and whose time lies within the bar
                // list's bounds are placed; all others are ignored.
                if ( (action!=null) && (action.getInteger() == 9) && (barList.compareTimeInBounds(cal) == 0)) {
                    // determine which tick to flag with a marker (the one closest to the orders time)
                    // NOTE:  There is a cleaner way using binary chop, but this will work just fine
                    final int barListSize = barList.size();
                    // Linear scan marks the first bar timed at or after the message; bars with no
                    // time are passed over, and if every timed bar is earlier nothing is marked.
                    for (int i = 0; i < barListSize; i++) {
                        BarData barData = barList.getBarAt(i);
                        if (barData.getTime() != null) {
                            if (cal.getTime().compareTo(barData.getTime().getTime()) <= 0) {
                                outputValues[i] = 9L;
                                break;
                            }
                        }
                    }
                }
            }

            // Several replaces landing on the same bar still leave a single 9 there.
            studyInfoData.setSkipZeros(true);
            //adds the study results to our studyInfoData
            final StudyResultData studyResult = new StudyResultData(studyShortName, outputValues, 8, 0, barList.size(), 0);
            studyInfoData.addResult(studyResult);

        }
    }
}

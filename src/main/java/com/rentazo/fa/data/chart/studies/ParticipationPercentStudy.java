/*
 * Charts an order's filled quantity as a fraction of the market volume accumulated since the first
 * bar, scaled by SCALE_FACTOR and stored as a long per bar. Both paths divide by the running
 * market volume from getCumulativeVolumes. The tick path keeps a running sum of field 36 over the
 * fill messages in each bar's reordered list. The intraday path takes the filled quantity of the
 * most recent fill before each bar's time as shares minus leaves. Leading bars are trimmed only
 * when firstBar is past zero.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class implements a percent of total market-volume study
 */
public class ParticipationPercentStudy extends OrderStudyAction {

    private static final String studyShortName = "Part%";

    /*
     * Scale applied to the percentage before it is stored as a long
     */
    private static final int SCALE_FACTOR = 10000;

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
        } else if (historyRequestOptions.isIntraDay()) {
            // Tick takes precedence; if neither option is set, only the reset in doStudy runs.
            doIntradayStudy(barList, studyInfoData, order);
        }
    }

    private void doIntradayStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {

        if (order != null) {
            int size = barList.size();
            int lastOrderIndex = -1; //the last fill at this bar
            int barIndex = 0;
            long[] outputValues = new long[size];
            int firstBar = -1;
            // Index i of volumes lines up with bar i, so volumes[i] holds all market volume from
            // bar 0 through bar i.
            long volumes[] = getCumulativeVolumes(barList);
            List<OEMessage> track = order.getTrackingMessages();

            for (int i = 0; i < size; i++) {
                BarData bar = barList.getBarAt(i);
                GregorianCalendar barTime = bar.getTime();
                boolean doNextMktBar = false;

                double percentage = 0.0;

                // Advances lastOrderIndex over fills strictly earlier than this bar's time and
                // stops at the first fill that is not; non-fill messages are stepped over without
                // moving it. Because lastOrderIndex persists across bars, a bar with no new fills
                // reuses the previous fill.
                for (int idx = lastOrderIndex + 1; (idx < track.size()) && !doNextMktBar; idx++) {
                    OEMessage mess = track.get(idx);
                    if (ChartOrderWrapper.isAFill(mess)) {
                        GregorianCalendar cal = getCal(mess);
                        if (cal.getTimeInMillis() < barTime.getTimeInMillis()) {
                            lastOrderIndex = idx;
                        } else {
                            /* there are some messages, that need to be deal */
                            doNextMktBar = true;
                        }
                    }
                }

                if (lastOrderIndex >= 0) {
                    OEMessage mess = track.get(lastOrderIndex);
                    if (ChartOrderWrapper.isAFill(mess)) {
                        // Example: shares 1000 and leaves 400 give 600 filled; with 20000
                        // cumulative market volume at bar i the ratio is 0.03, stored as 300.
                        OEFieldLong sharesField = mess.getLong(22);
                        OEFieldLong leavesField = mess.getLong(37);
                        long shares = sharesField.getLongInteger();
                        long leaves = leavesField.getLongInteger();

                        /*
                         * The TotalVolume of the order is shares - leaves_qty
                         */
                        double totalVol = shares - leaves;
                        long barVolume = volumes[i];

                        // A zero cumulative volume leaves the percentage at 0.0, which also keeps
                        // this bar from becoming firstBar.
                        if (barVolume != 0) {
                            percentage = totalVol / barVolume;
                        }
                    }
                }

                if ((percentage != 0.0) && (firstBar < 0)) {
                    firstBar = barIndex;
                }
                // The int cast truncates toward zero before the value is widened to long, so a
                // ratio under 1/SCALE_FACTOR stores as 0.
                outputValues[barIndex++] = (int) (percentage * SCALE_FACTOR);
            }

            // firstBar stays -1 when no bar had a nonzero percentage and is 0 when the first bar
            // did; in both cases the array is saved untrimmed.
            if (firstBar > 0) {
                outputValues = StudyUtil.copyArray(outputValues, firstBar);
            }

            StudyResultData studyResult = new StudyResultData(studyShortName, outputValues, 1,
                    42, size, 42);
            studyInfoData.addResult(studyResult);
        }
    }

    /**
     * Tick study
     */
    private void doTickStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {

        // Declared outside the bar loop so the order's filled quantity keeps growing across bars,
        // matching the cumulative market volume it is divided by.
        long totalOrderVolume = 0;

        if (order != null) {

            /*
             * initialization
             */
            int size = barList.size();
            long[] volumes = getCumulativeVolumes(barList);
            // The result is read as one list per bar index, with null where a bar has no messages,
            // and it is indexed up to size.
            List<OEMessage>[] messageList = getReorderedOEMessageList(barList, order.getTrackingMessages());
            long[] outputValues = new long[size];
            int firstBar = -1;

            for (int i = 0; i < size; i++) {

                /*
                 * zero out any percentage
                 */
                double percentage = 0.0;

                /*
                 * if there is an message list for this .. let's go
                 */
                List<OEMessage> mess = messageList[i];
                if (mess != null) {
                    for (OEMessage message : mess) {
                        /*
                         * filter for fills
                         */
                        if (ChartOrderWrapper.isAFill(message)) {
                            /*
                             * Get the last quantity traded ... accumulate
                             */
                            OEFieldLong sharesTradedField = message.getLong(36);
                            long traded = sharesTradedField.getLongInteger();
                            totalOrderVolume += traded;
                        }
                    }
                }

                /*
                 * Get the market volume
                 */
                long barVolume = volumes[i];

                if (barVolume != 0) {
                    // Example: fills of 150 and 50 by bar i against cumulative market volume 8000
                    // give 0.025, stored as 250.
                    percentage = ((double) totalOrderVolume / (double) barVolume);
                }

                if ((percentage != 0.0) && (firstBar < 0)) {
                    firstBar = i;
                }
                outputValues[i] = (int) (percentage * SCALE_FACTOR);
            }

            /*
             * fill in empty bars with the last/previous value
             */
            fillInEmptyBarsWithPreviousValue(barList, outputValues);

            if (firstBar > 0) {
                outputValues = StudyUtil.copyArray(outputValues, firstBar);
            }

            StudyResultData studyResult = new StudyResultData(studyShortName, outputValues, 1,
                    42, size, 42);
            studyInfoData.addResult(studyResult);
        }
    }

    /**
     * Helper method that gathers the cumulative volume for each bar
     * interval
     * 
     * @param barList
     * @return array with the cumulative volume for each bar
     */
    private long[] getCumulativeVolumes(BarCollection barList) {

        // A null or empty barList returns this zero-length array.
        long volumes[] = new long[0];

        if ((barList != null) && (barList.size() > 0)) {
            int size = barList.size();
            volumes = new long[size];
            // compute the integral volumes
            BarData firstBar = barList.getBarAt(0);
            // A null first bar starts the running total at zero.
            if (firstBar != null) {
                volumes[0] = firstBar.getVolume();
            } else {
                volumes[0] = 0;
            }

            // Each slot adds the bar's volume to the previous slot; bar volumes 100, 250 and 50
            // give 100, 350 and 400.
            for (int i = 1; i < size; i++) {
                BarData data = barList.getBarAt(i);
                if (data != null) {
                    volumes[i] = volumes[i - 1] + data.getVolume();
                }
            }
        }

        return volumes;
    }

}

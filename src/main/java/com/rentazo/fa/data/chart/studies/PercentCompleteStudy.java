/*
 * Charts how much of an order has been filled, as a fraction scaled by SCALE_FACTOR and stored per
 * bar. The intraday path reads getPercentComplete from the latest fill wrapper time-stamped before
 * each bar and carries it forward while no new fill arrives. The tick path first folds in the
 * messages from before the visible region and puts their result in bar 0. It then keeps a running
 * total of field 36 across each bar's reordered list and divides it by field 22 of that bar's last
 * message. doStudy clears earlier results and runs the tick path, or failing that the intraday
 * path.
 */
package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOEMessageWrapper;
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
 * This class implements order fill percent
 */
public class PercentCompleteStudy extends OrderStudyAction {

    private static final String studyShortName = "%Complete";

    /*
     * Scale applied to the percentage before it is stored as a long
     */
    private static final int SCALE_FACTOR = 10000;


    /**
     * @see com.rentazo.fa.data.chart.studies.OrderStudyAction#doStudy(com.rentazo.fa.data.chart.BarCollection, com.rentazo.fa.data.chart.StudyInfoData, com.rentazo.fa.data.chart.BarCollection, com.rentazo.fa.data.chart.ChartOrderWrapper,
     *      com.rentazo.fa.data.chart.HistoryRequestOptions)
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
            doIntradayStudy(barList, studyInfoData, order);
        }
    }

    private void doIntradayStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {

        if (order != null) {
            int size = barList.size();
            int lastOrderIndex = -1; //the last fill of the last order at this bar
            int barIndex = 0;
            long[] outputValues = new long[size];
            int firstBar = -1;
            List<ChartOEMessageWrapper> track = order.getTrackingMessageWrappers();

            for (BarData bar : barList) {
                GregorianCalendar barTime = bar.getTime();
                boolean doNextMktBar = false;

                double percentage = 0.0;

                // lastOrderIndex keeps its value across bars, so a bar with no new fills earlier
                // than its time reuses the last fill found; non-fill messages are stepped over
                // without moving it.
                for (int idx = lastOrderIndex + 1; (idx < track.size()) && !doNextMktBar; idx++) {
                    ChartOEMessageWrapper mess = track.get(idx);
                    if (mess.isAFill()) {
                        GregorianCalendar cal = mess.getTime();
                        if (cal.getTimeInMillis() < barTime.getTimeInMillis()) {
                            lastOrderIndex = idx;
                        } else {
                            /* there are some messages, that need to be deal */
                            doNextMktBar = true;
                        }
                    }
                }

                /*
                 * Get the last order fill in this interval
                 */
                if (lastOrderIndex >= 0) {
                    ChartOEMessageWrapper mess = track.get(lastOrderIndex);
                    if (mess.isAFill()) {
                        // Example: a fill reporting 0.25 complete stores 2500; a value under
                        // 0.0001 truncates to 0 in the int cast.
                        percentage = mess.getPercentComplete();
                    }
                }

                // firstBar stays -1 if no fill precedes any bar, and in that case the array is
                // saved untrimmed.
                if ((percentage != 0.0) && (firstBar < 0)) {
                    firstBar = barIndex;
                }
                outputValues[barIndex++] = (int) (percentage * SCALE_FACTOR);
            }

            if (firstBar > 0) {
                outputValues = StudyUtil.copyArray(outputValues, firstBar);
            }

            StudyResultData studyResult = new StudyResultData(studyShortName, outputValues, 1,
                    42, size, 42);
            studyInfoData.addResult(studyResult);
        }
    }

    private void doTickStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {

        if (order != null) {
            int size = barList.size();
            List<OEMessage> preMessages = getOrderMessagesBeforeVisibleRegion(barList, order.getTrackingMessages());
            List<OEMessage>[] newOEList = getReorderedOEMessageList(barList, order.getTrackingMessages());
            long[] outputValues = new long[size];
            // totalVol accumulates traded quantity over the pre-region messages and then over
            // every visible bar, so each stored fraction is cumulative.
            double totalVol = 0;
            int index = 0;
            int firstBar = -1;

            // Every pre-region message overwrites slot 0, so bar 0 ends with the fraction after
            // the last of them, and firstBar becomes 0, which disables trimming. Example: traded
            // 100 then 200 with shares 1000 leave 0.3, stored as 3000.
            for (OEMessage message : preMessages) {

                /*
                 * get the quantity traded and the shares quantity
                 */
                OEFieldLong sharesTradedField = message.getLong(36);
                long traded = sharesTradedField.getLongInteger();
                totalVol += traded;
                OEFieldLong sharesField = message.getLong(22);
                long shares = sharesField.getLongInteger();

                double percentage = totalVol / (double) shares;

                outputValues[0] = (int) (percentage * SCALE_FACTOR);
                firstBar = 0;
            }

            // index advances in both branches, which keeps it aligned with the bar position of the
            // list being read.
            for (List<OEMessage> list : newOEList) {
                if (list != null) {
                    if (firstBar < 0) {
                        firstBar = index;
                    }
                    // Only the last message's field 22 value is used as the bar's divisor.
                    // Example: after the 3000 above, a bar whose messages trade 150 with shares
                    // 1000 gives 450 / 1000, stored as 4500.
                    long shares = -1;
                    for (OEMessage message : list) {
                        /*
                         * get the quantity traded and the shares quantity
                         */
                        OEFieldLong sharesTradedField = message.getLong(36);
                        long traded = sharesTradedField.getLongInteger();
                        totalVol += traded;
                        OEFieldLong sharesField = message.getLong(22);
                        shares = sharesField.getLongInteger();
                    }
                    double percentage = totalVol / (double) shares;
                    outputValues[index++] = (int) (percentage * SCALE_FACTOR);
                } else {
                    index++;
                }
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

}

package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOEMessageWrapper;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * This study implements a running/cumulative VWAP
 */
public class OrderVWAPStudy extends OrderStudyAction {

    /**
     * Name under which both the tick and the intraday results are stored.
     */
    private static final String studyShortName = "Order VWAP";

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

        // This is not an else-if, unlike the sibling order studies. If both isTick and isIntraDay
        // are true, both paths run and two results are added after the single reset above.
        if (historyRequestOptions.isIntraDay()) {
            doIntradayStudy(barList, studyInfoData, order);
        }
    }

    /**
     * Tick VWAP is a running sum of price times traded shares, divided by total traded shares. It
     * is seeded with messages before the visible region and updated once per bar that has
     * messages. No result is added when order is null.
     */
    private void doTickStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {

        if (order != null) {
            /*
             * intialize various flags and data areas
             */
            int size = barList.size();
            int numberFormat = getNumberFormat(barList);
            int displayFormat = getDisplayPriceBase(barList);
            long[] outputValues = new long[size];
            int firstBar = -1;
            double vwap = 0;
            // These messages come before the first visible bar; they only seed the running totals
            // and bar 0.
            List<OEMessage> preMessages = getOrderMessagesBeforeVisibleRegion(barList, order.getTrackingMessages());
            List<OEMessage>[] newOEList = getReorderedOEMessageList(barList, order.getTrackingMessages());
            double sumExecPriceTimesSize = 0;
            long totalVol = 0;
            int index = 0;

            /*
             * before the visible region
             */
            for (OEMessage message : preMessages) {

                /*
                 * get the message data (36 = shares traded, 62 = trade price)
                 */
                OEFieldLong sharesTradedField = message.getLong(36);
                OEFieldDouble tradePrice = message.getDouble(62);

                long traded = sharesTradedField.getLongInteger();
                double price = tradePrice.getDataAsDouble();
                totalVol += traded;
                sumExecPriceTimesSize += (price * traded);
                // Example: 100 shares at 10.00 then 300 shares at 10.40 gives 4120 / 400 = 10.30.
                vwap = sumExecPriceTimesSize / totalVol;

                // Each pre-region message overwrites slot 0, so bar 0 ends with the VWAP of all of
                // them. The scaled value is cast to long, truncating toward zero.
                outputValues[0] = (long) (vwap * NumberFormatUtil.getPriceBaseMultiplier(numberFormat));
                // Marks bar 0 as having a value, so the first visible list below does not move
                // firstBar.
                firstBar = 0;

            }

            /*
             * now look at any orders that fall within the visible region
             */
            for (List<OEMessage> list : newOEList) {

                /*
                 * only do this if there is something here
                 */
                if (list != null) {
                    /*
                     * something on the list, set the first bar
                     */
                    if (firstBar < 0) {
                        firstBar = index;
                    }

                    /*
                     * now, go ahead and determine the vwap,
                     * 
                     * for ticks this is just the updated vwap for whatever
                     * messages might be in this particular tick
                     * 
                     * for intraday data, it is possible for multiple fills to
                     * occur for a bar, in which case vwap we will take for the
                     * last execution in that interval
                     */
                    for (OEMessage message : list) {

                        /*
                         * get the message data
                         */
                        OEFieldLong sharesTradedField = message.getLong(36);
                        OEFieldDouble tradePrice = message.getDouble(62);

                        long traded = sharesTradedField.getLongInteger();
                        double price = tradePrice.getDataAsDouble();
                        totalVol += traded;
                        sumExecPriceTimesSize += (price * traded);
                    }
                    // Divided once per bar after all its messages, so a bar with several fills
                    // shows the VWAP after the last one. The totals carry on into later bars.
                    vwap = sumExecPriceTimesSize / totalVol;

                    // index must advance on both branches to stay aligned with the bar positions
                    // in newOEList.
                    outputValues[index++] = (long) (vwap * NumberFormatUtil.getPriceBaseMultiplier(numberFormat));
                } else {
                    /*
                     * nothing on the list
                     */
                    index++;
                }
            }

            /*
             * fill in empty bars with the last/previous value
             */
            fillInEmptyBarsWithPreviousValue(barList, outputValues);

            /*
             * copy it
             */
            if (firstBar > 0) {
                // Reached only when the first value lies after bar 0. The count of leading empty
                // bars is passed to copyArray as its offset, the same way RSIStudy passes its
                // cycle length.
                outputValues = StudyUtil.copyArray(outputValues, firstBar);
            }

            /*
             * save it
             */
            StudyResultData studyResult = new StudyResultData(studyShortName, outputValues, 1, numberFormat,
                    size, displayFormat);
            studyInfoData.addResult(studyResult);
        }
    }

    /**
     * Intraday VWAP uses, for each bar, the order VWAP reported by the latest fill timed strictly
     * before that bar's time. It runs only when the order has at least one fill.
     */
    private void doIntradayStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {

        if ((order != null) && order.hasAFill()) {

            /*
             * initialization
             */
            int size = barList.size();
            // Index of the last fill already assigned to a bar. It persists across bars, so each
            // scan resumes after it.
            int lastOrderIndex = -1;
            int barIndex = 0;
            int firstBar = -1;
            long[] outputValues = new long[size];
            int numberFormat = getNumberFormat(barList);
            int displayFormat = getDisplayPriceBase(barList);

            List<ChartOEMessageWrapper> track = order.getTrackingMessageWrappers();

            for (BarData bar : barList) {
                GregorianCalendar barTime = bar.getTime();
                boolean doNextMktBar = false;

                double vwap = 0.0;

                // Tracking messages must be in time order. The scan stops at the first fill not
                // earlier than the bar time and leaves it for a later bar. Non-fill messages never
                // move lastOrderIndex.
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

                    // lastOrderIndex is only ever set on a fill, so this loop ends with that
                    // fill's VWAP. Once set it stays set, so later bars without new fills repeat
                    // the same value.
                    for (int j = 0; j <= lastOrderIndex; j++) {
                        /*
                         * use the order VWAP of the latest fill
                         */
                        ChartOEMessageWrapper mess = track.get(j);
                        if (mess.isAFill()) {
                            vwap = mess.getOrderVWAP();
                        }
                    }
                }

                // Bars before the first fill keep 0. A VWAP of exactly 0 would not count as the
                // first bar.
                if ((vwap != 0.0) && (firstBar < 0)) {
                    firstBar = barIndex;
                }
                outputValues[barIndex++] = (long) (vwap * NumberFormatUtil.getPriceBaseMultiplier(numberFormat));
            }

            if (firstBar > 0) {
                outputValues = StudyUtil.copyArray(outputValues, firstBar);
            }

            StudyResultData studyResult = new StudyResultData(studyShortName, outputValues, 1, numberFormat,
                    size, displayFormat);
            studyInfoData.addResult(studyResult);
        }
    }

}

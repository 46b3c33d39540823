package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.bardata.BarDataFactory;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.StudyBundle;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This study displays an order's execution price on the study graph.
 */

public class OrderExecutionStudy extends OrderStudyAction {
    // name of the tick study result
    private static final String SHORT_NAME = "Execution";

    // the inputs this study produces
    private static final String studyInputs[] = {
            StudyBundle.OPEN_INPUT, StudyBundle.HIGH_INPUT,
            StudyBundle.LOW_INPUT, StudyBundle.CLOSE_INPUT};

    /**
     * Tick charts mark single fills, intraday charts build per-bar open/high/low/close of fills;
     * any other history type leaves earlier results untouched.
     */
    @Override
    public void doStudy(BarCollection barList, StudyInfoData studyInfoData, BarCollection orderBarCollection, ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {
        if (historyRequestOptions.isTick()) {
            doTickStudy(barList, studyInfoData, order);
        } else if (historyRequestOptions.isIntraDay()) {
            studyInfoData.resetResults();
            if (order != null) {
                int size = barList.size();
                long[] openValues = new long[size];
                long[] highValues = new long[size];
                long[] lowValues = new long[size];
                long[] closeValues = new long[size];
                int displayPriceBase = order.getDisplayPriceBase();

                // Padding with nulls gives addBarAt a slot for every bar, so bars without fills
                // stay null in orderBarCollection.
                orderBarCollection.clear();

                // force the orderBarCollection to be the same size as barList with nulls
                for (int idx = 0; idx < size; idx++)
                    orderBarCollection.addBar(null);

                // get the number format and display format from the barList
                int numberFormat = getNumberFormat(barList);
                int displayFormat = getDisplayPriceBase(barList);

                // Index of the last tracking message already assigned to a bar; each bar resumes
                // after it, so a fill is counted in one bar only and the messages must be in time
                // order.
                int lastOrderIndex = -1;


                List<OEMessage> track = order.getTrackingMessages();

                // for each intraday market tick, if orders have filled determine the open, close,
                // high and low price of all orders filled within that time frame
                int barIndex = -1;
                for (BarData bar : barList) {
                    barIndex++;
                    final GregorianCalendar barTime = bar.getTime();
                    BarData orderBar = BarDataFactory.getOrderInstance(displayPriceBase);
                    orderBar.setTime(barTime);

                    boolean doNextMktBar = false;
                    int orderCount = 0;
                    // The scan stops at the first fill at or after the bar time, leaving it for a
                    // later bar; non-fills and fills without field 62 are passed over without
                    // moving lastOrderIndex.
                    for (int idx = lastOrderIndex + 1; idx < track.size() && !doNextMktBar; idx++) {
                        final OEMessage trackMessage = track.get(idx);
                        if (ChartOrderWrapper.isAFill(trackMessage)) {
                            final OEFieldDouble tradePrice = trackMessage.getDouble(62);
                            if (tradePrice != null) {
                                final double price = tradePrice.getDouble();
                                // determine if the time of this below the current market tick we are looking at
                                OEFieldDateTime orderDateTime = trackMessage.getDateTime();
                                GregorianCalendar cal = new GregorianCalendar();
                                // The fill time is read in New York time but only its instant in
                                // millis is compared with the bar time.
                                cal.setTimeInMillis(orderDateTime.getDate(TimeZone.getTimeZone("America/New_York")).getTime());

                                // A fill strictly before the bar timestamp belongs to this bar;
                                // one exactly at the bar time goes to the next bar.
                                if (cal.getTimeInMillis() < barTime.getTimeInMillis()) {
                                    orderCount++;
                                    // determine the high and low number formatted prices
                                    if (!orderBar.hasOpenBeenSet())
                                        orderBar.setOpen((long) (price * NumberFormatUtil.getPriceBaseMultiplier(numberFormat)));

                                    // Open comes from the first fill only, high and low widen with
                                    // each fill, and close is overwritten so it ends at the last
                                    // fill.
                                    orderBar.isNewHigh((long) (price * NumberFormatUtil.getPriceBaseMultiplier(numberFormat)));
                                    orderBar.isNewLow((long) (price * NumberFormatUtil.getPriceBaseMultiplier(numberFormat)));

                                    // Prices are scaled by the price-base multiplier and
                                    // truncated; with a multiplier of 100, 12.345 becomes 1234.
                                    orderBar.setClose((long) (price * NumberFormatUtil.getPriceBaseMultiplier(numberFormat)));
                                    lastOrderIndex = idx;
                                } else {
                                    doNextMktBar = true;
                                }


                            }
                        }
                    }
                    // Bars without fills keep 0 in all four arrays, the value setSkipZeros(true)
                    // is set for below.
                    if (orderCount > 0) {
                        openValues[barIndex] = orderBar.getOpen();
                        highValues[barIndex] = orderBar.getHigh();
                        lowValues[barIndex] = orderBar.getLow();
                        closeValues[barIndex] = orderBar.getClose();
                        orderBarCollection.addBarAt(orderBar, barIndex);
                    }
                }
                studyInfoData.setSkipZeros(true);
                //adds the study results to our studyInfoData
                StudyResultData studyResult = new StudyResultData(StudyBundle.OPEN_INPUT, openValues,
                        9, numberFormat, size, displayFormat);
                studyInfoData.addResult(studyResult);

                //add the high study results to our studyInfoData
                studyResult = new StudyResultData(StudyBundle.HIGH_INPUT, highValues,
                        9, numberFormat, size, displayFormat);
                studyInfoData.addResult(studyResult);

                //add the low study results to our studyInfoData
                studyResult = new StudyResultData(StudyBundle.LOW_INPUT, lowValues,
                        9, numberFormat, size, displayFormat);
                studyInfoData.addResult(studyResult);

                //add the close study results to our studyInfoData
                studyResult = new StudyResultData(StudyBundle.CLOSE_INPUT, closeValues,
                        9, numberFormat, size, displayFormat);
                studyInfoData.addResult(studyResult);
            }
        }
    }

    /**
     * Sets one value per tick from the fills grouped to it; a null order leaves earlier results in
     * place because resetResults is only reached below.
     */
    private void doTickStudy(BarCollection barList, StudyInfoData studyInfoData, ChartOrderWrapper order) {
        if (order != null) {
            int numberFormat = getNumberFormat(barList);
            int displayFormat = getDisplayPriceBase(barList);
            final long multiplier = NumberFormatUtil.getPriceBaseMultiplier(numberFormat);
            long[] outputValues = new long[barList.size()];

            // get a list of the orders filled sorted by bar index so that the order
            // validates against all ticks thru the tick visible range
            List<OEMessage>[] newOEList = getReorderedOEMessageList(barList, order.getTrackingMessages());

            for (int i = 0; i < newOEList.length; i++) {
                List<OEMessage> messages = newOEList[i];
                if ((messages != null) && (messages.size() > 0)) {
                    // Only the first message grouped to a tick is examined, so further fills on
                    // the same tick add no marker.
                    final OEMessage mess = messages.get(0);
                    if (ChartOrderWrapper.isAFill(mess)) {
                        GregorianCalendar orderTime = getCal(mess);
                        // place a marker at the tick time closest to the order time
                        OEFieldDouble priceField = mess.getDouble(62);
                        // Only fills whose time lies inside the bar range are marked; the default
                        // grouping already drops messages before and after it.
                        if ((priceField!=null) && (barList.compareTimeInBounds(orderTime) == 0)) {
                            double price = priceField.getDataAsDouble();
                            outputValues[i] = (int) (price * multiplier);
                        }
                    }
                }
            }

            // Results are reset only after the output is built, just before the new result is
            // added.
            studyInfoData.resetResults();
            studyInfoData.setSkipZeros(true);
            //adds the study results to our studyInfoData
            final StudyResultData studyResult = new StudyResultData(SHORT_NAME, outputValues,
                    4, numberFormat, barList.size(), displayFormat);
            studyInfoData.addResult(studyResult);
        }
    }

}

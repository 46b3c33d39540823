package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

/**************************************************************************
 * This is the  Historic Volatility Ratio study
 */
public class HistoricVolatilityRatioStudy extends HistoricVolatilityStudy {

    // indexes of parameters
    private static final int HVOL_PERIOD1_INDEX = 0;
    /**
     * These positions are private to this class because the parent's are private. Here smoothing
     * is row 2, where the parent uses row 3.
     */
    private static final int HVOL_PERIOD2_INDEX = 1;
    /**
     * The smoothing parameter also sets the final copy offset below: smoothValue - 1, so a smooth
     * of 1 keeps index 0.
     */
    private static final int SMOOTH_INDEX = 2;

    /*
     * This method implements the Historic Volatility Ratio study algorithm
     * @param barList BarCollection containing OHLCV bar data.
     * @param studyInfoData StudyInfoData object containing list of studies to be run.
     * @param orderBarCollection which has order data
     */
    @Override
    public void doStudy(BarCollection barList, StudyInfoData studyInfoData, BarCollection orderBarCollection,
                        ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {

        // reset the results in the study info data so we start with a fresh list
        studyInfoData.resetResults();

        // get # of data points in barcollection
        int ndp = barList.size();

        // get the parameters
        int hvolPeriod1 = getValueAt(studyInfoData, HVOL_PERIOD1_INDEX);
        int hvolPeriod2 = getValueAt(studyInfoData, HVOL_PERIOD2_INDEX);
        // Both periods are measured on the same Last series, which is passed as both the from and
        // the to input.
        int smoothValue = getValueAt(studyInfoData, SMOOTH_INDEX);

        // Get the Last values from the barcollection
        long[] lastPrices = getInputValues("Last", barList);

        // Initialize our historic volatility arrays for each period
        long[] historicVolatilityValues = new long[lastPrices.length];
        // Both arrays are sized from the Last series. getTradingPeriods is called without this
        // override first reading the symbol's market minutes, so the minute-based cases use the
        // instance's current minutes value, 360 unless changed.
        long[] historicVolatilityValues2 = new long[lastPrices.length];

        // get the number of trading periods
        int tradingPeriods = getTradingPeriods(barList);

        // Call the helper method to calculate the historic Volatility : uses the Last price as substitutes for High and Low
        StudyUtil.calcHistoricVolatility(0, historicVolatilityValues.length,
                                         lastPrices, lastPrices,
                                         historicVolatilityValues, hvolPeriod1, tradingPeriods);

        // now calculate the second historic volatility
        StudyUtil.calcHistoricVolatility(0, historicVolatilityValues2.length,
                                         lastPrices, lastPrices,
                                         historicVolatilityValues2, hvolPeriod2, tradingPeriods);

        // create an array for the ratios
        long[] historicVolatilityRatios = new long[lastPrices.length];

        // take the longer period time
        int hvolPeriod = hvolPeriod2;
        // The ratio is only computed from the longer period onward, since before it one of the two
        // series is not yet filled. For example, periods 10 and 30 start the ratio at index 30.
        if (hvolPeriod1 > hvolPeriod2) {
            // A tie keeps hvolPeriod2, which gives the same value.
            hvolPeriod = hvolPeriod1;
        }

        // now call our helper method to calculate the ratios using the values we already created.
        StudyUtil.calcHistoricVolatilityRatio(hvolPeriod, lastPrices.length,
                                              historicVolatilityValues, historicVolatilityValues2, historicVolatilityRatios);

        // we only want non zero values
        long[] ratios = StudyUtil.copyArray(historicVolatilityRatios, hvolPeriod);

        // now that we've trimmed all of the 0 leading values
        // send our historicVolatility values to the getSmoothValues method
        long[] smoothedHistoricVolatilityRatioValues = getSmoothValues(studyInfoData, ratios, SMOOTH_INDEX, barList);

        // set the new variable equal to a subsection of the smoothedHistoricVolatility values starting at the smooth var that came in with the user parameter
        // then subtract by one because it starts at 1 instead of 0 like Java
        ratios = StudyUtil.copyArray(smoothedHistoricVolatilityRatioValues, smoothValue - 1);

        // set the HistoricVolatilityData result data object eqaul to the smoothedHistoricVolatilityValues
        StudyResultData studyResult = new StudyResultData("SM HVOL Ratio", ratios, 1, 44, ndp, 44);
        // This is the only result added. Unlike the parent study, no unsmoothed series is
        // published.
        studyInfoData.addResult(studyResult);

    }


}

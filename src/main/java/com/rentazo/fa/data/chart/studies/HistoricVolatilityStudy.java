package com.rentazo.fa.data.chart.studies;

import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyParameterData;
import com.rentazo.fa.data.chart.StudyResultData;
import com.rentazo.fa.data.chart.StudyUtil;

/**************************************************************************
 * This is the  Historic Volatility study
 */
public class HistoricVolatilityStudy extends StudyAction {

    // indexes of parameters
    // These 4 parameter values are used to calculate the Historic Volatility
    private static final int HVOL_PERIOD_INDEX = 0;
    private static final int HVOL_FROM_INDEX = 1;
    private static final int HVOL_TO_INDEX = 2;

    // smooth index
    private static final int SMOOTH_INDEX = 3;

    // constant values for the amount of trading days/wks/mnths in a year.
    private static final int TRADING_DAYS = 260;
    private static final int TRADING_WEEKS = 52;
    private static final int TRADING_MONTHS = 12;
    // market minutes per trading day; doStudy replaces it with the symbol's total market minutes when available
    private int TRADING_MINUTES_PER_DAY = 360;

    /*
     * This method implements the Historic Volatility study algorithm
     * @param barList BarCollection containing OHLCV bar data.
     * @param sid StudyInfoData object containing list of studies to be run.
     * @param orderBarCollection which has order data
     */
    @Override
    public void doStudy(BarCollection barList, StudyInfoData sid, BarCollection orderBarCollection,
                        ChartOrderWrapper order, HistoryRequestOptions historyRequestOptions) {

        // reset the results in the study info data so we start with a fresh list
        sid.resetResults();

        // use the symbol's market minutes if the attribute is present
        SymbolData symbol = barList.getSymbolData();
        // The attribute must be a MinSinceOpenAD or the cast throws ClassCastException. A missing
        // attribute leaves the current minutes value unchanged.
        MinSinceOpenAD minSinceOpen = (MinSinceOpenAD)symbol.getAttribute(3855);
        if (minSinceOpen != null) {
            // This must run before getTradingPeriods, which reads the field. The value stays on
            // this instance, so a later symbol without the attribute keeps these minutes rather
            // than 360.
            TRADING_MINUTES_PER_DAY = minSinceOpen.getTotalMarketMinutes();
        }

        // get # of data points in barcollection
        int ndp = barList.size();

        // get the parameters
        int hvolPeriod = getValueAt(sid, HVOL_PERIOD_INDEX);

        // The smoothing row is also used as the final copy offset: smoothValue - 1.
        int smoothValue = getValueAt(sid, SMOOTH_INDEX);

        // get the From and To inputs
        // get the parameters for this study
        // they tell us what values we'll be ploting.  eg. High, Bid, volume ...
        StudyParameterData fromData = sid.parameterAt(HVOL_FROM_INDEX);
        StudyParameterData toData = sid.parameterAt(HVOL_TO_INDEX);
        // From and to are free input names, so the volatility can be measured between any two bar
        // fields.
        String fromInput = fromData.getInput();
        String toInput = toData.getInput();

        // Get the ArrayValues from the barcollection
        long[] fromPrices = getInputValues(fromInput, barList);
        // Both arrays come from the same bar collection. The output is sized from fromPrices.
        long[] toPrices = getInputValues(toInput, barList);

        // Initialize our historic volatility array
        long[] historicVolatilityValues = new long[fromPrices.length];

        // get the number of trading periods
        int tradingPeriods = getTradingPeriods(barList);

        // Call the helper method to calculate the historic Volatility
        StudyUtil.calcHistoricVolatility(0, historicVolatilityValues.length,
                                         fromPrices, toPrices, historicVolatilityValues, hvolPeriod, tradingPeriods);

        // Create a new array for the values we want to keep
        int startIndex = hvolPeriod;

        // trim all of the leading zeros off of the beginning of the array.
        long[] returnValues = StudyUtil.copyArray(historicVolatilityValues, startIndex);

        // set the HistoricVolatilityData result data object equal to the historicVolatilityValues
        StudyResultData studyResult = new StudyResultData("HVOL", returnValues, 1, 44, ndp, 44);
        // HVOL is added before SM HVOL, and that order is the order of the results.
        sid.addResult(studyResult);

        // now that we've trimmed all of the 0 leading values
        // send our historicVolatility values to the getSmoothValues method
        long[] smoothedHistoricVolatilityValues = getSmoothValues(sid, returnValues, SMOOTH_INDEX, barList);

        // set the new variable equal to a subsection of the smoothedHistoricVolatility values starting at the smooth var that came in with the user parameter
        // then subtract by one because it starts at 1 instead of 0 like Java
        returnValues = StudyUtil.copyArray(smoothedHistoricVolatilityValues, smoothValue - 1);

        // set the HistoricVolatilityData result data object eqaul to the smoothedHistoricVolatilityValues
        studyResult = new StudyResultData("SM HVOL", returnValues, 1, 44, ndp, 44);
        // SM HVOL is smoothed from the already trimmed series, so its offsets add up. With a
        // period of 20 and a smooth of 5, the copy starts 20 + 4 entries in from the first bar.
        // ndp is the full bar count, not the trimmed length.
        sid.addResult(studyResult);
    }


    /**
     * @param barCollection the bar collection whose history request options give the time interval and bar size
     * @return returns the # of trading days/wks/mnths/minutes per year depending on the time interval
     */
    protected int getTradingPeriods(BarCollection barCollection) {
        // Periods per year for the bar interval. Any code not listed, including 1004, returns 0.
        HistoryRequestOptions historyRequestOptions = barCollection.getHistoryRequestOptions();
        int tradingPeriods = 0;
        int timeInterval = historyRequestOptions.getTimeInterval();
        switch (timeInterval) {
            case 1000:
                // Year length times the day's minutes, for example 260 * 360 = 93600.
                tradingPeriods = (TRADING_DAYS * TRADING_MINUTES_PER_DAY);
                break;
            case 1001:
                tradingPeriods = TRADING_DAYS;
                break;
            case 1002:
                tradingPeriods = TRADING_WEEKS;
                break;
            case 1003:
                tradingPeriods = TRADING_MONTHS;
                break;
            case 1005:
                //trading periods is defined by the barsize
                tradingPeriods = (TRADING_DAYS * getPeriodsPerDay(historyRequestOptions.getBarSize()));
                break;
            default:
                break;
        }
        return tradingPeriods;
    }

    protected int getPeriodsPerDay(int minutes) {
        // Integer division: 360 / 45 = 8, while 360 / 100 = 3 with the remainder dropped. A bar
        // size of 0 throws ArithmeticException, and one longer than the day gives 0.
        return TRADING_MINUTES_PER_DAY / minutes;
    }

}

package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.HistoryRequest;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handles the chart popup's time frame items. The item's text, which arrives as the action
 * command, names the time frame: the chart's history options take its interval and bar size, and
 * every chart loads its data again.
 */
public class TimeFrameListener implements ActionListener {

    private static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String DAILY = stringBundle.getString("TFL_Daily_menuItem");
    public static final String WEEKLY = stringBundle.getString("TFL_Weekly_menuItem");
    public static final String MONTHLY = stringBundle.getString("TFL_Monthly_menuItem");
    public static final String TICK = stringBundle.getString("TFL_Tick_menuItem");
    public static final String MIN_1 = stringBundle.getString("TFL_1Min_menuItem");
    public static final String MIN_3 = stringBundle.getString("TFL_3Min_menuItem");
    public static final String MIN_5 = stringBundle.getString("TFL_5Min_menuItem");
    public static final String MIN_10 = stringBundle.getString("TFL_10Min_menuItem");
    public static final String MIN_15 = stringBundle.getString("TFL_15Min_menuItem");
    public static final String MIN_30 = stringBundle.getString("TFL_30Min_menuItem");
    public static final String MIN_60 = stringBundle.getString("TFL_60Min_menuItem");
    public static final String MIN_90 = stringBundle.getString("TFL_90Min_menuItem");
    public static final String OTHER = stringBundle.getString("TFL_Other_menuItem");

    /** The time frames offered in the menu, in menu order. */
    public static final String[] commonTimes = {DAILY, WEEKLY, MONTHLY, TICK, MIN_1, MIN_3, MIN_5, MIN_10, MIN_15, MIN_30,
            MIN_60, MIN_90};
    /** The history interval of each entry of commonTimes. */
    private static final int[] intervals = {HistoryRequest.DAILY, HistoryRequest.WEEKLY, HistoryRequest.MONTHLY,
            HistoryRequest.TICK, HistoryRequest.INTRADAY, HistoryRequest.INTRADAY, HistoryRequest.INTRADAY,
            HistoryRequest.INTRADAY, HistoryRequest.INTRADAY, HistoryRequest.INTRADAY, HistoryRequest.INTRADAY,
            HistoryRequest.INTRADAY};
    /** The minutes per bar of each entry of commonTimes; the other intervals keep one. */
    private static final int[] barSizes = {1, 1, 1, 1, 1, 3, 5, 10, 15, 30, 60, 90};

    private final MultiChartView multiChartView;

    public TimeFrameListener(MultiChartView multiChartView) {
        this.multiChartView = multiChartView;
    }

    public void actionPerformed(ActionEvent e) {
        String timeFrame = e.getActionCommand();
        for (int i = 0; i < commonTimes.length; i++) {
            if (commonTimes[i].equals(timeFrame)) {
                HistoryRequestOptions options = multiChartView.getHistoryRequestOptions();
                options.setBarSize(barSizes[i]);
                options.setTimeInterval(intervals[i]);
                if (options.isTick()) {
                    multiChartView.changeToTickStudyIfNeeded();
                }
                multiChartView.reloadAllData();
                return;
            }
        }
    }
}

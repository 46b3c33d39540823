/*
 * Models one user-drawn trend line on a bar chart: two clicked points, a line type, a y-axis type,
 * a slope and the bar settings it was drawn on, and projects the line's price at the current bar.
 * getTriggerPricePoints picks the later click point and counts bars from it to now; it uses the
 * attached BarCollection when that holds the point's date, and otherwise steps a calendar by day,
 * week, month or minute bar. Attaching a BarCollection subscribes to it and registers for last-bar
 * events, and each new bar or point change is passed on to GenericChangedListeners. saveSetting
 * and loadSetting round-trip the state under a caller-supplied key prefix.
 */
package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.GenericChangedListener;
import com.rentazo.fa.data.LastBarChangeListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.MarketHours;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class TrendLineData implements LastBarChangeListener {
    /**
     * Values held in type; extended and truncated lines get a projected price from
     * getTriggerPricePoints, while the Fibonacci type gets null.
     */
    public static final int EXTENDED_TRENDLINE = 1;
    public static final int FIB_PRICE_TRENDLINE = 2;
    public static final int TRUNCATED_PRICE_TRENDLINE = 3;

    /**
     * Key suffixes appended to the caller's prefix, so several lines can be stored in one
     * SettingsData under different prefixes.
     */
    private static final String POINT1_TRUNCATED_LID = "P1TRUNC";
    private static final String POINT2_TRUNCATED_LID = "P2TRUNC";
    private static final String POINT1__LID = "P1";
    private static final String POINT2__LID = "P2";
    private static final String TYPE_LID = "TYPE";
    private static final String YAXIS_LID = "YAXIS";
    private static final String ID_LID = "ID";
    private static final String SLOPE_LID = "SLOPE";


    protected BarGraphPoint firstClickPoint;
    protected BarGraphPoint secondClickPoint;
    protected boolean point1Truncated;
    protected boolean point2Truncated;
    protected int type;
    protected int yAxisType;
    protected String subscribedSymbolString;
    protected int timeInterval;
    protected int barSize;
    protected String id;
    /**
     * Price change per bar, applied once per bar counted from the later point; NaN means no
     * trigger price is produced.
     */
    protected double slope;
    private String settingsDataName;
    protected BarCollection barCollection;


    /**
     * Both points start at the current time with zero values, and the bar collection is null, so
     * nothing is subscribed.
     */
    public TrendLineData() {
        this(new BarGraphPoint(new GregorianCalendar(), 0L, 0.0d),
                new BarGraphPoint(new GregorianCalendar(), 0L, 0.0d), 0, 0, null);

    }

    public TrendLineData(BarGraphPoint firstClickPoint, BarGraphPoint secondClickPoint, int type, int yAxisType, BarCollection barCollection) {
        this.firstClickPoint = firstClickPoint;
        this.secondClickPoint = secondClickPoint;
        this.type = type;
        this.yAxisType = yAxisType;
        // Only the truncated type starts with both ends flagged; the other types keep the default
        // false.
        if (type == TRUNCATED_PRICE_TRENDLINE) {
            setPoint1Truncated(true);
            setPoint2Truncated(true);
        }
        // A fresh id per instance; loadSetting replaces it with whatever id was stored.
        setId(Util.generateUID());
        // The field is still null here, so the cleanup inside setBarCollection does nothing on
        // construction.
        setBarCollection(barCollection);

    }

    /**
     * Undoes what setBarCollection set up: removes this listener and releases the collection
     * through the master user's HistoryCollection subscriber.
     */
    public void cleanup() {
        if (this.barCollection != null) {
            this.barCollection.removeLastBarChangedListener(this);
            HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");
            historyCollection.unsubscribeBarCollection(this.barCollection);
        }
    }

    public BarGraphPoint getSecondClickPoint() {
        return secondClickPoint;
    }

    /**
     * Point setters notify listeners so a drawn line can redraw; setType and setYAxisType do not.
     */
    public void setSecondClickPoint(BarGraphPoint secondClickPoint) {
        this.secondClickPoint = secondClickPoint;
        notifyChangeListeners();
    }

    public BarGraphPoint getFirstClickPoint() {
        return firstClickPoint;
    }

    public void setFirstClickPoint(BarGraphPoint firstClickPoint) {
        this.firstClickPoint = firstClickPoint;
        notifyChangeListeners();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getYAxisType() {
        return yAxisType;
    }

    public void setYAxisType(int yAxisType) {
        this.yAxisType = yAxisType;
    }

    public String toString() {
        StringBuffer stringBufferData = new StringBuffer();
        stringBufferData.append("TrendLineData(");
        stringBufferData.append(firstClickPoint);
        stringBufferData.append(", ");
        stringBufferData.append(secondClickPoint);
        stringBufferData.append(", ");
        stringBufferData.append(type);
        stringBufferData.append(", ");
        stringBufferData.append(yAxisType);
        stringBufferData.append(", ");
        stringBufferData.append(getSlope());
        stringBufferData.append(") ");
        return stringBufferData.toString();
    }

    public boolean isPoint1Truncated() {
        return point1Truncated;
    }

    public void setPoint1Truncated(boolean point1Truncated) {
        this.point1Truncated = point1Truncated;
    }

    public boolean isPoint2Truncated() {
        return point2Truncated;
    }

    public void setPoint2Truncated(boolean point2Truncated) {
        this.point2Truncated = point2Truncated;
    }

    public void saveSetting(String prefix, SettingsData settingsData) {
        this.firstClickPoint.saveSetting(prefix + POINT1__LID, settingsData);
        this.secondClickPoint.saveSetting(prefix + POINT2__LID, settingsData);
        settingsData.putBoolean(prefix + POINT1_TRUNCATED_LID, isPoint1Truncated());
        settingsData.putBoolean(prefix + POINT2_TRUNCATED_LID, isPoint2Truncated());
        settingsData.putInt(prefix + TYPE_LID, getType());
        settingsData.putInt(prefix + YAXIS_LID, getYAxisType());
        settingsData.put(prefix + ID_LID, getId());
        settingsData.putDouble(prefix + SLOPE_LID, getSlope());

    }

    /**
     * The two points must already exist because their own loadSetting fills them in place; missing
     * keys fall back to false, 0 and 0.0.
     */
    public void loadSetting(String prefix, SettingsData settingsData) {
        this.firstClickPoint.loadSetting(prefix + POINT1__LID, settingsData);
        this.secondClickPoint.loadSetting(prefix + POINT2__LID, settingsData);
        boolean point1Trunc = settingsData.getBoolean(prefix + POINT1_TRUNCATED_LID, false);
        setPoint1Truncated(point1Trunc);
        boolean point2Trunc = settingsData.getBoolean(prefix + POINT2_TRUNCATED_LID, false);
        setPoint2Truncated(point2Trunc);
        int newType = settingsData.getInt(prefix + TYPE_LID, 0);
        setType(newType);
        int newYAxis = settingsData.getInt(prefix + YAXIS_LID, 0);
        setYAxisType(newYAxis);
        setId(settingsData.get(prefix + ID_LID));
        setSlope(settingsData.getDouble(prefix + SLOPE_LID, 0.0d));

    }

    public int getBarSize() {
        return barSize;
    }

    public void setBarSize(int barSize) {
        this.barSize = barSize;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    public String getSubscribedSymbolString() {
        return subscribedSymbolString;
    }

    public void setSubscribedSymbolString(String subscribedSymbolString) {
        // A null symbol is stored as an empty string, so getSubscribedSymbolString returns null
        // only before this setter is first called.
        if (subscribedSymbolString == null) {
            subscribedSymbolString = "";
        }
        this.subscribedSymbolString = subscribedSymbolString;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns null for the Fibonacci type, for any unknown type, and when the slope is NaN.
     */
    public double[] getTriggerPricePoints() {
        double returnPricePoints[] = null;
        switch (this.getType()) {
            case EXTENDED_TRENDLINE:
            case TRUNCATED_PRICE_TRENDLINE:
                returnPricePoints = getLineTriggerPricePoints();
                break;
            case FIB_PRICE_TRENDLINE:
                returnPricePoints = getFibonocciTriggerPricePoints();
            default:
                break;
        }
        return returnPricePoints;
    }

    private double[] getFibonocciTriggerPricePoints() {
        return null;
    }

    private double[] getLineTriggerPricePoints() {
        BarGraphPoint latestPoint = this.secondClickPoint;
        // On equal times the second point is used.
        if (this.firstClickPoint.getDate().getTimeInMillis() > this.secondClickPoint.getDate().getTimeInMillis()) {
            latestPoint = this.firstClickPoint;
        }
        double pricePoints[] = null;
        double slope = getSlope();
        if (Double.isNaN(slope) == false) {
            int numBars = calculateNumBarsTillNow(latestPoint.getDate());
            // For example, a latest price of 50.0, a slope of 0.5 and 4 bars since that point give
            // 50.0 + 0.5 * 4 = 52.0.
            double newPricePoint = latestPoint.getDoublePrice() + (slope * numBars);
            pricePoints = new double[1];
            pricePoints[0] = newPricePoint;
        }
        return pricePoints;

    }

    /**
     * Counts bars from the later click point to now with the same rules as the trigger projection;
     * 0 for an unrecognised time interval.
     */
    public int calculateMinimumNumberOfBarsNeeded() {
        BarGraphPoint latestPoint = this.secondClickPoint;
        if (this.firstClickPoint.getDate().getTimeInMillis() > this.secondClickPoint.getDate().getTimeInMillis()) {
            latestPoint = this.firstClickPoint;
        }
        int minNumBars = calculateNumBarsTillNow(latestPoint.getDate());
        return (minNumBars);
    }

    private int calculateNumBarsTillNow(GregorianCalendar date) {

        int numBars = 0;
        // time interval codes: day, week, month, minute bars
        switch (this.timeInterval) {
            case 1001:
                numBars = calculateNumDaysTillNow(date);
                break;
            case 1002:
                numBars = calculateNumWeeksTillNow(date);
                break;
            case 1003:
                numBars = calculateNumMonthsTillNow(date);
                break;
            case 1005:
                numBars = calculateNumMinBarsTillNow(date, this.barSize);
                break;
            default:
                break;
        }

        return (numBars);
    }

    /**
     * Prefers the exact count from the bar collection; the calendar walk is only a fallback.
     */
    private int calculateNumMinBarsTillNow(GregorianCalendar date, int barSize) {
        int numBars = 0;
        if (this.getBarCollection() != null) {
            numBars = calculateFromBarCollectionNumMinBarsTillNow(date);
        }
        // A zero result also covers a point on the last bar, which then goes through the calendar
        // walk as well.
        if (numBars == 0) {   //if still 0 then can't find in barCollection of BarData

            boolean found = false;
            GregorianCalendar tempDate = (GregorianCalendar) date.clone();
            GregorianCalendar nowDate = new GregorianCalendar();

            // Each step adds barSize minutes and counts one bar; stepping past market hours jumps
            // to the start of the next trading day, so overnight time adds no bars. The walk stops
            // after 5000 bars.
            while (found == false && numBars < 5000) {
                if (nowDate.after(tempDate)) {

                    tempDate.add(GregorianCalendar.MINUTE, barSize);
                    numBars++;
                    if (MarketHours.inMarketHours(tempDate) == false) {
                        calcNextTradingDay(tempDate);
                        tempDate = MarketHours.getStartOfMarketDay(tempDate);
                    }
                } else {
                    found = true;
                }
            }

            // If now was not reached within 5000 bars, the count is dropped to 0 and the start
            // date is printed.
            if (found == false) {
                numBars = 0;
                Util.printTimeDate(date);
            }
        }

        return (numBars);
    }

    private int calculateFromBarCollectionNumMinBarsTillNow(GregorianCalendar date) {
        int numBars = 0;
        if (this.getBarCollection() != null) {
            // figure out the number of bars from the Barcollection, if it exists in the barcollection of BarData
            int foundBarIndex = this.getBarCollection().getIndex(date);
            // getIndex returns -1 when the date is not in the collection, which leaves the count
            // at 0.
            if (foundBarIndex != -1) {
                // found the drawn bar.
                // get total number of bars in collection and then subtract foundBarIndex to get number of bars.
                int totalBars = this.getBarCollection().size();
                // For example, 100 bars with the drawn bar at index 90 give 100 - 90 = 10 bars.
                numBars = totalBars - foundBarIndex;

            }
        }

        return (numBars);
    }

    /**
     * Moves the calendar forward in place one day at a time until MarketHours reports a trading
     * day, so the date it starts on is never the result.
     */
    private void calcNextTradingDay(GregorianCalendar tempDate) {
        boolean found = false;
        while (found == false) {
            tempDate.add(GregorianCalendar.DATE, 1);
            if (MarketHours.isATradingDay(tempDate)) {
                found = true;
            }
        }

    }

    private int calculateNumMonthsTillNow(GregorianCalendar date) {
        int numBars = 0;
        boolean found = false;
        GregorianCalendar tempDate = (GregorianCalendar) date.clone();
        GregorianCalendar nowDate = new GregorianCalendar();

        // Counts whole-month steps until the stepped date is no longer before now; a date already
        // at or after now gives 0.
        while (found == false) {
            if (nowDate.after(tempDate)) {
                tempDate.add(GregorianCalendar.MONTH, 1);
                numBars++;
            } else {
                found = true;
            }
        }

        return (numBars);
    }

    private int calculateNumWeeksTillNow(GregorianCalendar date) {
        int numBars = 0;
        boolean found = false;
        GregorianCalendar tempDate = (GregorianCalendar) date.clone();
        GregorianCalendar nowDate = new GregorianCalendar();

        // As with months, but in 7-day steps and with no check for trading days.
        while (found == false) {
            if (nowDate.after(tempDate)) {
                tempDate.add(GregorianCalendar.DATE, 7);
                numBars++;
            } else {
                found = true;
            }
        }
        return (numBars);

    }

    private int calculateNumDaysTillNow(GregorianCalendar date) {
        int numBars = 0;
        boolean found = false;
        GregorianCalendar tempDate = (GregorianCalendar) date.clone();
        GregorianCalendar nowDate = new GregorianCalendar();

        // The walk moves one calendar day per loop but counts only days that isATradingDay
        // accepts. For example, three steps landing on two trading days and one non-trading day
        // give 2.
        while (found == false) {
            if (nowDate.after(tempDate)) {
                tempDate.add(GregorianCalendar.DATE, 1);
                if (MarketHours.isATradingDay(tempDate)) {
                    numBars++;
                }
            } else {
                found = true;
            }

        }
        return (numBars);
    }

    public double getSlope() {
        return slope;
    }

    public void setSlope(double slope) {
        this.slope = slope;
    }


    /**
     * Listeners are told of point changes and of each new bar; removeChangeListener drops one
     * matching entry.
     */
    private ArrayList<GenericChangedListener> listeners = new ArrayList<GenericChangedListener>();

    public void addChangeListener(GenericChangedListener chartLine) {
        this.listeners.add(chartLine);
    }

    public void removeChangeListener(GenericChangedListener chartLine) {
        this.listeners.remove(chartLine);
    }

    public void notifyChangeListeners() {
        // An index loop over the live list, so a listener added during notification is also called
        // in this pass.
        for (int listIndex = 0; listIndex < this.listeners.size(); listIndex++) {
            GenericChangedListener listener = this.listeners.get(listIndex);
            listener.changed(this);
        }

    }

    public BarCollection getBarCollection() {
        return barCollection;
    }

    public void setBarCollection(BarCollection barCollection) {
        // Releases any previously attached collection before attaching the new one, so this line
        // never stays registered with two collections.
        cleanup();
        this.barCollection = barCollection;
        if (barCollection != null) {
            barCollection.subscribe();
            barCollection.addLastBarChangedListener(this);
        }
    }

    /**
     * Updates to the current bar are ignored; only a new bar changes the bar count and so the
     * projected price.
     */
    public void lastBarChanged(BarCollection barColl, boolean isNewBar) {
        if (isNewBar) {
            notifyChangeListeners();
        }
    }

    public String getSettingsDataName() {
        return settingsDataName;
    }

    public void setSettingsDataName(String settingsDataName) {
        this.settingsDataName = settingsDataName;
    }
}

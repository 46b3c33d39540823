/*
 * Turns a chart trendline into a price alert whose trigger price is recomputed over time.
 * Attaching trendline data registers this item as the trendline's change listener and as a
 * portfolio symbol listener. When the symbol subscription succeeds, an alert model is built,
 * trigger points are computed, and a repeating timer task is scheduled once to recompute them.
 * Minute trendlines with no bars first request history, and the returned bars are handed to the
 * trendline before the trigger is recomputed. Each recompute refreshes the alert's value text and
 * notifies registered change listeners, and cleanup undoes the subscriptions, cancels the task and
 * clears the listeners.
 */
package com.rentazo.fa.data.alert;

import com.rentazo.common.data.NTimer;
import com.rentazo.fa.data.GenericChangedListener;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarGraphPoint;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.TrendLineData;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimerTask;

public class AlertTrendlineDataItem
        extends AlertCustomDataItem
        implements GenericChangedListener
{
    private static final String GREATER_THAN_STRING = ">";
    private static final String LESS_THAN_STRING = "<";

    private static final String LAST_FIELD_STRING = "Last";

    private static final String TRENDLINE_ID_LID = "trendlineID";
    private static final String ACTION_LID = "AlertAction";
    private static final String LINKED_LID = "Linked";
    private static final String ALWAYS_ON_LID = "AlwaysOn";
    private static final String ACTIVE_LID = "Active";

    private static final String COMMA_STRING = " , ";

    private static final String EMPTY_STRING = "";

    private static final String DAILY_STRING = "Daily";
    private static final String WEEKLY_STRING = "Weekly";
    private static final String MONTHLY_STRING = "Monthly";
    private static final String MIN_STRING = "Min";

    private static final String EXTENDED_TRENDLINE_STRING = "Extended";
    private static final String FIB_PRICE_TRENDLINE_STRING = "Fibonacci";
    private static final String TRUNCATED_PRICE_TRENDLINE_STRING = "Truncated";

    /**
     * Shared by every instance; renders click-point dates as two-digit month/day/year for the
     * coordinates text.
     */
    private static final SimpleDateFormat barPointFormat = new SimpleDateFormat("MM/dd/yy");

    /**
     * 86,400,000 ms, the recompute period used for every interval except minute bars.
     */
    private static final long NUM_MILLIS_IN_A_DAY = 1000L * 60L * 60L * 24L;

    private TrendLineData trendLineData;
    private String trendlineID;

    /**
     * Only element 0 is read here, both to choose the > / < condition and to build the displayed
     * value.
     */
    private double[] triggerPoints;

    /**
     * One listener object is kept so cleanup can remove the same instance that setTrendLineData
     * registered.
     */
    private TrendlineSymbolListener symbolListener = new TrendlineSymbolListener();
    private SymbolData trendlineSymbolData;

    /**
     * Non-null while a recompute task is scheduled; the symbol listener checks it so a repeated
     * subscription callback does not schedule a second task.
     */
    private NewTriggerPointTask newTriggerPointTask;

    /**
     * Receivers are passed this item whenever the condition or value text changes.
     */
    private ArrayList<GenericChangedListener> listeners = new ArrayList<GenericChangedListener>();

    /**
     * Bars from a successful history reply, kept so cleanup can unsubscribe them.
     */
    private BarCollection barlist;

    /**
     * Key prefix remembered by loadSettings; loadActionSettings does nothing until it is set.
     */
    private String settingsName;

    public AlertTrendlineDataItem()
    {
        super();
    }

    public AlertTrendlineDataItem(TrendLineData trendLineData)
    {
        super();
        setTrendLineData(trendLineData);
    }

    public void cleanup()
    {
        // Undoes the history subscription first, then the symbol subscription and listener
        // registrations, then stops the timer task.
        if (barlist != null)
        {
            barlist.unsubscribe();
            barlist = null;
        }
        unSubscribeSymbol();

        if (getTrendLineData() != null)
        {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(getTrendlineSymbolData(), symbolListener);
            getTrendLineData().removeChangeListener(this);
        }

        // Cancelling and clearing the field stops the periodic recomputes, and a later successful
        // symbol callback could schedule a fresh task because its guard checks for null.
        if (newTriggerPointTask != null)
        {
            newTriggerPointTask.cancel();
            newTriggerPointTask = null;
        }
        listeners.clear();
    }

    /**
     * The condition is taken from the current trigger points, so it is only meaningful if those
     * were computed before this model is built.
     */
    private AlertDataModel createAlertDataModel()
    {
        AlertDataModel dataModel = new AlertDataModel();

        dataModel.setSymbolData(getTrendlineSymbolData());

        dataModel.setAlertTypeString("Trendline");
        dataModel.setField1(LAST_FIELD_STRING);

        dataModel.setConditionType(2);
        dataModel.setCondition(getConditionString());

        return dataModel;
    }

    /**
     * Defaults to ">" and flips to "<" when the trigger lies below the last price: trigger 50 with
     * last 52 gives "<", trigger 55 gives ">". Without symbol data, trigger points or a last price
     * the default ">" stays.
     */
    private String getConditionString()
    {
        String conditionString = GREATER_THAN_STRING;
        if ((getTrendlineSymbolData() != null) && (triggerPoints != null))
        {
            // attribute 116 holds the last price
            NumberAD lastAD = (NumberAD) getTrendlineSymbolData().getAttribute(116);
            if (lastAD != null)
            {
                double lastValue = lastAD.getDoubleValue();
                if (triggerPoints[0] < lastValue)
                {
                    conditionString = LESS_THAN_STRING;
                }
            }
        }

        return conditionString;
    }

    private void setConditionAndValueStrings()
    {
        // Before the symbol subscribes there is no alert model, so new trigger points are only
        // stored and no listener is notified.
        if (getAlertData() != null)
        {
            getAlertData().setCondition(getConditionString());
            getAlertData().setValue(createValueString());

            notifyChangeListeners();
        }
    }

    private String createValueString()
    {
        final double[] triggerPoint;
        String value = EMPTY_STRING;

        triggerPoint = getTriggerPoints();
        if ((triggerPoint != null) && (getSymbolData() != null))
        {
            // Rounds trigger 0 using the price bases of getSymbolData(), while the condition uses
            // the trendline's own symbol data.
            value = NumberFormatUtil.roundDoubleToDollarDisplay(triggerPoint[0], getSymbolData()
                    .getServerPriceBase(), getSymbolData().getDisplayPriceBase());
        }

        return value;
    }

    public TrendLineData getTrendLineData()
    {
        return trendLineData;
    }

    /**
     * Registers for trendline changes, asks the portfolio to subscribe the trendline's symbol (the
     * reply arrives in TrendlineSymbolListener) and marks the alert active.
     */
    public void setTrendLineData(TrendLineData trendLineData)
    {
        this.trendLineData = trendLineData;
        if (trendLineData != null)
        {
            trendLineData.addChangeListener(this);
        }

        UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
                new SymbologyInfo(trendLineData.getSubscribedSymbolString()), symbolListener);
        setActive(true);
    }

    /**
     * Returns one day unless the interval code is 1005, where the period is the bar size in
     * minutes: bar size 5 gives 5 × 1000 × 60 = 300,000 ms.
     */
    private long calculateTaskPeriod()
    {
        long period = NUM_MILLIS_IN_A_DAY;

        if (getTrendLineData() != null)
        {
            // 1005 is the minute time interval
            if (getTrendLineData().getTimeInterval() == 1005)
            {
                period = 60000L;

                if (getTrendLineData() != null)
                {
                    period = getTrendLineData().getBarSize() * 1000L * 60L;
                }
            }
        }

        return period;
    }

    /**
     * Uses the subscribed symbol's display text once known; before that the raw subscribed string
     * is parsed to produce one.
     */
    public String getSymbolDisplayString()
    {
        String displayString = trendLineData.getSubscribedSymbolString();

        SymbolData symbolData = getTrendlineSymbolData();
        if (symbolData != null)
        {
            displayString = symbolData.getDisplaySymbolString();
        }
        else
        // Try converting the string to a SymbologyInfo
        {
            final SymbologyInfo symInfo = new SymbologyInfo(displayString);
            displayString = symInfo.getDisplayString();
        }

        return displayString;
    }

    /**
     * Interval codes map to labels; code 1005 adds the bar size, so bar size 15 gives "15 Min",
     * and any unlisted code gives an empty string.
     */
    public String getTimeFrameDisplayString()
    {
        String timeDisplayString = EMPTY_STRING;
        final int timeInterval = trendLineData.getTimeInterval();

        switch (timeInterval)
        {
            case 1005:
                final int barSize = trendLineData.getBarSize();
                timeDisplayString = Integer.toString(barSize) + " " + MIN_STRING;
                break;
            case 1001:
                timeDisplayString = DAILY_STRING;
                break;
            case 1002:
                timeDisplayString = WEEKLY_STRING;
                break;
            case 1003:
                timeDisplayString = MONTHLY_STRING;
                break;
        }

        return timeDisplayString;
    }

    /**
     * Type codes 1 to 3 map to labels; any other code gives an empty string.
     */
    public String getTrendlineTypeDisplayString()
    {
        String typeString = EMPTY_STRING;
        final int type = trendLineData.getType();
        switch (type)
        {
            case 1:
                typeString = EXTENDED_TRENDLINE_STRING;
                break;
            case 2:
                typeString = FIB_PRICE_TRENDLINE_STRING;
                break;
            case 3:
                typeString = TRUNCATED_PRICE_TRENDLINE_STRING;
                break;
        }

        return typeString;
    }

    /**
     * Returns an empty string until trendline symbol data is known, because the price bases come
     * from it; otherwise yields "(date , price)".
     */
    private String formatBarGraphPoint(BarGraphPoint point)
    {
        String pointString = EMPTY_STRING;

        if (getTrendlineSymbolData() != null)
        {
            final String timeString = barPointFormat.format(point.getDate().getTime());

            final String priceString = NumberFormatUtil.toString(point.getPrice(),
                                                                 getTrendlineSymbolData().getServerPriceBase(),
                                                                 getTrendlineSymbolData().getDisplayPriceBase());

            pointString = "(" + timeString + COMMA_STRING + priceString + ")";
        }

        return pointString;
    }

    /**
     * Joins the two click points with " : ", so it shows " : " alone before the symbol subscribes.
     */
    public String getCoordinatesDisplayString()
    {
        String returnString = EMPTY_STRING;

        BarGraphPoint point1 = trendLineData.getFirstClickPoint();
        BarGraphPoint point2 = trendLineData.getSecondClickPoint();
        returnString = formatBarGraphPoint(point1) + " : " + formatBarGraphPoint(point2);

        return returnString;
    }

    public String getTriggerPointDisplayString()
    {
        String triggerPointString = "N/A";

        // Shows "N/A" until an alert model exists.
        if (getAlertData() != null)
        {
            triggerPointString = getAlertData().getCriteriaString();
        }

        return triggerPointString;
    }

    public boolean isAlwaysOn()
    {
        boolean alwaysOn = false;

        if (getAlertData() != null)
        {
            alwaysOn = getAlertData().isAlwaysOn();
        }

        return alwaysOn;
    }

    public void setAlwaysOn(boolean alwaysOn)
    {
        if (getAlertData() != null)
        {
            getAlertData().setAlwaysOn(alwaysOn);
        }
    }

    public AlertActionSettings getAction()
    {
        AlertActionSettings action = null;

        if (getAlertData() != null)
        {
            action = getAlertData().getAlertActionSettings();
        }

        return action;
    }

    public void setAction(AlertActionSettings action)
    {
        if (getAlertData() != null)
        {
            getAlertData().setAction(action);
        }
    }

    @Override
    public String toString()
    {
        return getSymbolDisplayString() + " " + getTimeFrameDisplayString() + " " +
                getCoordinatesDisplayString();
    }

    /**
     * Keys are the name prefix plus a suffix, so name "a1" reads "a1trendlineID" and "a1Active";
     * nothing is applied unless a trendline ID was saved.
     */
    public void loadSettings(String name, SettingsData settingsData)
    {
        settingsName = name;

        final String trendlineID = settingsData.get(name + TRENDLINE_ID_LID);
        if (trendlineID != null)
        {
            setTrendlineID(trendlineID);
            // NOTE: this is reset when it is actually subscribed
            setActive(settingsData.getBoolean(name + ACTIVE_LID, false));

            // Relies on settingsName having just been set above.
            loadActionSettings(settingsData);
        }
    }

    public void loadActionSettings(SettingsData settingsData)
    {
        if (settingsName != null)
        {
            final AlertActionSettings actionSettings = new AlertActionSettings();
            actionSettings.loadSettings(settingsName + ACTION_LID, settingsData);

            // The action is replaced only when loaded settings carry a plugin ID, while the
            // always-on flag is read either way.
            if (actionSettings.getPluginID() != null)
            {
                setAction(actionSettings);
            }
            setAlwaysOn(settingsData.getBoolean(settingsName + ALWAYS_ON_LID, false));
        }
    }

    public void saveSettings(String name, SettingsData settingsData)
    {
        // Nothing is written until trendline data is attached; the action is saved only when its
        // plugin ID is non-empty.
        if (getTrendLineData() != null)
        {
            settingsData.put(name + TRENDLINE_ID_LID, getTrendLineData().getId());

            if (getAction() != null && getAction().getPluginID().length() > 0)
            {
                getAction().saveSettings(name + ACTION_LID, settingsData);
            }
            settingsData.putBoolean(name + ALWAYS_ON_LID, isAlwaysOn());
            settingsData.putBoolean(name + ACTIVE_LID, isActive());
        }
    }

    public String getTrendlineID()
    {
        // The attached data's ID wins, so the stored ID only matters before data is attached.
        String returnID = trendlineID;
        if (getTrendLineData() != null)
        {
            returnID = getTrendLineData().getId();
        }
        return returnID;
    }

    public void setTrendlineID(String trendlineID)
    {
        this.trendlineID = trendlineID;
    }

    /**
     * setTriggerPoints then refreshes the condition and value text and notifies listeners.
     */
    public void calcTriggerPoints()
    {
        final double[] triggers = trendLineData.getTriggerPricePoints();
        setTriggerPoints(triggers);
    }

    public double[] getTriggerPoints()
    {
        return triggerPoints;
    }

    public void setTriggerPoints(final double[] triggerPoints)
    {
        this.triggerPoints = triggerPoints;
        setConditionAndValueStrings();
    }

    ///////////
    // Update the trigger point when the trendline data changes
    ///////////
    @Override
    public void changed(Object objectChanged)
    {
        // Identity check, so only change events from this item's own trendline trigger a
        // recompute.
        if (objectChanged == trendLineData)
        {
            calcTriggerPoints();
        }
    }

    public SymbolData getTrendlineSymbolData()
    {
        return trendlineSymbolData;
    }

    public void setTrendlineSymbolData(SymbolData trendlineSymbolData)
    {
        this.trendlineSymbolData = trendlineSymbolData;
    }

    public void addChangeListener(GenericChangedListener listener)
    {
        listeners.add(listener);
    }

    public void removeChangeListener(GenericChangedListener listener)
    {
        listeners.remove(listener);
    }

    public void notifyChangeListeners()
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            GenericChangedListener listener = listeners.get(i);
            listener.changed(this);
        }
    }

    protected void subscribeTrendlineHistory()
    {
        // Requests history that includes today's bars and live trades; the reply goes to
        // BarCollectionFinishedListener, and no request is sent while symbol data is null.
        final HistoryRequestOptions historyRequestOptions = getHistoryRequestOptions();
        // build and submit the history request for this trendline's symbol symbolData
        NHistoryRequest historyRequest = new NHistoryRequest.Builder(historyRequestOptions).addTodaysData(true).listenForTrades(true)
                .build();

        final HistoryCollection historyCollection = (HistoryCollection) UserData.getMasterUser().getSymbolSubscriber("HistoryCollection");

        SymbolData sData = getSymbolData();
        if (sData != null)
        {
            historyCollection.requestHistory(sData.getSymbologyInfo(), historyRequest, new BarCollectionFinishedListener());
        }
    }

    // ////
    // Create the history request options from the trendline
    // ////
    private HistoryRequestOptions getHistoryRequestOptions()
    {
        HistoryRequestOptions historyRequestOptions = new HistoryRequestOptions();
        historyRequestOptions.setBarSize(getTrendLineData().getBarSize());
        historyRequestOptions.setTimeInterval(getTrendLineData().getTimeInterval());

        int numOfBarSeconds = getTrendLineData().calculateMinimumNumberOfBarsNeeded();
        historyRequestOptions.setNumOfBars(numOfBarSeconds);

        historyRequestOptions.setDaysRequest(true);
        return historyRequestOptions;
    }

    // ////
    // Overriden because in the case of minute trendline, the history data has be loaded first.
    // ////
    @Override
    public boolean startAlert()
    {
        // Minute trendlines need bars before trigger prices can be computed, so history is
        // requested when none are attached; super.startAlert still runs at once without waiting
        // for the reply.
        if (getTrendLineData() != null)
        {
            if (getTrendLineData().getTimeInterval() == 1005)
            {
                if (getTrendLineData().getBarCollection() == null)
                {
                    subscribeTrendlineHistory();
                }
            }
        }
        return super.startAlert();
    }

    // ///////////////////
    // This determines a new trigger point
    // ///////////////////
    protected void doNewTriggerPoint()
    {
        // Skipped until an alert model exists. calcTriggerPoints already sets the value and
        // notifies through setTriggerPoints, so listeners hear twice per run.
        if (getAlertData() != null)
        {
            // get the new trigger points at this time
            calcTriggerPoints();

            // create the new value that will be displayed
            final String newValue = createValueString();
            // set the new value in the alert data
            getAlertData().setValue(newValue);

            // tell the listeners something has changed
            notifyChangeListeners();
        }
    }

    // ///////////////
    // Listens for the barCollection to return adds it to the trendline and calls the update trigger point method
    // ///////////////
    private class BarCollectionFinishedListener
            implements NHistoryListener
    {
        @Override
        public void historyReturned(SymbologyInfo SymbologyInfo, NHistoryRequest historyRequest, NHistoryReturnedEvent event)
        {
            final int error = event.getError();
            // A non-zero error is dropped, leaving the trendline without bars.
            if (error == 0)
            {
                // add the barCollection to the trendLineData
                barlist = event.getBarCollection();
                // Bars go to the trendline before the recompute so its trigger prices can use
                // them.
                getTrendLineData().setBarCollection(barlist);

                doNewTriggerPoint();
            }
        }
    }

    private class NewTriggerPointTask
            extends TimerTask
    {
        public NewTriggerPointTask()
        {
            super();
        }

        @Override
        public void run()
        {
            // Runs on the main timer's thread at the fixed rate set when the symbol subscribed.
            doNewTriggerPoint();
        }
    }

    private class TrendlineSymbolListener
            implements NSymbolChangedListener
    {
        @Override
        public int getChangeTypeMask()
        {
            return 1;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            final int error = event.getError();
            // On success: store the symbol data, build a fresh alert model, compute triggers, then
            // schedule recomputes once.
            if (error == 0)
            {
                StringOut.println("trendline symbol " + event.getSymbolData().getSubscribedSymbolString() + " subscribed");
                setTrendlineSymbolData(event.getSymbolData());

                // A new model replaces the old one on every successful callback, although the task
                // is scheduled only on the first.
                setAlertData(createAlertDataModel());

                calcTriggerPoints();

                long period = calculateTaskPeriod();
                // The first run comes one full period after subscription, e.g. one day for daily
                // lines or five minutes for 5-minute bars.
                long delay = period;

                if (newTriggerPointTask == null)
                {
                    newTriggerPointTask = new NewTriggerPointTask();

                    NTimer.getMainTimer().scheduleAtFixedRate(newTriggerPointTask,
                                                              delay,
                                                              period);
                }
            }
        }
    }
}

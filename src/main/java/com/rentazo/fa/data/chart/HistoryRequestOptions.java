package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.SettingsData;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.GregorianCalendar;

/**
 * What history a chart asks for: the time interval (one of the {@link HistoryRequest} values
 * TICK, DAILY, WEEKLY, MONTHLY, INTRADAY), the minutes per intraday bar, the number of bars or of
 * days (kept apart for daily, intraday and tick charts), the fields of a tick request, the minutes
 * before and after the session shown on tick charts, and the time range of an order's ticks.
 * A change of the interval is told to the listeners as the "timeinterval" property.
 */
public class HistoryRequestOptions implements Cloneable
{
    public static final String TIME_INTERVAL_PROPERTY = "timeinterval";

    private static final String TIME_INTERVAL_KEY = "HROTimeInterval";
    private static final String BAR_SIZE_KEY = "HROBarSize";
    private static final String NUM_OF_BARS_KEY = "HRONumOfBars";
    private static final String DAILY_DAYS_KEY = "HRODailyNumOfDays";
    private static final String INTRADAY_DAYS_KEY = "HROIntradayNumOfDays";
    private static final String TICK_DAYS_KEY = "HROTickNumOfDays";
    private static final String DAYS_REQUEST_KEY = "HRODaysRequest";
    private static final String FID_KEY = "HROFid";
    private static final String PRE_MINUTES_KEY = "HROPreMinutes";
    private static final String POST_MINUTES_KEY = "HROPostMinutes";
    private static final String CLIP_BARS_KEY = "HROClipBars";

    private int timeInterval = HistoryRequest.DAILY;
    private int barSize = 1;
    private int numOfBars = 100;
    private int dailyNumOfDays = 100;
    private int intradayNumOfDays = 1;
    private int tickNumOfDays = 1;
    private boolean daysRequest = true;
    private int fid = 1;
    private int preMinutes = 0;
    private int postMinutes = 0;
    private boolean clipBars = true;
    private GregorianCalendar tickStartDate;
    private GregorianCalendar tickStopDate;

    private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public int getTimeInterval()
    {
        return timeInterval;
    }

    public void setTimeInterval(int timeInterval)
    {
        int oldInterval = this.timeInterval;
        this.timeInterval = timeInterval;
        changeSupport.firePropertyChange(TIME_INTERVAL_PROPERTY, oldInterval, timeInterval);
    }

    public boolean isTick()
    {
        return timeInterval == HistoryRequest.TICK;
    }

    public boolean isDaily()
    {
        return timeInterval == HistoryRequest.DAILY;
    }

    public boolean isIntraDay()
    {
        return timeInterval == HistoryRequest.INTRADAY;
    }

    /**
     * @return minutes per bar of an intraday chart
     */
    public int getBarSize()
    {
        return barSize;
    }

    public void setBarSize(int barSize)
    {
        this.barSize = barSize;
    }

    public int getNumOfBars()
    {
        return numOfBars;
    }

    public void setNumOfBars(int numOfBars)
    {
        this.numOfBars = numOfBars;
    }

    /**
     * @return the number of days of the current interval: tick, intraday or (for daily, weekly
     *         and monthly charts) daily
     */
    public int getNumOfDays()
    {
        if (isTick())
        {
            return tickNumOfDays;
        }
        if (isIntraDay())
        {
            return intradayNumOfDays;
        }
        return dailyNumOfDays;
    }

    public int getDailyNumOfDays()
    {
        return dailyNumOfDays;
    }

    public void setDailyNumOfDays(int dailyNumOfDays)
    {
        this.dailyNumOfDays = dailyNumOfDays;
    }

    public int getIntradayNumOfDays()
    {
        return intradayNumOfDays;
    }

    public void setIntradayNumOfDays(int intradayNumOfDays)
    {
        this.intradayNumOfDays = intradayNumOfDays;
    }

    public int getTickNumOfDays()
    {
        return tickNumOfDays;
    }

    public void setTickNumOfDays(int tickNumOfDays)
    {
        this.tickNumOfDays = tickNumOfDays;
    }

    /**
     * @return true to ask for a number of days, false for a number of bars
     */
    public boolean isDaysRequest()
    {
        return daysRequest;
    }

    public void setDaysRequest(boolean daysRequest)
    {
        this.daysRequest = daysRequest;
    }

    /**
     * @return the field bits of a tick request (1 volume, 0x20 form T...)
     */
    public int getFid()
    {
        return fid;
    }

    public void setFid(int fid)
    {
        this.fid = fid;
    }

    public int getPreMinutes()
    {
        return preMinutes;
    }

    public void setPreMinutes(int preMinutes)
    {
        this.preMinutes = preMinutes;
    }

    public int getPostMinutes()
    {
        return postMinutes;
    }

    public void setPostMinutes(int postMinutes)
    {
        this.postMinutes = postMinutes;
    }

    /**
     * @return true to drop the bars beyond the number asked for
     */
    public boolean isClippingBars()
    {
        return clipBars;
    }

    public void setClipBars(boolean clipBars)
    {
        this.clipBars = clipBars;
    }

    public GregorianCalendar getTickStartDate()
    {
        return tickStartDate;
    }

    public void setTickStartDate(GregorianCalendar tickStartDate)
    {
        this.tickStartDate = tickStartDate;
    }

    public GregorianCalendar getTickStopDate()
    {
        return tickStopDate;
    }

    public void setTickStopDate(GregorianCalendar tickStopDate)
    {
        this.tickStopDate = tickStopDate;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Stores the options in a layout, under keys that start with the given prefix.
     */
    public void saveLayout(String prefix, SettingsData layout)
    {
        layout.putInt(prefix + TIME_INTERVAL_KEY, timeInterval);
        layout.putInt(prefix + BAR_SIZE_KEY, barSize);
        layout.putInt(prefix + NUM_OF_BARS_KEY, numOfBars);
        layout.putInt(prefix + DAILY_DAYS_KEY, dailyNumOfDays);
        layout.putInt(prefix + INTRADAY_DAYS_KEY, intradayNumOfDays);
        layout.putInt(prefix + TICK_DAYS_KEY, tickNumOfDays);
        layout.putBoolean(prefix + DAYS_REQUEST_KEY, daysRequest);
        layout.putInt(prefix + FID_KEY, fid);
        layout.putInt(prefix + PRE_MINUTES_KEY, preMinutes);
        layout.putInt(prefix + POST_MINUTES_KEY, postMinutes);
        layout.putBoolean(prefix + CLIP_BARS_KEY, clipBars);
    }

    /**
     * Reads the options stored by {@link #saveLayout(String, SettingsData)}; missing values keep
     * their current value.
     */
    public void loadLayout(String prefix, SettingsData layout)
    {
        setTimeInterval(layout.getInt(prefix + TIME_INTERVAL_KEY, timeInterval));
        barSize = layout.getInt(prefix + BAR_SIZE_KEY, barSize);
        numOfBars = layout.getInt(prefix + NUM_OF_BARS_KEY, numOfBars);
        dailyNumOfDays = layout.getInt(prefix + DAILY_DAYS_KEY, dailyNumOfDays);
        intradayNumOfDays = layout.getInt(prefix + INTRADAY_DAYS_KEY, intradayNumOfDays);
        tickNumOfDays = layout.getInt(prefix + TICK_DAYS_KEY, tickNumOfDays);
        daysRequest = layout.getBoolean(prefix + DAYS_REQUEST_KEY, daysRequest);
        fid = layout.getInt(prefix + FID_KEY, fid);
        preMinutes = layout.getInt(prefix + PRE_MINUTES_KEY, preMinutes);
        postMinutes = layout.getInt(prefix + POST_MINUTES_KEY, postMinutes);
        clipBars = layout.getBoolean(prefix + CLIP_BARS_KEY, clipBars);
    }

    /**
     * A copy with its own tick dates and no listeners.
     */
    @Override
    public Object clone()
    {
        try
        {
            HistoryRequestOptions copy = (HistoryRequestOptions) super.clone();
            copy.changeSupport = new PropertyChangeSupport(copy);
            copy.tickStartDate = tickStartDate == null ? null : (GregorianCalendar) tickStartDate.clone();
            copy.tickStopDate = tickStopDate == null ? null : (GregorianCalendar) tickStopDate.clone();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}

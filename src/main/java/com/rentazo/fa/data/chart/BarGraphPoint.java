package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.SettingsData;

import java.util.GregorianCalendar;

/**
 * A point of a chart: a time, and a price as the long value of the bars and as a number.
 */
public class BarGraphPoint implements Cloneable
{
    private static final String DATE_LID = "Date";
    private static final String PRICE_LID = "Price";
    private static final String DOUBLE_PRICE_LID = "DPrice";

    private GregorianCalendar date;
    private long price;
    private double doublePrice;

    public BarGraphPoint(GregorianCalendar date, long price, double doublePrice)
    {
        this.date = date;
        this.price = price;
        this.doublePrice = doublePrice;
    }

    public GregorianCalendar getDate()
    {
        return date;
    }

    public void setDate(GregorianCalendar date)
    {
        this.date = date;
    }

    public long getPrice()
    {
        return price;
    }

    public void setPrice(long price)
    {
        this.price = price;
    }

    public double getDoublePrice()
    {
        return doublePrice;
    }

    public void setDoublePrice(double doublePrice)
    {
        this.doublePrice = doublePrice;
    }

    /**
     * @return a copy of the point with its own date
     */
    @Override
    public Object clone()
    {
        try
        {
            BarGraphPoint copy = (BarGraphPoint) super.clone();
            copy.date = date == null ? null : (GregorianCalendar) date.clone();
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Stores the point in settings, under keys that start with the prefix.
     */
    public void saveSetting(String prefix, SettingsData settingsData)
    {
        settingsData.putLong(prefix + DATE_LID, date == null ? 0L : date.getTimeInMillis());
        settingsData.putLong(prefix + PRICE_LID, price);
        settingsData.putDouble(prefix + DOUBLE_PRICE_LID, doublePrice);
    }

    /**
     * Reads the point stored by {@link #saveSetting(String, SettingsData)}.
     */
    public void loadSetting(String prefix, SettingsData settingsData)
    {
        GregorianCalendar loadedDate = new GregorianCalendar();
        loadedDate.setTimeInMillis(settingsData.getLong(prefix + DATE_LID, loadedDate.getTimeInMillis()));
        date = loadedDate;
        price = settingsData.getLong(prefix + PRICE_LID, price);
        doublePrice = settingsData.getDouble(prefix + DOUBLE_PRICE_LID, doublePrice);
    }

    @Override
    public String toString()
    {
        return "BarGraphPoint(" + (date == null ? "" : date.getTime()) + ", " + price + ", " + doublePrice + ")";
    }
}

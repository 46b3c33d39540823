package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.LongAD;

import java.util.GregorianCalendar;

/**
 * One bar of a chart: its time, open, high, low and close (as long values in the server price
 * base of the bar's collection), volume, tick count and the market center of its last trade.
 * Instances come from {@link com.rentazo.fa.data.chart.bardata.BarDataFactory}.
 */
public interface BarData
{
    /**
     * @return the collection the bar belongs to, null for a bar of its own
     */
    BarCollection getBarCollection();

    /**
     * @return the symbol of the bar's collection, "" without one
     */
    String getSymbolString();

    GregorianCalendar getTime();

    void setTime(GregorianCalendar time);

    /**
     * @return the bar's time, in seconds since 1970
     */
    long getTimeSeconds();

    /**
     * Sets the bar's time from seconds since 1970.
     */
    void setTimeSeconds(long timeSeconds);

    int getDayOfMonth();

    long getOpen();

    void setOpen(long open);

    /**
     * Sets the open from a value of the compact history form.
     */
    void setOpenInt(int open);

    /**
     * @return true once an open has been set
     */
    boolean hasOpenBeenSet();

    long getHigh();

    void setHigh(long high);

    long getLow();

    void setLow(long low);

    long getClose();

    void setClose(long close);

    /**
     * Raises the high to the price if the bar has no high yet or the price is higher.
     *
     * @return true if the high changed
     */
    boolean isNewHigh(long price);

    /**
     * Lowers the low to the price if the bar has no low yet or the price is lower.
     *
     * @return true if the low changed
     */
    boolean isNewLow(long price);

    void setBid(long bid);

    void setAsk(long ask);

    long getVolume();

    void setVolume(long volume);

    long getTickVolume();

    void setTickVolume(long tickVolume);

    /**
     * Adds a trade's size to the volume and counts the trade.
     */
    void updateVolumes(LongAD size);

    /**
     * @return the kind of update the bar holds: trade, bid or ask
     */
    int getTickType();

    void setTickType(int tickType);

    int getCenter();

    void setCenter(int center);

    /**
     * @return true for a filler bar that repeats the previous bar until a trade reaches it
     */
    boolean isDuplicateBar();

    void setDuplicateBar(boolean duplicateBar);

    int getEquiVolumeWidth();

    void setEquiVolumeWidth(int equiVolumeWidth);

    /**
     * @param fieldID a market data field: open (111), high (104), low (108), last (116 or 202),
     *            bid (35), ask (34), mid (3851), volume (118) or tick volume (153)
     * @return the bar's value of that field, 0 for any other field
     */
    long getValue(int fieldID);

    /**
     * @return the bar's value of a field as a number: prices in their display form
     */
    double getDoubleValue(int fieldID);

    double getOpenDouble();

    double getHighDouble();

    double getLowDouble();

    double getCloseDouble();

    String getOpenString();

    String getHighString();

    String getLowString();

    String getCloseString();
}

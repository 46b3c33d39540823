/*
 * Holds one chart bar: its time, open, high, low and close prices, bid and ask, trade and tick
 * volumes, and a few plain values for drawing (center, width, tick type, duplicate flag). Prices
 * stay as raw longs, and the double and string getters convert them through NumberFormatUtil with
 * the two price bases. The time is kept both as a calendar and as whole seconds, and each time
 * setter updates the other form. Open, high and low record whether they were ever stored, so the
 * first price given to isNewHigh or isNewLow always becomes the extreme. getValue reads a price or
 * volume by a numeric field ID.
 */
package com.rentazo.fa.data.chart.bardata;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The bar of a chart. Prices are long values in the server price base of the bar's collection;
 * a bar without a collection uses its own price base for both the server and the display form.
 */
class BarDataImpl implements BarData {

    /**
     * Field IDs accepted by getValue and getDoubleValue; LAST_ID and LAST_PLUS_ID both read the
     * close, and MID_ID is computed from bid and ask rather than stored.
     */
    private static final int OPEN_ID = 111;
    private static final int HIGH_ID = 104;
    private static final int LOW_ID = 108;
    private static final int LAST_ID = 116;
    private static final int LAST_PLUS_ID = 202;
    private static final int BID_ID = 35;
    private static final int ASK_ID = 34;
    private static final int MID_ID = 3851;
    private static final int VOLUME_ID = 118;
    private static final int TICK_VOLUME_ID = 153;

    private final BarCollection barCollection;
    private final int ownPriceBase;

    /**
     * time and timeSeconds are two forms of one instant; write them through setTime or
     * setTimeSeconds so they stay matched.
     */
    private GregorianCalendar time;
    private long timeSeconds;
    private long open;
    /**
     * The long fields start at 0, so these flags are the only way to tell an unset price from a
     * stored 0; isNewHigh and isNewLow rely on highSet and lowSet.
     */
    private boolean openSet = false;
    private long high;
    private boolean highSet = false;
    private long low;
    private boolean lowSet = false;
    private long close;
    private long bid;
    private long ask;
    private long volume;
    private long tickVolume;
    private int tickType;
    private int center;
    private boolean duplicateBar = false;
    private int equiVolumeWidth;

    BarDataImpl(BarCollection barCollection, int ownPriceBase) {
        this.barCollection = barCollection;
        this.ownPriceBase = ownPriceBase;
    }

    @Override
    public BarCollection getBarCollection() {
        return barCollection;
    }

    @Override
    public String getSymbolString() {
        return barCollection == null ? "" : barCollection.getSymbol();
    }

    @Override
    public GregorianCalendar getTime() {
        return time;
    }

    @Override
    public void setTime(GregorianCalendar time) {
        this.time = time;
        if (time != null) {
            // Integer division drops the milliseconds: 1,500 ms gives 1 second. A null calendar
            // leaves timeSeconds at its previous value.
            timeSeconds = time.getTimeInMillis() / 1000;
        }
    }

    @Override
    public long getTimeSeconds() {
        return timeSeconds;
    }

    @Override
    public void setTimeSeconds(long timeSeconds) {
        this.timeSeconds = timeSeconds;
        // A new calendar in the default time zone, so getDayOfMonth reports the day in that zone;
        // 90 seconds becomes 90,000 ms.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeSeconds * 1000);
        this.time = calendar;
    }

    @Override
    public int getDayOfMonth() {
        // 0 when no time has been set.
        return time == null ? 0 : time.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public long getOpen() {
        return open;
    }

    @Override
    public void setOpen(long open) {
        this.open = open;
        openSet = true;
    }

    @Override
    public void setOpenInt(int open) {
        // Widens to long and goes through setOpen so that openSet is raised too.
        setOpen(open);
    }

    @Override
    public boolean hasOpenBeenSet() {
        return openSet;
    }

    @Override
    public long getHigh() {
        return high;
    }

    @Override
    public void setHigh(long high) {
        this.high = high;
        highSet = true;
    }

    @Override
    public long getLow() {
        return low;
    }

    @Override
    public void setLow(long low) {
        this.low = low;
        lowSet = true;
    }

    @Override
    public long getClose() {
        return close;
    }

    @Override
    public void setClose(long close) {
        this.close = close;
    }

    @Override
    public boolean isNewHigh(long price) {
        // Before any high is stored the first price wins, whatever its sign; after that only a
        // strictly higher price counts. Example: unset, 50 gives high 50 and true; 50 again gives
        // false; 52 gives true.
        if (!highSet || price > high) {
            setHigh(price);
            return true;
        }
        return false;
    }

    @Override
    public boolean isNewLow(long price) {
        // Mirror of isNewHigh: without lowSet, the default 0 would stay below every positive
        // price. Unset, 40 gives low 40 and true; 45 then gives false.
        if (!lowSet || price < low) {
            setLow(price);
            return true;
        }
        return false;
    }

    @Override
    public void setBid(long bid) {
        this.bid = bid;
    }

    @Override
    public void setAsk(long ask) {
        this.ask = ask;
    }

    @Override
    public long getVolume() {
        return volume;
    }

    @Override
    public void setVolume(long volume) {
        this.volume = volume;
    }

    @Override
    public long getTickVolume() {
        return tickVolume;
    }

    @Override
    public void setTickVolume(long tickVolume) {
        this.tickVolume = tickVolume;
    }

    @Override
    public void updateVolumes(LongAD size) {
        if (size != null) {
            // Each call counts one tick even with a null size: volume 100 and size 20 give 120 and
            // one more tick, while a null size raises only tickVolume.
            volume += size.getLongValue();
        }
        tickVolume++;
    }

    @Override
    public int getTickType() {
        return tickType;
    }

    @Override
    public void setTickType(int tickType) {
        this.tickType = tickType;
    }

    @Override
    public int getCenter() {
        return center;
    }

    @Override
    public void setCenter(int center) {
        this.center = center;
    }

    @Override
    public boolean isDuplicateBar() {
        return duplicateBar;
    }

    @Override
    public void setDuplicateBar(boolean duplicateBar) {
        this.duplicateBar = duplicateBar;
    }

    @Override
    public int getEquiVolumeWidth() {
        return equiVolumeWidth;
    }

    @Override
    public void setEquiVolumeWidth(int equiVolumeWidth) {
        this.equiVolumeWidth = equiVolumeWidth;
    }

    @Override
    public long getValue(int fieldID) {
        switch (fieldID) {
            case OPEN_ID:
                return open;
            case HIGH_ID:
                return high;
            case LOW_ID:
                return low;
            case LAST_ID:
            case LAST_PLUS_ID:
                return close;
            case BID_ID:
                return bid;
            case ASK_ID:
                return ask;
            case MID_ID:
                // Long division truncates: bid 101 and ask 104 give 102. Bid and ask have no
                // getters and are read only through this switch.
                return (bid + ask) / 2;
            case VOLUME_ID:
                return volume;
            case TICK_VOLUME_ID:
                return tickVolume;
            default:
                // Unknown field IDs read as 0 instead of failing.
                return 0;
        }
    }

    @Override
    public double getDoubleValue(int fieldID) {
        long value = getValue(fieldID);
        // Volumes are counts, not prices, so they skip the price base conversion; an unknown ID
        // converts the 0 that getValue returns.
        if (fieldID == VOLUME_ID || fieldID == TICK_VOLUME_ID) {
            return value;
        }
        return toDouble(value);
    }

    @Override
    public double getOpenDouble() {
        return toDouble(open);
    }

    @Override
    public double getHighDouble() {
        return toDouble(high);
    }

    @Override
    public double getLowDouble() {
        return toDouble(low);
    }

    @Override
    public double getCloseDouble() {
        return toDouble(close);
    }

    @Override
    public String getOpenString() {
        return toPriceString(open);
    }

    @Override
    public String getHighString() {
        return toPriceString(high);
    }

    @Override
    public String getLowString() {
        return toPriceString(low);
    }

    @Override
    public String getCloseString() {
        return toPriceString(close);
    }

    /**
     * Both bases are read again on every conversion, so a change in the collection shows in later
     * getters.
     */
    private int getServerPriceBase() {
        return barCollection == null ? ownPriceBase : barCollection.getServerPriceBase();
    }

    private int getDisplayPriceBase() {
        return barCollection == null ? ownPriceBase : barCollection.getDisplayPriceBase();
    }

    private double toDouble(long price) {
        return NumberFormatUtil.getDoubleValue(price, getServerPriceBase(), getDisplayPriceBase());
    }

    private String toPriceString(long price) {
        return NumberFormatUtil.toString(price, getServerPriceBase(), getDisplayPriceBase());
    }

    @Override
    public String toString() {
        return "BarData[" + getSymbolString() + " " + (time == null ? "" : time.getTime()) + " O:" + getOpenString() + " H:"
                + getHighString() + " L:" + getLowString() + " C:" + getCloseString() + " V:" + volume + "]";
    }
}

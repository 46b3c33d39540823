/*
 * Part of the stand-in market-data server (see MarketDataServer). What every kind of data of one
 * symbol is read from: the price, quote and trade at any second, and the days. The live feed, the
 * depth book and the history all ask the same series, so charts, Time & Sales and quotes agree.
 * Prices are raw integers in the symbol's price base.
 */
package com.rentazo.stubserver.md;

abstract class Series
{
    static final long DAY = 86400;

    // the running day of the live feed: its trades so far
    private long dayOfTotals = Long.MIN_VALUE;
    private long totalsUpTo;
    private final DayTotals totals = new DayTotals();

    /**
     * @return raw units per unit of price (the price base)
     */
    abstract double multiplier();

    /**
     * @return the price at the second, in units of price, unrounded
     */
    abstract double price(long second);

    /**
     * @return bid and ask at the second
     */
    abstract long[] quote(long second);

    /**
     * @return the sizes at the bid and the ask
     */
    abstract long[] quoteSizes(long second);

    /**
     * @return price and size of the trade at the second, or null when none happens
     */
    abstract long[] trade(long second);

    /**
     * @return a whole past day: open, high, low, close and volume
     */
    abstract DayTotals day(long day);

    /**
     * @return the usual volume of the day
     */
    abstract long dayVolume(long day);

    /**
     * @return a number in [0, 1) fixed by the symbol, the stream and the index
     */
    abstract double unit(int stream, long index);

    /**
     * The round lot: 100 when a day's trades average a few hundred, else 10 or 1.
     */
    long lot(long day)
    {
        long volume = dayVolume(day);
        return volume >= 5000000 ? 100 : volume >= 200000 ? 10 : 1;
    }

    /**
     * A trade's size, such that the trades of a day add up to about the day's volume.
     */
    long tradeSize(long second, double tradeChance)
    {
        long day = Math.floorDiv(second, DAY);
        long lot = lot(day);
        double average = dayVolume(day) / (DAY * tradeChance);
        return Math.max(lot, Math.round(average * (0.25 + 1.5 * unit(6, second)) / lot) * lot);
    }

    /**
     * Sizes at the bid and the ask that change every few seconds.
     */
    long[] showSizes(long second)
    {
        long lot = lot(Math.floorDiv(second, DAY));
        long step = Math.floorDiv(second, 3);
        return new long[] { lot * (1 + (long) (20 * unit(7, step))), lot * (1 + (long) (20 * unit(8, step))) };
    }

    /**
     * The trades between two seconds, both included, as one bar.
     */
    DayTotals bar(long from, long to)
    {
        DayTotals bar = new DayTotals();
        for (long s = from; s <= to; s++)
        {
            long[] trade = trade(s);
            if (trade != null)
            {
                bar.add(trade[0], trade[1]);
            }
        }
        return bar;
    }

    /**
     * The trades of the day of the second, from its start up to and with the second. Kept and
     * carried forward as the live feed asks for later seconds.
     */
    synchronized DayTotals dayTotals(long second)
    {
        long day = Math.floorDiv(second, DAY);
        if (day != dayOfTotals || second < totalsUpTo)
        {
            dayOfTotals = day;
            totals.clear();
            totalsUpTo = day * DAY - 1;
        }
        for (long s = totalsUpTo + 1; s <= second; s++)
        {
            long[] trade = trade(s);
            if (trade != null)
            {
                totals.add(trade[0], trade[1]);
            }
        }
        totalsUpTo = Math.max(totalsUpTo, second);
        return totals.copy();
    }

    /**
     * Open, high, low and last price, volume and dollar flow (the sum of raw price times size) of a
     * run of trades.
     */
    static final class DayTotals
    {
        long open;
        long high;
        long low;
        long last;
        long volume;
        long dollarFlow;
        int trades;

        void add(long price, long size)
        {
            if (trades == 0)
            {
                open = price;
                high = price;
                low = price;
            }
            high = Math.max(high, price);
            low = Math.min(low, price);
            last = price;
            volume += size;
            dollarFlow += price * size;
            trades++;
        }

        void clear()
        {
            open = high = low = last = volume = dollarFlow = 0;
            trades = 0;
        }

        DayTotals copy()
        {
            DayTotals copy = new DayTotals();
            copy.open = open;
            copy.high = high;
            copy.low = low;
            copy.last = last;
            copy.volume = volume;
            copy.dollarFlow = dollarFlow;
            copy.trades = trades;
            return copy;
        }
    }
}

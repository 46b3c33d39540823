/*
 * Part of the stand-in market-data server (see MarketDataServer). The prices of one symbol as a
 * function of time, from which the live quotes, the trades, the depth book and every kind of
 * history are all read, so that they agree with one another.
 *
 * The log price runs as a random walk whose steps come from a hash of the symbol and the time, so
 * any moment can be computed again without keeping what was sent. It is pinned at the start of
 * each UTC day (the day's opening value, one daily step from the day before) and at the moment the
 * server started (the starting price of the symbols file); the start of the server's day holds the
 * file's previous close. Between two pins the walk is a bridge on a one-minute grid, and between
 * two grid points a bridge of one-second steps.
 *
 * At each second a trade may happen (the hash decides), at the bid or at the ask of that second,
 * for a size that makes a day's trades add up to about the day's volume.
 */
package com.rentazo.stubserver.md;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PricePath extends Series
{
    private static final int MINUTE = 60;

    private final long seed;
    private final double sigmaDay;
    private final double sigmaSecond;
    private final double tradeChance;
    private final double multiplier;
    private final long volume;
    private final long startSecond;
    private final long startDay;
    private final double logStart;

    // log value at the start of the days before (index 0 = the server's day) and after
    private final List<Double> daysBack = new ArrayList<>();
    private final List<Double> daysAhead = new ArrayList<>();

    private long bridgeFrom = Long.MIN_VALUE;
    private double[] lastBridge;

    private final Map<Long, double[]> segments = new LinkedHashMap<Long, double[]>(64, 0.75f, true)
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, double[]> eldest)
        {
            return size() > 48;
        }
    };

    /**
     * @param name        the symbol, which seeds the hash
     * @param multiplier  raw price units per unit of price (the price base)
     * @param startPrice  the price at startSecond
     * @param prevClose   the price at the start of startSecond's day
     * @param volume      the usual volume of a day
     * @param sigmaDay    the spread of a day's change, e.g. 0.02 for 2 %
     * @param tradeChance the chance of a trade in any one second
     */
    PricePath(String name, double multiplier, double startPrice, double prevClose, long volume, double sigmaDay, double tradeChance,
            long startSecond)
    {
        this.seed = mix(name.hashCode() * 0x9E3779B97F4A7C15L + 17);
        this.multiplier = multiplier;
        this.sigmaDay = sigmaDay;
        this.sigmaSecond = sigmaDay / Math.sqrt(DAY);
        this.tradeChance = tradeChance;
        this.volume = volume;
        this.startSecond = startSecond;
        this.startDay = Math.floorDiv(startSecond, DAY);
        this.logStart = Math.log(startPrice);
        daysBack.add(Math.log(prevClose));
    }

    /**
     * @return the price at the second, unrounded
     */
    @Override
    double multiplier()
    {
        return multiplier;
    }

    @Override
    synchronized double price(long second)
    {
        long[] segment = segmentOf(second);
        double[] grid = segmentValues(segment);
        int index = gridIndex(segment[0], second);
        long from = gridTime(segment[0], segment[1], index);
        if (from == second)
        {
            return Math.exp(grid[index]);
        }
        long to = gridTime(segment[0], segment[1], index + 1);
        return Math.exp(bridge(from, to, grid[index], grid[index + 1])[(int) (second - from)]);
    }

    /**
     * @return bid and ask in raw units, at the second
     */
    @Override
    long[] quote(long second)
    {
        double mid = price(second) * multiplier;
        long spread = Math.max(1, Math.round(mid * 0.0006));
        long bid = Math.max(1, (long) Math.floor(mid - spread / 2.0));
        return new long[] { bid, bid + spread };
    }

    /**
     * @return the sizes shown at the bid and the ask, which change every few seconds
     */
    @Override
    long[] quoteSizes(long second)
    {
        return showSizes(second);
    }

    /**
     * @return the raw price and the size of the trade at the second, or null when none happens
     */
    @Override
    long[] trade(long second)
    {
        if (unit(3, second) >= tradeChance)
        {
            return null;
        }
        long[] quote = quote(second);
        long day = Math.floorDiv(second, DAY);
        return new long[] { unit(4, second) < 0.5 ? quote[0] : quote[1], tradeSize(second, tradeChance) };
    }

    /**
     * A whole day from the one-minute grid: open, high, low and close in raw units, and the day's
     * volume.
     */
    @Override
    synchronized DayTotals day(long day)
    {
        DayTotals bar = new DayTotals();
        long start = day * DAY;
        for (long s = start; s <= start + DAY; s += MINUTE)
        {
            bar.add(Math.round(Math.exp(gridValue(s)) * multiplier), 0);
        }
        bar.volume = dayVolume(day);
        return bar;
    }

    @Override
    long dayVolume(long day)
    {
        return Math.round(volume * (0.6 + 0.8 * unit(5, day)));
    }

    // ------------------------------------------------------------------ the walk

    private double gridValue(long second)
    {
        long[] segment = segmentOf(second);
        return segmentValues(segment)[gridIndex(segment[0], second)];
    }

    /**
     * @return start and end second of the pinned stretch that holds the second
     */
    private long[] segmentOf(long second)
    {
        long day = Math.floorDiv(second, DAY);
        if (day == startDay)
        {
            return second < startSecond ? new long[] { day * DAY, startSecond } : new long[] { startSecond, (day + 1) * DAY };
        }
        return new long[] { day * DAY, (day + 1) * DAY };
    }

    private double pinValue(long second)
    {
        if (second == startSecond)
        {
            return logStart;
        }
        return dayStart(Math.floorDiv(second, DAY));
    }

    private double dayStart(long day)
    {
        if (day <= startDay)
        {
            int back = (int) (startDay - day);
            while (daysBack.size() <= back)
            {
                long earlier = startDay - daysBack.size();
                daysBack.add(daysBack.get(daysBack.size() - 1) - sigmaDay * gauss(1, earlier));
            }
            return daysBack.get(back);
        }
        int ahead = (int) (day - startDay - 1);
        while (daysAhead.size() <= ahead)
        {
            double value;
            if (daysAhead.isEmpty())
            {
                double rest = (double) ((startDay + 1) * DAY - startSecond) / DAY;
                value = logStart + sigmaDay * Math.sqrt(rest) * gauss(1, startDay);
            }
            else
            {
                value = daysAhead.get(daysAhead.size() - 1) + sigmaDay * gauss(1, startDay + daysAhead.size());
            }
            daysAhead.add(value);
        }
        return daysAhead.get(ahead);
    }

    /**
     * The grid of a stretch: its start, every whole minute inside it, its end.
     */
    private static int gridIndex(long start, long second)
    {
        long firstMinute = Math.floorDiv(start, MINUTE) * MINUTE;
        if (second == start)
        {
            return 0;
        }
        return (int) ((second - firstMinute) / MINUTE);
    }

    private static long gridTime(long start, long end, int index)
    {
        if (index == 0)
        {
            return start;
        }
        return Math.min(end, (Math.floorDiv(start, MINUTE) + index) * MINUTE);
    }

    private double[] segmentValues(long[] segment)
    {
        double[] values = segments.get(segment[0]);
        if (values != null)
        {
            return values;
        }
        long start = segment[0];
        long end = segment[1];
        int count = gridIndex(start, end) + 1;
        if (end % MINUTE != 0)
        {
            count++;
        }
        double[] walk = new double[count];
        long[] times = new long[count];
        times[0] = start;
        for (int i = 1; i < count; i++)
        {
            times[i] = gridTime(start, end, i);
            walk[i] = walk[i - 1] + sigmaSecond * Math.sqrt(times[i] - times[i - 1]) * gauss(2, times[i]);
        }
        double first = pinValue(start);
        double last = pinValue(end);
        double length = end - start;
        values = new double[count];
        for (int i = 0; i < count; i++)
        {
            double part = (times[i] - start) / length;
            values[i] = first + (last - first) * part + walk[i] - walk[count - 1] * part;
        }
        segments.put(start, values);
        return values;
    }

    /**
     * The one-second bridge between two neighbouring grid points; the last one made is kept,
     * since bars and ticks ask for the seconds of a minute one after another.
     */
    private double[] bridge(long from, long to, double first, double last)
    {
        if (from == bridgeFrom && lastBridge != null && lastBridge.length == to - from + 1)
        {
            return lastBridge;
        }
        int length = (int) (to - from);
        double[] walk = new double[length + 1];
        for (int i = 1; i <= length; i++)
        {
            walk[i] = walk[i - 1] + sigmaSecond * gauss(9, from + i);
        }
        double[] values = new double[length + 1];
        for (int i = 0; i <= length; i++)
        {
            double part = (double) i / length;
            values[i] = first + (last - first) * part + walk[i] - walk[length] * part;
        }
        bridgeFrom = from;
        lastBridge = values;
        return values;
    }

    // ------------------------------------------------------------------ hashing

    @Override
    double unit(int stream, long index)
    {
        return (mix(seed ^ (stream * 0xBF58476D1CE4E5B9L) ^ mix(index)) >>> 11) * 0x1.0p-53;
    }

    /**
     * A standard normal number, as the sum of four uniform ones.
     */
    private double gauss(int stream, long index)
    {
        long bits = mix(seed ^ (stream * 0x94D049BB133111EBL) ^ mix(index + 0x632BE59BD9B4E019L));
        double sum = 0;
        for (int i = 0; i < 4; i++)
        {
            sum += (bits & 0xFFFF) / 65536.0;
            bits >>>= 16;
        }
        return (sum - 2) * Math.sqrt(3);
    }

    private static long mix(long z)
    {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}

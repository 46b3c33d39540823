/*
 * Part of the stand-in market-data server (see MarketDataServer). The answers to the history
 * requests of group 15 (HistoryRequest, HistoryReader), read from the symbol's series, newest
 * record first:
 * - 1611 daily, 1612 weekly, 1613 monthly: 52-byte bars (date as yyyy * 1000 + day of the year,
 *   open, high, low, close and volume as 8-byte numbers, tick volume, open interest). Only whole
 *   weekdays before today; today's bar the client makes from the quote. The week or month under
 *   way is dated today, so the client adds today to it;
 * - 1616 intraday: the same bars, dated by the end of the bar in seconds since the client's 1940
 *   epoch, made from the trades of the series;
 * - 1614 ticks: 23-byte records of field id (105 trade, 106 bid, 107 ask), time, size, price and
 *   center.
 * The request holds 16 zero bytes, the end time (0 for now), the number of bars, a day count
 * (intraday), the bar size (minutes; ticks: the day count, or 250000 when the number of bars
 * counts ticks), flags, the field bits (1 trades, 2 or 8 bids, 4 or 16 asks) and the symbol.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;

final class History
{
    static final int DAILY = 1611;
    static final int WEEKLY = 1612;
    static final int MONTHLY = 1613;
    static final int TICKS = 1614;
    static final int INTRADAY = 1616;

    /** seconds from 1970 to the client's "1940" time (PCDate.ADJ_TIME_TO_1940) */
    static final long ADJ_TIME_TO_1940 = 946771200;

    private static final int ALL_BARS = 250000;
    private static final int MAX_DAYS = 7300;
    private static final int MAX_BARS = 20000;
    private static final int MAX_TICKS = 20000;
    private static final int SYMBOL_OFFSET = 38;

    private History()
    {
    }

    static Reply answer(int message, byte[] request, Instruments instruments, long now)
    {
        Instrument instrument = request.length > SYMBOL_OFFSET ? instruments.find(request, SYMBOL_OFFSET) : null;
        if (instrument == null)
        {
            return Reply.error(Quotes.NOT_FOUND);
        }
        ByteBuffer in = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
        long startTime = in.getInt(16) & 0xFFFFFFFFL;
        int numBars = in.getInt(20);
        int dayCount = in.getInt(24);
        int barSize = in.getInt(28);
        int fid = in.getShort(36) & 0xFFFF;
        long end = startTime == 0 ? now : Math.min(now, startTime - ADJ_TIME_TO_1940);
        Series series = instrument.series;
        switch (message)
        {
            case DAILY:
            case WEEKLY:
            case MONTHLY:
                return Reply.of(days(series, message, end, now, numBars));
            case INTRADAY:
                return Reply.of(intraday(series, end, numBars, dayCount, Math.max(1, barSize)));
            case TICKS:
                return Reply.of(ticks(series, end, barSize == ALL_BARS ? numBars : 0, barSize == ALL_BARS ? 0 : barSize, fid));
            default:
                return Reply.error(0x105);
        }
    }

    private static byte[] days(Series series, int message, long end, long now, int numBars)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long today = Math.floorDiv(now, Series.DAY);
        long day = Math.min(Math.floorDiv(end, Series.DAY), today - 1);
        int wanted = Math.max(1, Math.min(numBars, MAX_DAYS));
        Series.DayTotals period = null;
        long periodKey = Long.MIN_VALUE;
        long periodDate = 0;
        int written = 0;
        for (int n = 0; n < MAX_DAYS && written < wanted; n++, day--)
        {
            LocalDate date = LocalDate.ofEpochDay(day);
            if (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY)
            {
                continue;
            }
            Series.DayTotals bar = series.day(day);
            if (message == DAILY)
            {
                bar(out, dateNumber(date), bar);
                written++;
                continue;
            }
            long key = periodKey(message, date);
            if (key != periodKey)
            {
                if (period != null)
                {
                    bar(out, dateNumber(LocalDate.ofEpochDay(periodDate)), period);
                    written++;
                }
                periodKey = key;
                period = new Series.DayTotals();
                period.open = bar.open;
                period.high = bar.high;
                period.low = bar.low;
                period.last = bar.last;
                // the period under way is dated today, so the client adds today to it
                periodDate = key == periodKey(message, LocalDate.ofEpochDay(today)) ? today : day;
            }
            // walking back: this day is earlier than the ones already in the period
            period.open = bar.open;
            period.high = Math.max(period.high, bar.high);
            period.low = Math.min(period.low, bar.low);
            period.volume += bar.volume;
        }
        if (period != null && written < wanted)
        {
            bar(out, dateNumber(LocalDate.ofEpochDay(periodDate)), period);
        }
        return out.toByteArray();
    }

    private static long periodKey(int message, LocalDate date)
    {
        if (message == WEEKLY)
        {
            return date.get(IsoFields.WEEK_BASED_YEAR) * 100L + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        }
        return date.getYear() * 100L + date.getMonthValue();
    }

    private static int dateNumber(LocalDate date)
    {
        return date.getYear() * 1000 + date.getDayOfYear();
    }

    private static byte[] intraday(Series series, long end, int numBars, int dayCount, int barMinutes)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long length = barMinutes * 60L;
        long barEnd = Math.floorDiv(end + length - 1, length) * length;
        long first = dayCount > 0 ? (Math.floorDiv(end, Series.DAY) - dayCount + 1) * Series.DAY : Long.MIN_VALUE;
        int wanted = dayCount > 0 ? MAX_BARS : Math.max(1, Math.min(numBars, MAX_BARS));
        int written = 0;
        for (int n = 0; n < MAX_BARS && written < wanted && barEnd - length >= first; n++, barEnd -= length)
        {
            Series.DayTotals bar = series.bar(barEnd - length + 1, Math.min(barEnd, end));
            if (bar.trades > 0)
            {
                bar(out, (int) (barEnd + ADJ_TIME_TO_1940), bar);
                written++;
            }
        }
        return out.toByteArray();
    }

    private static void bar(ByteArrayOutputStream out, int date, Series.DayTotals bar)
    {
        ByteBuffer record = TickBuilder.le(52);
        record.putInt(date).putLong(bar.open).putLong(bar.high).putLong(bar.low).putLong(bar.last).putLong(bar.volume);
        record.putInt(bar.trades).putInt(0);
        out.writeBytes(record.array());
    }

    private static byte[] ticks(Series series, long end, int count, int days, int fid)
    {
        boolean trades = fid == 0 || (fid & 1) != 0;
        boolean bids = (fid & (2 | 8)) != 0;
        boolean asks = (fid & (4 | 16)) != 0;
        long first = days > 0 ? (Math.floorDiv(end, Series.DAY) - days + 1) * Series.DAY : Math.floorDiv(end, Series.DAY) * Series.DAY;
        int wanted = count > 0 ? Math.min(count, MAX_TICKS) : MAX_TICKS;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int written = 0;
        long[] later = series.quote(end);
        long[] laterSizes = series.quoteSizes(end);
        for (long second = end; written < wanted && (count > 0 || second >= first) && second > end - Series.DAY * Math.max(1, days); second--)
        {
            long[] quote = series.quote(second - 1);
            long[] sizes = series.quoteSizes(second - 1);
            long[] trade = trades ? series.trade(second) : null;
            if (trade != null)
            {
                tick(out, 105, second, trade[1], trade[0]);
                written++;
            }
            // a quote record where the quote of this second differs from the one before it
            if (asks && (later[1] != quote[1] || laterSizes[1] != sizes[1]))
            {
                tick(out, 107, second, laterSizes[1], later[1]);
                written++;
            }
            if (bids && (later[0] != quote[0] || laterSizes[0] != sizes[0]))
            {
                tick(out, 106, second, laterSizes[0], later[0]);
                written++;
            }
            later = quote;
            laterSizes = sizes;
        }
        return out.toByteArray();
    }

    private static void tick(ByteArrayOutputStream out, int fid, long second, long size, long price)
    {
        ByteBuffer record = TickBuilder.le(23);
        record.putShort((short) fid).putInt((int) (second + ADJ_TIME_TO_1940)).putLong(size).putLong(price).put((byte) Instrument.CENTER);
        out.writeBytes(record.array());
    }
}

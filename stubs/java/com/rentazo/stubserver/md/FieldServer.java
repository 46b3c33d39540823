/*
 * Part of the stand-in market-data server (see MarketDataServer). It stands in for the field
 * server (service 20, FieldServerSubscriber and FieldServerReader): the fields Pretrade Analytics
 * needs, each computed from the symbol's own price series at the time asked.
 * - 20/2100 subscribe one field (the short 1, the field id, the symbol record): the answer is a
 *   user field tick (24) of the symbol and the field's value, empty for a field not served;
 * - 20/2110 the categories: a count, then per category its id and name;
 * - 20/2111 the fields: a count, then per field its 2-byte id, wire type (4 double, 28 text,
 *   30 int64), category id, name and description;
 * - 20/2115 subscribe fields (2-byte count, 2-byte ids, the symbol record): the answer holds the
 *   values (2-byte id, size, type, data), as many as the reply ticks' field count says;
 *   20/2116 unsubscribe: an empty answer.
 * The values: PVolume (12010) the previous day's volume; VolAvg60 (12040) the average volume of
 * the last 60 days; MI_Volume (12041) that of the last 21 days; MI_Volatility (12067) the
 * annualised standard deviation of the daily returns of the last 60 days, in percent; the volume
 * profile (14201) the average volume of each 15-minute interval of the New York session
 * (09:30-16:00) over the last 21 days, separated by "|"; and the market impact model the ticket
 * prices with, impact = A1 (size/MI_Volume)^A2 (MI_Volatility/100)^A3, of which B1 depends on the
 * pace: over the last 21 days, A2 is the slope of the log of the average price range of windows
 * of 15 minutes to a day against the log of their share of the day's volume, A3 that against the
 * log of the windows' volatility (the deviation of their returns), A1 the range (basis points) of a whole day's volume at the
 * symbol's volatility, and B1 the part of the day's range that its close gave back.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FieldServer
{
    private static final int USER_FIELD_TICK = 24;
    private static final int CATEGORY = 1;
    private static final int DOUBLE = 4;
    private static final int TEXT = 28;
    private static final int INT64 = 30;
    private static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    private static final int PROFILE_DAYS = 21;
    private static final int AVERAGE_DAYS = 60;
    private static final int[] WINDOWS = { 15, 60, 240, 1440 };

    /** id, wire type and name of the fields served */
    private static final Map<Integer, Object[]> FIELDS = new LinkedHashMap<>();

    static
    {
        FIELDS.put(19000, new Object[] { DOUBLE, "A1", "Market impact coefficient" });
        FIELDS.put(19001, new Object[] { DOUBLE, "A2", "Market impact size exponent" });
        FIELDS.put(19002, new Object[] { DOUBLE, "A3", "Market impact volatility exponent" });
        FIELDS.put(19003, new Object[] { DOUBLE, "B1", "Market impact share depending on the pace" });
        FIELDS.put(12010, new Object[] { INT64, "PVolume", "Previous day's volume" });
        FIELDS.put(12040, new Object[] { INT64, "VolAvg60", "Average volume of 60 days" });
        FIELDS.put(12041, new Object[] { INT64, "MI_Volume", "Average volume of 21 days" });
        FIELDS.put(12067, new Object[] { DOUBLE, "MI_Volatility", "Volatility of 60 days, percent a year" });
        FIELDS.put(14201, new Object[] { TEXT, "VolProfile", "Average volume of each 15 minutes of 21 days" });
    }

    private final Instruments instruments;
    /** the values by symbol and day, as they change only with the day */
    private final Map<String, Map<Integer, Object>> values = new ConcurrentHashMap<>();

    private FieldServer(Instruments instruments)
    {
        this.instruments = instruments;
    }

    static void register(MarketDataServer server, Instruments instruments)
    {
        FieldServer fields = new FieldServer(instruments);
        server.register(20, 2110, (session, request) -> session.reply(request, fields.categories()));
        server.register(20, 2111, (session, request) -> session.reply(request, fields.fields()));
        server.register(20, 2100, fields::subscribeOne);
        server.register(20, 2115, fields::subscribe);
        server.register(20, 2116, (session, request) -> session.reply(request, new byte[0]));
    }

    private byte[] categories()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(le(4).putInt(1).array());
        out.writeBytes(le(4).putInt(CATEGORY).array());
        out.writeBytes(TickBuilder.cstr("Pretrade"));
        return out.toByteArray();
    }

    private byte[] fields()
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(le(4).putInt(FIELDS.size()).array());
        for (Map.Entry<Integer, Object[]> field : FIELDS.entrySet())
        {
            Object[] about = field.getValue();
            out.writeBytes(le(7).putShort((short) (int) field.getKey()).put((byte) (int) (Integer) about[0]).putInt(CATEGORY).array());
            out.writeBytes(TickBuilder.cstr((String) about[1]));
            out.writeBytes(TickBuilder.cstr((String) about[2]));
        }
        return out.toByteArray();
    }

    private void subscribeOne(Session session, Request request) throws IOException
    {
        byte[] data = request.getData();
        Instrument instrument = data.length > 4 ? instruments.find(data, 4) : null;
        if (instrument == null)
        {
            session.reply(request, Quotes.NOT_FOUND, new byte[0]);
            return;
        }
        int fid = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(2) & 0xffff;
        Object value = values(instrument).get(fid);
        if (value == null)
        {
            session.reply(request, new byte[0]);
            return;
        }
        byte[] field = field(fid, value);
        byte[] valueData = new byte[field.length - 4];
        System.arraycopy(field, 4, valueData, 0, valueData.length);
        session.reply(request, new TickBuilder().symbol(instrument).field(fid, field[3], valueData).build(USER_FIELD_TICK,
            System.currentTimeMillis() / 1000));
    }

    private Map<Integer, Object> values(Instrument instrument)
    {
        long day = Math.floorDiv(System.currentTimeMillis() / 1000, Series.DAY);
        return values.computeIfAbsent(instrument.symbol + ":" + instrument.exchange + ":" + day, key -> compute(instrument.series, day));
    }

    private void subscribe(Session session, Request request) throws IOException
    {
        byte[] data = request.getData();
        int count = data.length >= 2 ? ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(0) : 0;
        Instrument instrument = count > 0 && data.length > 2 + 2 * count ? instruments.find(data, 2 + 2 * count) : null;
        if (instrument == null)
        {
            session.reply(request, Quotes.NOT_FOUND, new byte[0]);
            return;
        }
        Map<Integer, Object> known = values(instrument);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int fields = 0;
        for (int i = 0; i < count; i++)
        {
            int fid = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort(2 + 2 * i) & 0xffff;
            Object value = known.get(fid);
            if (value != null)
            {
                out.writeBytes(field(fid, value));
                fields++;
            }
        }
        reply(request, out.toByteArray(), fields);
    }

    /**
     * Session.reply with the number of fields in the ticks' header, where the client reads it.
     */
    private static void reply(Request request, byte[] body, int fields) throws IOException
    {
        List<byte[]> ticks = new ArrayList<>();
        int offset = 0;
        do
        {
            int chunk = Math.min(Session.MAX_REPLY_CHUNK, body.length - offset);
            boolean last = offset + chunk >= body.length;
            ByteBuffer data = le(28 + chunk);
            data.putInt(0).putShort((short) request.getGroup()).putShort((short) 0).putInt(request.getRequestID());
            data.putInt(0).putShort((short) 0).putInt(0).putInt(0).put((byte) (last ? 1 : 0)).put((byte) chunk);
            data.put(body, offset, chunk);
            ticks.add(Session.tick(Session.REPLY_TICK, fields, data.array()));
            offset += chunk;
        }
        while (offset < body.length);
        request.getConnection().sendTicks(ticks);
    }

    private static byte[] field(int fid, Object value)
    {
        byte[] data;
        int type;
        if (value instanceof Long)
        {
            data = le(8).putLong((Long) value).array();
            type = INT64;
        }
        else if (value instanceof Double)
        {
            data = le(8).putDouble((Double) value).array();
            type = DOUBLE;
        }
        else
        {
            data = TickBuilder.cstr((String) value);
            type = TEXT;
        }
        return le(4 + data.length).putShort((short) fid).put((byte) data.length).put((byte) type).put(data).array();
    }

    /**
     * Every field's value on the day, from the days before it.
     */
    private static Map<Integer, Object> compute(Series series, long today)
    {
        Map<Integer, Object> out = new ConcurrentHashMap<>();
        out.put(12010, series.dayVolume(today - 1));
        out.put(12040, averageVolume(series, today, AVERAGE_DAYS));
        out.put(12041, averageVolume(series, today, PROFILE_DAYS));
        double[] closes = new double[AVERAGE_DAYS + 1];
        for (int i = 0; i <= AVERAGE_DAYS; i++)
        {
            closes[i] = series.price((today - AVERAGE_DAYS + i) * Series.DAY);
        }
        double[] returns = new double[AVERAGE_DAYS];
        for (int i = 0; i < AVERAGE_DAYS; i++)
        {
            returns[i] = Math.log(closes[i + 1] / closes[i]);
        }
        double volatility = deviation(returns) * Math.sqrt(252) * 100;
        out.put(12067, volatility);
        out.put(14201, profile(series, today));

        // the minute prices of the last days, their windows' ranges and each day's volatility
        double[] windowRange = new double[WINDOWS.length];
        double[][] windowReturns = new double[WINDOWS.length][2];
        int[] windowCount = new int[WINDOWS.length];
        double givenBack = 0;
        for (int d = 0; d < PROFILE_DAYS; d++)
        {
            long start = (today - PROFILE_DAYS + d) * Series.DAY;
            double[] minutes = new double[1441];
            for (int m = 0; m <= 1440; m++)
            {
                minutes[m] = series.price(start + 60L * m);
            }
            for (int w = 0; w < WINDOWS.length; w++)
            {
                double sum = 0;
                int n = 0;
                for (int from = 0; from + WINDOWS[w] <= 1440; from += WINDOWS[w], n++)
                {
                    sum += range(minutes, from, from + WINDOWS[w]);
                    double change = Math.log(minutes[from + WINDOWS[w]] / minutes[from]);
                    windowReturns[w][0] += change;
                    windowReturns[w][1] += change * change;
                    windowCount[w]++;
                }
                windowRange[w] += sum / n / PROFILE_DAYS;
            }
            double high = max(minutes, 0, 1440);
            double low = min(minutes, 0, 1440);
            givenBack += high > low ? 1 - Math.abs(minutes[1440] - minutes[0]) / (high - low) : 0;
        }
        double[] shares = new double[WINDOWS.length];
        double[] logRanges = new double[WINDOWS.length];
        double[] logVolatility = new double[WINDOWS.length];
        for (int w = 0; w < WINDOWS.length; w++)
        {
            shares[w] = Math.log(WINDOWS[w] / 1440.0);
            logRanges[w] = Math.log(windowRange[w]);
            double mean = windowReturns[w][0] / windowCount[w];
            logVolatility[w] = 0.5 * Math.log(windowReturns[w][1] / windowCount[w] - mean * mean);
        }
        double a3 = slope(logVolatility, logRanges);
        out.put(19000, windowRange[WINDOWS.length - 1] * 10000 / Math.pow(volatility / 100, a3));
        out.put(19001, slope(shares, logRanges));
        out.put(19002, a3);
        out.put(19003, givenBack / PROFILE_DAYS);
        return out;
    }

    private static long averageVolume(Series series, long today, int days)
    {
        long sum = 0;
        for (long day = today - days; day < today; day++)
        {
            sum += series.dayVolume(day);
        }
        return sum / days;
    }

    /**
     * The average volume of each 15 minutes of the New York session over the last days.
     */
    private static String profile(Series series, long today)
    {
        long[] sums = new long[26];
        for (long day = today - PROFILE_DAYS; day < today; day++)
        {
            long open = LocalDate.ofEpochDay(day).atTime(LocalTime.of(9, 30)).atZone(NEW_YORK).toEpochSecond();
            for (int i = 0; i < sums.length; i++)
            {
                sums[i] += series.bar(open + 900L * i, open + 900L * (i + 1) - 1).volume;
            }
        }
        StringBuilder out = new StringBuilder();
        for (long sum : sums)
        {
            out.append(out.length() > 0 ? "|" : "").append(sum / PROFILE_DAYS);
        }
        return out.toString();
    }

    /** the high less the low of the minutes, over the first */
    private static double range(double[] minutes, int from, int to)
    {
        return (max(minutes, from, to) - min(minutes, from, to)) / minutes[from];
    }

    private static double max(double[] values, int from, int to)
    {
        double max = values[from];
        for (int i = from; i <= to; i++)
        {
            max = Math.max(max, values[i]);
        }
        return max;
    }

    private static double min(double[] values, int from, int to)
    {
        double min = values[from];
        for (int i = from; i <= to; i++)
        {
            min = Math.min(min, values[i]);
        }
        return min;
    }

    private static double deviation(double[] values)
    {
        double mean = 0;
        for (double value : values)
        {
            mean += value / values.length;
        }
        double sum = 0;
        for (double value : values)
        {
            sum += (value - mean) * (value - mean);
        }
        return Math.sqrt(sum / (values.length - 1));
    }

    /** the least-squares slope of y against x */
    private static double slope(double[] x, double[] y)
    {
        double mx = 0;
        double my = 0;
        for (int i = 0; i < x.length; i++)
        {
            mx += x[i] / x.length;
            my += y[i] / y.length;
        }
        double xy = 0;
        double xx = 0;
        for (int i = 0; i < x.length; i++)
        {
            xy += (x[i] - mx) * (y[i] - my);
            xx += (x[i] - mx) * (x[i] - mx);
        }
        return xx == 0 ? 0 : xy / xx;
    }

    private static ByteBuffer le(int size)
    {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}

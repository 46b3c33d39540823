/*
 * Part of the stand-in market-data server (see MarketDataServer). What the resolve and quote
 * requests are answered with, read from each symbol's series at the time asked:
 * - resolve with name (37/2242): field records 947, then one 948 record per field (symbol record,
 *   company name, currency, and the alternate ids "T", the symbol, and "BLT", the symbol and its
 *   market sector), then 949 (NSubConnection.processExtendedSymbolWithName);
 * - the exchanges of a symbol (37/2235): 947, a 948 symbol record per exchange listing it, 949;
 * - option resolve (25/2225, 37/2209): one quote tick holding the symbol and its name
 *   (processExtendedSymbol);
 * - subscribe and refresh (11/1284, 11/1227, 14/1521): one quote tick with the whole quote: bid
 *   and ask with their sizes (fields 32 and 33), last trade, volume, previous close, open, high,
 *   low, the day's dollar flow and the volume it comes from (190 and 191, whose quotient the client
 *   shows as VWAP), a spread's legs (1803), a future's root (the issuer 1589, by which the
 *   client asks for its contract chain) and next contract (1588), an option's contract size
 *   (1795) and alternate ids "T" and "BLT" (158), and the name; a multi-leg future's prices go in
 *   their 8-byte fields (TickBuilder);
 * - the live feed: for each second a quote tick when the quote changed or a trade happened, a
 *   trade with the day's totals after it.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Quotes
{
    /** NERR symbol not found, which the client only logs */
    static final int NOT_FOUND = 0x1100;

    private Quotes()
    {
    }

    /**
     * The answer to 37/2242.
     */
    static byte[] resolveWithName(Instrument instrument)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, 947, new byte[0]);
        record(out, 948, field(19, TickBuilder.SYMBOL_TYPE, instrument.symbolBytes()));
        record(out, 948, field(136, TickBuilder.TEXT_TYPE, TickBuilder.cstr(instrument.company)));
        record(out, 948, field(258, TickBuilder.TEXT_TYPE, TickBuilder.cstr(instrument.currency)));
        record(out, 948, field(158, TickBuilder.TEXT_TYPE, alternateId("T", instrument.symbol)));
        record(out, 948, field(158, TickBuilder.TEXT_TYPE, alternateId("BLT", instrument.symbol + " " + (instrument.type == Instrument.FUTURE
            ? "Comdty" : instrument.exchange == Instrument.CURRENCY_EXCHANGE ? "Curncy" : "Equity"))));
        record(out, 949, new byte[0]);
        return out.toByteArray();
    }

    /**
     * The answer to 37/2235: field records 947, one 948 symbol record per listing, then 949.
     */
    static byte[] listings(List<Instrument> listings)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, 947, new byte[0]);
        for (Instrument instrument : listings)
        {
            record(out, 948, field(19, TickBuilder.SYMBOL_TYPE, instrument.symbolBytes()));
        }
        record(out, 949, new byte[0]);
        return out.toByteArray();
    }

    /**
     * The answer to 25/2225 and 37/2209.
     */
    static byte[] resolveAsTick(Instrument instrument, long second)
    {
        return new TickBuilder().symbol(instrument).text(136, instrument.company).build(TickBuilder.QUOTE_TICK, second);
    }

    /**
     * The whole quote at the second.
     */
    static byte[] snapshot(Instrument instrument, long second)
    {
        Series series = instrument.series;
        long[] quote = series.quote(second);
        long[] sizes = series.quoteSizes(second);
        Series.DayTotals day = series.dayTotals(second);
        long prevClose = prevClose(instrument, second);
        TickBuilder tick = new TickBuilder().symbol(instrument);
        tick.priceAndSize(32, quote[0], sizes[0], Instrument.CENTER).priceAndSize(33, quote[1], sizes[1], Instrument.CENTER);
        tick.price(121, prevClose);
        if (day.trades > 0)
        {
            // the price alone, and its size apart (156): the packet counts as new, and a trade
            // with its size would be taken for a new trade
            tick.price(116, day.last, Instrument.CENTER).number(156, lastTradeSize(series, second));
            tick.number(118, day.volume).price(111, day.open).price(104, day.high).price(108, day.low);
            tick.number64(190, day.dollarFlow).number(191, day.volume);
        }
        else
        {
            tick.price(116, prevClose, Instrument.CENTER).number(118, 0);
        }
        for (int i = 0; i < instrument.legs.size(); i++)
        {
            // the side (1 sold) and the leg's symbol, by which an order for the spread names its legs
            byte[] symbol = TickBuilder.cstr(instrument.legs.get(i).symbol);
            byte[] data = new byte[1 + symbol.length];
            data[0] = (byte) (instrument.ratios.get(i) > 0 ? 0 : 1);
            System.arraycopy(symbol, 0, data, 1, symbol.length);
            tick.field(1803, TickBuilder.TEXT_TYPE, data);
        }
        String root = FutureContracts.root(instrument);
        if (root != null)
        {
            tick.text(1589, root);
        }
        if (instrument.nextContract != null)
        {
            tick.text(1588, instrument.nextContract.symbol);
        }
        if (instrument.isOption())
        {
            // the shares a contract stands for, as the option chain tells (908), which an order
            // for the option carries as its contract size
            tick.number(1795, 100);
            // its alternate ids, named as a resolve with name names them (an option's resolve, a
            // tick, has none), which an order for the option carries
            tick.field(158, TickBuilder.TEXT_TYPE, alternateId("T", instrument.symbol));
            tick.field(158, TickBuilder.TEXT_TYPE, alternateId("BLT", instrument.symbol + " Equity"));
        }
        tick.text(136, instrument.company);
        return tick.build(TickBuilder.QUOTE_TICK, second);
    }

    /**
     * The live ticks of the seconds after one second up to and with another: the quote where it
     * changed, and each trade with the day's volume, high and low after it.
     */
    static List<byte[]> between(Instrument instrument, long after, long upTo)
    {
        List<byte[]> ticks = new ArrayList<>();
        Series series = instrument.series;
        long[] before = series.quote(after);
        long[] beforeSizes = series.quoteSizes(after);
        for (long second = after + 1; second <= upTo; second++)
        {
            long[] quote = series.quote(second);
            long[] sizes = series.quoteSizes(second);
            long[] trade = series.trade(second);
            TickBuilder tick = new TickBuilder().symbol(instrument);
            if (quote[0] != before[0] || quote[1] != before[1] || sizes[0] != beforeSizes[0] || sizes[1] != beforeSizes[1])
            {
                tick.priceAndSize(32, quote[0], sizes[0], Instrument.CENTER).priceAndSize(33, quote[1], sizes[1], Instrument.CENTER);
            }
            if (trade != null)
            {
                Series.DayTotals day = series.dayTotals(second);
                tick.priceAndSize(116, trade[0], trade[1], Instrument.CENTER);
                tick.number(118, day.volume).price(104, day.high).price(108, day.low);
                tick.number64(190, day.dollarFlow).number(191, day.volume);
                if (day.trades == 1)
                {
                    tick.price(111, day.open).price(121, prevClose(instrument, second));
                }
            }
            if (tick.count() > 1)
            {
                ticks.add(tick.build(TickBuilder.QUOTE_TICK, second));
            }
            before = quote;
            beforeSizes = sizes;
        }
        return ticks;
    }

    /**
     * The price at the start of the second's day, which closed the day before.
     */
    static long prevClose(Instrument instrument, long second)
    {
        long dayStart = Math.floorDiv(second, Series.DAY) * Series.DAY;
        return Math.round(instrument.series.price(dayStart) * instrument.series.multiplier());
    }

    private static long lastTradeSize(Series series, long second)
    {
        long dayStart = Math.floorDiv(second, Series.DAY) * Series.DAY;
        for (long s = second; s >= dayStart; s--)
        {
            long[] trade = series.trade(s);
            if (trade != null)
            {
                return trade[1];
            }
        }
        return 0;
    }

    /**
     * An alternate id (158): its kind padded to five bytes, then the id.
     */
    private static byte[] alternateId(String kind, String id)
    {
        byte[] out = new byte[5 + id.length() + 1];
        System.arraycopy(kind.getBytes(StandardCharsets.US_ASCII), 0, out, 0, kind.length());
        System.arraycopy(id.getBytes(StandardCharsets.US_ASCII), 0, out, 5, id.length());
        return out;
    }

    /**
     * A field as the resolve records hold it: 2-byte id, size byte, type byte, data.
     */
    static byte[] field(int fid, int type, byte[] data)
    {
        byte[] out = new byte[4 + data.length];
        out[0] = (byte) fid;
        out[1] = (byte) (fid >> 8);
        out[2] = (byte) data.length;
        out[3] = (byte) type;
        System.arraycopy(data, 0, out, 4, data.length);
        return out;
    }

    /**
     * A record of 4-byte id, 4-byte size and data.
     */
    static void record(ByteArrayOutputStream out, int id, byte[] data)
    {
        out.writeBytes(TickBuilder.le(8).putInt(id).putInt(data.length).array());
        out.writeBytes(data);
    }
}

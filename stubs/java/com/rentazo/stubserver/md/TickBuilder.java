/*
 * Part of the stand-in market-data server (see MarketDataServer). Writes one tick as the client's
 * readers take it (NSubConnection.processTick, QuoteReader, SymbolDataReader): a 10-byte header
 * (tick type, size, two unused bytes, time in Unix seconds, feed, field count) and fields of a
 * 2-byte id, a size byte, a type byte and the data. All numbers are little-endian. A symbol's
 * fields that do not fit in one tick (a long-named strategy's quote) go on in the next tick of
 * the symbol, which the client reads one after another.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TickBuilder
{
    static final int QUOTE_TICK = 1;

    // the field types the readers look at; the others only need a size
    static final int SYMBOL_TYPE = 5;
    static final int NUMBER_TYPE = 1;
    static final int TEXT_TYPE = 13;

    private static final int MAX_TICK_DATA = 255;

    /** the 8-byte fields of the prices (bid, ask and trade with their sizes, previous close, open,
     * high, low), which the client reads as signed for every symbol type */
    private static final Map<Integer, Integer> WIDE = Map.of(32, 1536, 33, 1537, 116, 1548, 121, 1559, 111, 1552, 104, 1547, 108, 1551);

    private final ByteArrayOutputStream fields = new ByteArrayOutputStream();
    private int count;
    /** the fields and the field counts of the full ticks before this one */
    private final List<byte[]> fullTicks = new ArrayList<>();
    private final List<Integer> fullCounts = new ArrayList<>();
    /** the symbol field, with which each tick of the symbol starts */
    private byte[] symbol;
    /** whether the prices go in the 8-byte fields: a multi-leg future's or future option's, which
     * may be below 0 and which the client reads as unsigned in 4 bytes */
    private boolean wide;

    TickBuilder field(int fid, int type, byte[] data)
    {
        if (symbol != null && fields.size() + 4 + data.length > MAX_TICK_DATA)
        {
            fullTicks.add(fields.toByteArray());
            fullCounts.add(count);
            fields.reset();
            fields.writeBytes(symbol);
            count = 1;
        }
        fields.write(fid & 0xFF);
        fields.write((fid >> 8) & 0xFF);
        fields.write(data.length);
        fields.write(type);
        fields.write(data, 0, data.length);
        count++;
        return this;
    }

    /**
     * The symbol field, which a quote tick carries first.
     */
    TickBuilder symbol(Instrument instrument)
    {
        wide = instrument.type == Instrument.MULTI_LEG || instrument.type == Instrument.FUTURE_OPTION_SPREAD;
        field(19, SYMBOL_TYPE, instrument.symbolBytes());
        symbol = fields.toByteArray();
        return this;
    }

    /**
     * A price with the center byte (trade 116 without size).
     */
    TickBuilder price(int fid, long raw, int center)
    {
        if (wide)
        {
            // the last trade's price alone (1544)
            return field(1544, NUMBER_TYPE, le(8).putLong(raw).array());
        }
        return field(fid, NUMBER_TYPE, le(5).putInt((int) raw).put((byte) center).array());
    }

    /**
     * A price and a size with the center byte (trade 116, bid 32, ask 33).
     */
    TickBuilder priceAndSize(int fid, long raw, long size, int center)
    {
        if (wide)
        {
            return field(WIDE.get(fid), NUMBER_TYPE, le(17).putLong(raw).putLong(size).put((byte) center).array());
        }
        return field(fid, NUMBER_TYPE, le(9).putInt((int) raw).putInt((int) size).put((byte) center).array());
    }

    /**
     * A price without center (previous close 121, open 111, high 104, low 108).
     */
    TickBuilder price(int fid, long raw)
    {
        return wide ? field(WIDE.get(fid), NUMBER_TYPE, le(8).putLong(raw).array()) : number(fid, raw);
    }

    /**
     * A plain 4-byte value (volume 118).
     */
    TickBuilder number(int fid, long value)
    {
        return field(fid, NUMBER_TYPE, le(4).putInt((int) value).array());
    }

    /**
     * An 8-byte value (the day's dollar flow 190, in raw price units times shares).
     */
    TickBuilder number64(int fid, long value)
    {
        return field(fid, NUMBER_TYPE, le(8).putLong(value).array());
    }

    TickBuilder text(int fid, String value)
    {
        return field(fid, TEXT_TYPE, cstr(value));
    }

    int count()
    {
        return count;
    }

    /**
     * @return the bytes of the fields written so far
     */
    int size()
    {
        return fields.size();
    }

    byte[] build(int tickType, long time)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < fullTicks.size(); i++)
        {
            out.writeBytes(build(tickType, time, fullTicks.get(i), fullCounts.get(i)));
        }
        out.writeBytes(build(tickType, time, fields.toByteArray(), count));
        return out.toByteArray();
    }

    private static byte[] build(int tickType, long time, byte[] data, int count)
    {
        if (data.length > MAX_TICK_DATA)
        {
            throw new IllegalStateException("tick of " + data.length + " bytes");
        }
        ByteBuffer tick = le(10 + data.length);
        tick.put((byte) tickType).put((byte) data.length).putShort((short) 0).putInt((int) time).put((byte) 0).put((byte) count);
        return tick.put(data).array();
    }

    static ByteBuffer le(int size)
    {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] cstr(String value)
    {
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[text.length + 1];
        System.arraycopy(text, 0, out, 0, text.length);
        return out;
    }
}

/*
 * Part of the stand-in market-data server (see MarketDataServer). The depth of book of a symbol
 * (MMRequester, MMReader): five levels a side around the quote of its series, each held by one
 * participant, the best level at the quote itself.
 * - refresh, the answer to 24/2233: the symbol record, then 46-byte entries (id in 9 bytes,
 *   contributor mask, entry number, sell flag, price, size, orders, time); to 106/2277 ("at
 *   best"): 42-byte entries (id, entry number, sell flag, price, size, time, position);
 * - updates, ticks of type 25 (52 at best): a field with the symbol record, then one field per
 *   changed entry (282, at best 337) holding the entry.
 * An entry keeps its number, so an update replaces it.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Depth
{
    static final int LEVELS = 5;

    private static final String[] PARTICIPANTS = { "NSDQ", "ARCA", "BATS", "NYSE", "IEXG", "CHIX", "PHLX", "BOSX" };
    private static final int ENTRY_STEP = 54;
    private static final int FULL_ENTRY = 46;
    private static final int AT_BEST_ENTRY = 42;

    private Depth()
    {
    }

    /**
     * The book at the second: LEVELS bids, best first, then LEVELS asks; each price, size.
     */
    static long[][] book(Series series, long second)
    {
        long[] quote = series.quote(second);
        long[] sizes = series.quoteSizes(second);
        long step = Math.max(1, (quote[1] - quote[0] + 2) / 3);
        long lot = series.lot(Math.floorDiv(second, Series.DAY));
        long[][] book = new long[2 * LEVELS][];
        for (int level = 0; level < LEVELS; level++)
        {
            long bidSize = level == 0 ? sizes[0] : lot * (1 + (long) (30 * series.unit(20 + level, Math.floorDiv(second, 2))));
            long askSize = level == 0 ? sizes[1] : lot * (1 + (long) (30 * series.unit(40 + level, Math.floorDiv(second, 2))));
            // prices stay above nought, but for a spread's, which may be below
            book[level] = new long[] { quote[0] > 0 ? Math.max(1, quote[0] - level * step) : quote[0] - level * step, bidSize };
            book[LEVELS + level] = new long[] { quote[1] + level * step, askSize };
        }
        return book;
    }

    static byte[] refresh(Instrument instrument, boolean atBest, int mask, long second)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(instrument.symbolBytes());
        long[][] book = book(instrument.series, second);
        for (int entry = 0; entry < book.length; entry++)
        {
            out.writeBytes(entry(entry, book[entry], atBest, mask, second));
        }
        return out.toByteArray();
    }

    /**
     * The update ticks for the entries that changed between two seconds.
     */
    static List<byte[]> updates(Instrument instrument, boolean atBest, int mask, long before, long now)
    {
        long[][] old = book(instrument.series, before);
        long[][] book = book(instrument.series, now);
        List<byte[]> ticks = new ArrayList<>();
        TickBuilder tick = null;
        for (int entry = 0; entry < book.length; entry++)
        {
            if (old[entry][0] == book[entry][0] && old[entry][1] == book[entry][1])
            {
                continue;
            }
            if (tick == null || !fitsAnother(tick))
            {
                if (tick != null)
                {
                    ticks.add(tick.build(atBest ? 52 : 25, now));
                }
                tick = new TickBuilder().field(19, TickBuilder.SYMBOL_TYPE, instrument.symbolBytes());
            }
            tick.field(atBest ? 337 : 282, TickBuilder.NUMBER_TYPE, entry(entry, book[entry], atBest, mask, now));
        }
        if (tick != null)
        {
            ticks.add(tick.build(atBest ? 52 : 25, now));
        }
        return ticks;
    }

    private static boolean fitsAnother(TickBuilder tick)
    {
        return tick.size() + ENTRY_STEP <= 255;
    }

    private static byte[] entry(int entry, long[] level, boolean atBest, int mask, long second)
    {
        boolean sell = entry >= LEVELS;
        int depth = entry % LEVELS;
        byte[] id = new byte[9];
        byte[] name = PARTICIPANTS[(depth + (sell ? 3 : 0)) % PARTICIPANTS.length].getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, id, 0, name.length);
        long number = (sell ? 100 : 0) + depth + 1;
        ByteBuffer out = TickBuilder.le(atBest ? AT_BEST_ENTRY : FULL_ENTRY);
        out.put(id);
        if (!atBest)
        {
            out.putInt(mask);
        }
        out.putLong(number).put((byte) (sell ? 1 : 0)).putLong(level[0]).putLong(level[1]);
        if (atBest)
        {
            out.putInt((int) second).putInt(depth);
        }
        else
        {
            out.putInt(1 + depth).putInt((int) second);
        }
        return out.array();
    }
}

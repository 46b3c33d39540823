/*
 * Part of the stand-in market-data server (see MarketDataServer). Option chains, built from the
 * options of the symbols file (OCPortfolio, OCReader):
 * - 25/2633 (and 11/2223) chain of an underlying, asked for by its symbol record: per option a
 *   record 906 that starts it, its symbol record (902), option type (903, 0 standard), strike in
 *   its price base (904), expiry in Unix seconds (905), contract size (908), premium multiplier
 *   (910) and exercise type (914, 1 American); a record 901 ends the chain. Each record is a
 *   4-byte id, a 4-byte size and the data;
 * - 25/2603 the underlying of one option, asked for by the option's symbol record: expiry, strike
 *   in the underlying's price base, the underlying's symbol record.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class OptionChains
{
    static final int CHAIN = 2633;
    static final int CHAIN_WITH_TYPE = 2223;
    static final int UNDERLYING = 2603;

    private OptionChains()
    {
    }

    static Reply answer(int message, byte[] request, Instruments instruments)
    {
        Instrument asked = instruments.find(request, 0);
        if (asked == null)
        {
            // an option named outside a chain comes with the OPRA exchange when its own is unknown
            Instruments.SymbolRecord record = Instruments.SymbolRecord.read(request, 0);
            asked = record == null ? null : instruments.find(record.symbol, -1);
        }
        if (asked == null)
        {
            return Reply.error(Quotes.NOT_FOUND);
        }
        if (message == UNDERLYING)
        {
            return asked.isOption() ? Reply.of(underlying(asked)) : Reply.error(Quotes.NOT_FOUND);
        }
        return Reply.of(chain(asked, instruments));
    }

    private static byte[] chain(Instrument underlying, Instruments instruments)
    {
        List<Instrument> options = new ArrayList<>();
        for (Instrument instrument : instruments.all())
        {
            if (instrument.isOption() && instrument.underlying == underlying)
            {
                options.add(instrument);
            }
        }
        options.sort(Comparator.comparingLong((Instrument option) -> option.expiry).thenComparingDouble(option -> option.strike)
                .thenComparing(option -> !option.call));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Instrument option : options)
        {
            Quotes.record(out, 906, number(option.symbol.length()));
            Quotes.record(out, 902, option.symbolBytes());
            Quotes.record(out, 903, number(0));
            Quotes.record(out, 904, number(option.strikeRaw()));
            Quotes.record(out, 905, number(option.expiry));
            Quotes.record(out, 908, number(100));
            Quotes.record(out, 910, number(100));
            Quotes.record(out, 914, new byte[] { 1 });
        }
        Quotes.record(out, 901, new byte[0]);
        return out.toByteArray();
    }

    private static byte[] underlying(Instrument option)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long strike = Math.round(option.strike * Instrument.multiplier(option.underlying.base));
        out.writeBytes(TickBuilder.le(8).putInt((int) option.expiry).putInt((int) strike).array());
        out.writeBytes(option.underlying.symbolBytes());
        return out.toByteArray();
    }

    private static byte[] number(long value)
    {
        return TickBuilder.le(4).putInt((int) value).array();
    }
}

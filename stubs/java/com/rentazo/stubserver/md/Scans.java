/*
 * Part of the stand-in market-data server (see MarketDataServer). The filter (scan) and reverse
 * filter services (FilterRequester, NFilterReader, ReverseFilterRequester, NReverseFilterReader),
 * computed from the symbols of the symbols file at the time asked. The filters rank the stocks
 * (not the currencies):
 * - 1 GAINERS: those above their previous close, the largest rise in percent first;
 * - 2 LOSERS: those below their previous close, the largest fall in percent first;
 * - 3 ACTIVE: all of them, the largest volume of the day first.
 * Messages:
 * - 11/1208 the filter list: one field of type 29 per filter (id, short name, long name);
 * - 19/2003 subscribe a filter (its short name): the answer holds its symbols in rank order, one
 *   field of type 25 (a symbol record) each; an unknown name is not found; 19/2001 unsubscribe:
 *   no answer;
 * - 27/5004 reverse filter subscribe (a symbol record): no answer, but a tick of type 28 on the
 *   misc connection: the symbol (type 25), then per filter the symbol is in its id, position
 *   (from 1) and the filter's symbol count (type 39); 27/5005 unsubscribe: no answer.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Scans
{
    static final int FILTER_LIST = 1208;
    static final int SUBSCRIBE = 2003;
    static final int UNSUBSCRIBE = 2001;
    static final int REVERSE_SUBSCRIBE = 5004;
    static final int REVERSE_UNSUBSCRIBE = 5005;

    private static final int REVERSE_FILTER_TICK = 28;
    private static final int SYMBOL_TYPE = 25;
    private static final int RANK_TYPE = 39;
    private static final int FILTER_INFO_TYPE = 29;

    private static final List<String[]> FILTERS = Arrays.asList(
        new String[] { "1", "GAINERS", "Net % Gainers" },
        new String[] { "2", "LOSERS", "Net % Losers" },
        new String[] { "3", "ACTIVE", "Most Active by Volume" });

    private final Instruments instruments;

    private Scans(Instruments instruments)
    {
        this.instruments = instruments;
    }

    static void register(MarketDataServer server, Instruments instruments)
    {
        Scans scans = new Scans(instruments);
        server.register(11, FILTER_LIST, (session, request) -> session.reply(request, filterList()));
        server.register(19, SUBSCRIBE, scans::subscribe);
        server.register(19, UNSUBSCRIBE, (session, request) ->
        {
        });
        server.register(27, REVERSE_SUBSCRIBE, scans::reverseSubscribe);
        server.register(27, REVERSE_UNSUBSCRIBE, (session, request) ->
        {
        });
    }

    static byte[] filterList()
    {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        for (String[] filter : FILTERS)
        {
            byte[] shortName = TickBuilder.cstr(filter[1]);
            byte[] longName = TickBuilder.cstr(filter[2]);
            fields.writeBytes(Quotes.field(FILTER_INFO_TYPE, FILTER_INFO_TYPE, TickBuilder.le(4 + shortName.length + longName.length)
                .putInt(Integer.parseInt(filter[0])).put(shortName).put(longName).array()));
        }
        return fields.toByteArray();
    }

    private void subscribe(Session session, Request request) throws IOException
    {
        String name = new String(request.getData(), StandardCharsets.ISO_8859_1).trim();
        int end = name.indexOf('\0');
        String shortName = end >= 0 ? name.substring(0, end) : name;
        for (String[] filter : FILTERS)
        {
            if (filter[1].equalsIgnoreCase(shortName))
            {
                ByteArrayOutputStream fields = new ByteArrayOutputStream();
                for (Instrument instrument : results(filter[1], now()))
                {
                    fields.writeBytes(Quotes.field(SYMBOL_TYPE, SYMBOL_TYPE, instrument.symbolBytes()));
                }
                session.reply(request, fields.toByteArray());
                return;
            }
        }
        session.reply(request, Quotes.NOT_FOUND, new byte[0]);
    }

    private void reverseSubscribe(Session session, Request request) throws IOException
    {
        Instrument instrument = instruments.find(request.getData(), 0);
        if (instrument == null)
        {
            return;
        }
        long now = now();
        TickBuilder tick = new TickBuilder().field(SYMBOL_TYPE, SYMBOL_TYPE, instrument.symbolBytes());
        for (String[] filter : FILTERS)
        {
            List<Instrument> results = results(filter[1], now);
            int position = results.indexOf(instrument);
            if (position >= 0)
            {
                tick.field(RANK_TYPE, RANK_TYPE, TickBuilder.le(12).putInt(Integer.parseInt(filter[0])).putInt(position + 1)
                    .putInt(results.size()).array());
            }
        }
        if (!session.sendTicks(Session.MISC, Collections.singletonList(tick.build(REVERSE_FILTER_TICK, now))))
        {
            session.sendTicks(Session.QUOTE, Collections.singletonList(tick.build(REVERSE_FILTER_TICK, now)));
        }
    }

    /**
     * The symbols of a filter at the second, in rank order.
     */
    List<Instrument> results(String filter, long second)
    {
        List<Instrument> results = new ArrayList<>();
        for (Instrument instrument : instruments.all())
        {
            if (instrument.type != Instrument.STOCK || instrument.exchange == Instrument.CURRENCY_EXCHANGE)
            {
                continue;
            }
            double change = change(instrument, second);
            if (filter.equals("ACTIVE") || (filter.equals("GAINERS") && change > 0) || (filter.equals("LOSERS") && change < 0))
            {
                results.add(instrument);
            }
        }
        Comparator<Instrument> order;
        if (filter.equals("ACTIVE"))
        {
            order = Comparator.comparingLong((Instrument instrument) -> instrument.series.dayTotals(second).volume).reversed();
        }
        else
        {
            order = Comparator.comparingDouble((Instrument instrument) -> change(instrument, second));
            if (filter.equals("GAINERS"))
            {
                order = order.reversed();
            }
        }
        results.sort(order);
        return results;
    }

    /**
     * The change from the previous close in percent: of the last trade, or of the previous close
     * itself before the day's first trade.
     */
    private static double change(Instrument instrument, long second)
    {
        long prevClose = Quotes.prevClose(instrument, second);
        Series.DayTotals day = instrument.series.dayTotals(second);
        if (prevClose == 0 || day.trades == 0)
        {
            return 0;
        }
        return 100.0 * (day.last - prevClose) / prevClose;
    }

    private static long now()
    {
        return System.currentTimeMillis() / 1000;
    }
}

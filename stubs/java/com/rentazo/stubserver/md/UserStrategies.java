/*
 * Part of the stand-in market-data server (see MarketDataServer), and used by the order-entry
 * stand-in (com.rentazo.stubserver.oe.UserStrategyService): the user defined strategies of the
 * exchanges that take them (the exchange lines of the symbols file marked "spreads").
 *
 * A strategy buys one symbol and sells another of the same exchange in equal ratio. The order-entry
 * stand-in names it by its legs, UD:<bought>-<sold> (UD:ESH27-ESM27), and that name is both its
 * datafeed id and its market-data symbol: the market-data stand-in answers the client's symbol
 * request for it and prices it from its legs as it prices the calendar spreads
 * (FutureContracts.SpreadSeries: the bought leg less the sold one), as a multi-leg future
 * (Instrument.MULTI_LEG).
 *
 * Symbol request (146/14701): records of 4-byte id, 4-byte size and data: the version (2480), the
 * datafeed id (2481, ending in a zero byte), the exchange (2482) and the end (2490). Answer: the
 * symbol (2483, ending in a zero byte), its exchange (2482) and the end (2490); a datafeed id that
 * names nothing is not found.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class UserStrategies
{
    private static final String PREFIX = "UD:";

    private UserStrategies()
    {
    }

    /**
     * @return the symbol of the strategy that buys one symbol of the symbols file and sells another
     * @throws IllegalArgumentException with the reason when the exchange takes no such strategy
     */
    public static String symbol(SymbolList symbols, String bought, String sold)
    {
        SymbolList.Symbol buy = symbols.find(bought);
        SymbolList.Symbol sell = symbols.find(sold);
        if (buy == null || sell == null)
        {
            throw new IllegalArgumentException("Unknown symbol " + (buy == null ? bought : sold));
        }
        if (buy == sell || buy.exchange != sell.exchange)
        {
            throw new IllegalArgumentException("The legs must be two different symbols of one exchange");
        }
        for (SymbolList.Exchange exchange : symbols.getExchanges())
        {
            if (exchange.id == buy.exchange && !exchange.userSpreads)
            {
                throw new IllegalArgumentException(exchange.name + " takes no user defined strategies");
            }
        }
        return PREFIX + buy.symbol + "-" + sell.symbol;
    }

    static boolean isStrategy(String symbol)
    {
        return symbol.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    /**
     * @return the strategy the symbol names, priced from its legs; null when its legs are not two
     *         symbols of one exchange
     */
    static Instrument instrument(Instruments instruments, String symbol)
    {
        String[] legs = symbol.substring(PREFIX.length()).split("-");
        Instrument bought = legs.length == 2 && !isStrategy(legs[0]) ? instruments.find(legs[0], -1) : null;
        Instrument sold = bought != null && !isStrategy(legs[1]) ? instruments.find(legs[1], bought.exchange) : null;
        return sold == null || sold == bought ? null
            : Instrument.spread(PREFIX + bought.symbol + "-" + sold.symbol, Instrument.MULTI_LEG, bought, sold);
    }

    static void register(MarketDataServer server, Instruments instruments)
    {
        server.register(146, 14701, (session, request) ->
        {
            ByteBuffer data = ByteBuffer.wrap(request.getData() == null ? new byte[0] : request.getData()).order(ByteOrder.LITTLE_ENDIAN);
            String datafeedId = null;
            int exchange = -1;
            while (data.remaining() >= 8)
            {
                int fid = data.getInt();
                int size = data.getInt();
                if (fid == 2490 || size < 0 || size > data.remaining())
                {
                    break;
                }
                byte[] value = new byte[size];
                data.get(value);
                if (fid == 2481)
                {
                    datafeedId = Request.readCString(ByteBuffer.wrap(value));
                }
                else if (fid == 2482 && size == 4)
                {
                    exchange = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
                }
            }
            Instrument found = datafeedId == null ? null : instruments.find(datafeedId, exchange > 0 ? exchange : -1);
            if (found == null)
            {
                session.reply(request, Quotes.NOT_FOUND, new byte[0]);
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Quotes.record(out, 2483, TickBuilder.cstr(found.symbol));
            Quotes.record(out, 2482, TickBuilder.le(4).putInt(found.exchange).array());
            Quotes.record(out, 2490, new byte[0]);
            session.reply(request, out.toByteArray());
        });
    }
}

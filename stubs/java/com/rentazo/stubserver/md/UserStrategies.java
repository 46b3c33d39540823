/*
 * Part of the stand-in market-data server (see MarketDataServer), and used by the order-entry
 * stand-in (com.rentazo.stubserver.oe.UserStrategyService): the user defined strategies of the
 * exchanges that take them (the exchange lines of the symbols file marked "spreads").
 *
 * A strategy buys and sells two or more different symbols of one exchange, each in its ratio. The
 * order-entry stand-in names it by its legs in their order, UD: and per leg its side (+ bought, -
 * sold; none for a first leg bought), its ratio and * when the ratio is not 1, and its symbol
 * (UD:ESH27-ESM27, UD:ESH27-2*ESM27+ESU27), and that name is both its datafeed id and its
 * market-data symbol: the market-data stand-in answers the client's symbol request for it and
 * prices it from its legs as it prices the calendar spreads (FutureContracts.SpreadSeries: the
 * legs times their ratios), as a multi-leg future (Instrument.MULTI_LEG) or, with an option leg,
 * a multi-leg future option (Instrument.FUTURE_OPTION_SPREAD).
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UserStrategies
{
    private static final String PREFIX = "UD:";
    /** a leg's part of a strategy's name: side, ratio and symbol */
    private static final Pattern TERM = Pattern.compile("([+-]?)(?:([1-9]\\d{0,5})\\*)?(.+)");

    private UserStrategies()
    {
    }

    /**
     * @param legs the symbols of the symbols file the strategy buys and sells
     * @param ratios per leg, its ratio; below 0 when the leg is sold
     * @return the symbol of the strategy
     * @throws IllegalArgumentException with the reason when the exchange takes no such strategy
     */
    public static String symbol(SymbolList symbols, List<String> legs, List<Integer> ratios)
    {
        StringBuilder name = new StringBuilder(PREFIX);
        Set<SymbolList.Symbol> found = new HashSet<>();
        int exchange = -1;
        for (int i = 0; i < legs.size(); i++)
        {
            SymbolList.Symbol leg = symbols.find(legs.get(i));
            if (leg == null)
            {
                throw new IllegalArgumentException("Unknown symbol " + legs.get(i));
            }
            if (!found.add(leg) || (exchange >= 0 && leg.exchange != exchange))
            {
                throw new IllegalArgumentException("The legs must be different symbols of one exchange");
            }
            exchange = leg.exchange;
            name.append(term(i, ratios.get(i), leg.symbol));
        }
        if (found.size() < 2)
        {
            throw new IllegalArgumentException("A strategy has two or more legs");
        }
        for (SymbolList.Exchange listed : symbols.getExchanges())
        {
            if (listed.id == exchange && !listed.userSpreads)
            {
                throw new IllegalArgumentException(listed.name + " takes no user defined strategies");
            }
        }
        return name.toString();
    }

    /**
     * @return a leg's part of a strategy's name
     */
    private static String term(int leg, int ratio, String symbol)
    {
        return (ratio < 0 ? "-" : leg > 0 ? "+" : "") + (Math.abs(ratio) == 1 ? "" : Math.abs(ratio) + "*") + symbol;
    }

    static boolean isStrategy(String symbol)
    {
        return symbol.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    /**
     * @return the strategy the symbol names, priced from its legs; null when its legs are not two
     *         or more different symbols of one exchange
     */
    static Instrument instrument(Instruments instruments, String symbol)
    {
        StringBuilder name = new StringBuilder(PREFIX);
        List<Instrument> legs = new ArrayList<>();
        List<Integer> ratios = new ArrayList<>();
        int type = Instrument.MULTI_LEG;
        for (String part : symbol.substring(PREFIX.length()).split("(?=[+-])"))
        {
            Matcher term = TERM.matcher(part);
            Instrument found = !term.matches() || isStrategy(term.group(3)) ? null
                : instruments.find(term.group(3), legs.isEmpty() ? -1 : legs.get(0).exchange);
            if (found == null || legs.contains(found))
            {
                return null;
            }
            int ratio = (term.group(1).equals("-") ? -1 : 1) * (term.group(2) == null ? 1 : Integer.parseInt(term.group(2)));
            type = found.isOption() ? Instrument.FUTURE_OPTION_SPREAD : type;
            name.append(term(legs.size(), ratio, found.symbol));
            legs.add(found);
            ratios.add(ratio);
        }
        return legs.size() < 2 ? null : Instrument.spread(name.toString(), type, legs, ratios);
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

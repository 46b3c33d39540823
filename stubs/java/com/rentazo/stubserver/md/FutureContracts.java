/*
 * Part of the stand-in market-data server (see MarketDataServer). The futures contract list of a
 * root (14/1553, NSubConnection.processFuturesSymbolList), which the Spread Matrix asks for: the
 * futures of the symbols file named by the root, a month letter and the year's digits (ESH27 is
 * the March 2027 contract of ES), on the exchange asked for.
 * Request: exchange (4 bytes), then the root ending in a zero byte. Answer: records of 4-byte id,
 * 4-byte size and data: begin (1250), the root (1252), the exchange (1253), per contract from the
 * nearest its symbol (1257) followed by its expiry (1259: years since 1940 times 1000 plus the day
 * of the year; the third Friday of the month), then per pair of them the exchange spread (1258,
 * "near-far"), end (1251). A root with no futures is not found.
 * The exchange spreads are symbols of their own (Instruments holds them beside the file's): a
 * calendar spread buys the near contract and sells the far one, so its price is the near price less
 * the far price, its bid the near bid less the far ask and its ask the near ask less the far bid.
 */
package com.rentazo.stubserver.md;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FutureContracts
{
    static final int CONTRACT_LIST = 1553;

    /** the symbol type of a future spread (TSymInfo), whose prices the client reads as signed */
    static final int SPREAD_TYPE = 14;

    /** the month letters of futures contracts, January to December */
    private static final String MONTHS = "FGHJKMNQUVXZ";

    /** a contract's symbol: root, month letter and the year's two digits */
    private static final Pattern CONTRACT = Pattern.compile("(.+)([" + MONTHS + "])(\\d{2})");

    private final Instruments instruments;

    private FutureContracts(Instruments instruments)
    {
        this.instruments = instruments;
    }

    static void register(MarketDataServer server, Instruments instruments)
    {
        server.register(14, CONTRACT_LIST, new FutureContracts(instruments)::contractList);
    }

    private void contractList(Session session, Request request) throws IOException
    {
        byte[] data = request.getData();
        if (data == null || data.length < 5)
        {
            session.reply(request, Quotes.NOT_FOUND, new byte[0]);
            return;
        }
        int exchange = ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        int end = 4;
        while (end < data.length && data[end] != 0)
        {
            end++;
        }
        String root = new String(data, 4, end - 4, StandardCharsets.US_ASCII).trim();
        List<Instrument> contracts = new ArrayList<>();
        for (Instrument instrument : instruments.all())
        {
            if (instrument.type == Instrument.FUTURE && (exchange <= 0 || instrument.exchange == exchange)
                && expiry(instrument.symbol, root) != null)
            {
                contracts.add(instrument);
            }
        }
        if (contracts.isEmpty())
        {
            session.reply(request, Quotes.NOT_FOUND, new byte[0]);
            return;
        }
        contracts.sort(Comparator.comparing(contract -> expiry(contract.symbol, root)));
        Session.Body body = new Session.Body().putField(1250, new byte[0]);
        body.putField(1252, cstr(root)).putIntField(1253, contracts.get(0).exchange);
        for (Instrument contract : contracts)
        {
            LocalDate expiry = expiry(contract.symbol, root);
            body.putField(1257, cstr(contract.symbol)).putIntField(1259, (expiry.getYear() - 1940) * 1000 + expiry.getDayOfYear());
        }
        for (int near = 0; near < contracts.size(); near++)
        {
            for (int far = near + 1; far < contracts.size(); far++)
            {
                body.putField(1258, cstr(contracts.get(near).symbol + "-" + contracts.get(far).symbol));
            }
        }
        session.reply(request, body.putField(1251, new byte[0]).toBytes());
    }

    /**
     * The calendar spreads of the futures: per root and exchange, each contract against each later
     * one. Each contract also learns its next one (ESH27 → ESM27), which its quote names.
     */
    static List<Instrument> spreads(List<Instrument> instruments)
    {
        Map<String, List<Instrument>> roots = new LinkedHashMap<>();
        for (Instrument instrument : instruments)
        {
            Matcher matcher = CONTRACT.matcher(instrument.symbol);
            if (instrument.type == Instrument.FUTURE && matcher.matches())
            {
                roots.computeIfAbsent(matcher.group(1) + "/" + instrument.exchange, key -> new ArrayList<>()).add(instrument);
            }
        }
        List<Instrument> spreads = new ArrayList<>();
        for (List<Instrument> contracts : roots.values())
        {
            String root = CONTRACT.matcher(contracts.get(0).symbol).replaceFirst("$1");
            contracts.sort(Comparator.comparing(contract -> expiry(contract.symbol, root)));
            for (int near = 0; near < contracts.size(); near++)
            {
                contracts.get(near).nextContract = near + 1 < contracts.size() ? contracts.get(near + 1) : null;
                for (int far = near + 1; far < contracts.size(); far++)
                {
                    spreads.add(Instrument.spread(contracts.get(near), contracts.get(far)));
                }
            }
        }
        return spreads;
    }

    /**
     * @return the root of a futures contract named as the contract list names them (ES for ESH27),
     *         or null
     */
    static String root(Instrument instrument)
    {
        Matcher matcher = CONTRACT.matcher(instrument.symbol);
        return instrument.type == Instrument.FUTURE && matcher.matches() ? matcher.group(1) : null;
    }

    /**
     * @return the expiry of a futures contract named as the contract list names them, or null
     */
    static LocalDate expiry(Instrument contract)
    {
        String root = root(contract);
        return root == null ? null : expiry(contract.symbol, root);
    }

    /**
     * The expiry of a contract of the root: the third Friday of its month; null when the symbol
     * is not the root, a month letter and a year.
     */
    private static LocalDate expiry(String symbol, String root)
    {
        if (root.isEmpty() || symbol.length() < root.length() + 2 || !symbol.regionMatches(true, 0, root, 0, root.length()))
        {
            return null;
        }
        int month = MONTHS.indexOf(Character.toUpperCase(symbol.charAt(root.length()))) + 1;
        String year = symbol.substring(root.length() + 1);
        if (month == 0 || !year.matches("\\d{2}"))
        {
            return null;
        }
        return LocalDate.of(2000 + Integer.parseInt(year), month, 1).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
    }

    /**
     * The prices of a calendar spread, read from its two contracts at each second, or of a user
     * defined strategy, read from its legs times their ratios (UserStrategies). It trades seldom, at
     * its bid or its ask.
     */
    static final class SpreadSeries extends Series
    {
        private static final double TRADE_CHANCE = 0.02;

        private final List<Series> legs;
        /** per leg, its ratio: the near contract's 1, the far contract's -1 (sold) */
        private final List<Integer> ratios;
        private final long seed;

        SpreadSeries(String name, List<Series> legs, List<Integer> ratios)
        {
            this.legs = legs;
            this.ratios = ratios;
            this.seed = name.hashCode() * 0x9E3779B97F4A7C15L;
        }

        @Override
        double multiplier()
        {
            return legs.get(0).multiplier();
        }

        @Override
        double price(long second)
        {
            double price = 0;
            for (int i = 0; i < legs.size(); i++)
            {
                price += ratios.get(i) * legs.get(i).price(second);
            }
            return price;
        }

        /**
         * The bid sells the bought legs at their bids and buys the sold ones at their asks; the
         * ask the other way round.
         */
        @Override
        long[] quote(long second)
        {
            long[] quote = new long[2];
            for (int i = 0; i < legs.size(); i++)
            {
                long[] leg = legs.get(i).quote(second);
                int ratio = ratios.get(i);
                quote[0] += ratio * leg[ratio > 0 ? 0 : 1];
                quote[1] += ratio * leg[ratio > 0 ? 1 : 0];
            }
            return quote;
        }

        @Override
        long[] quoteSizes(long second)
        {
            long[] sizes = { Long.MAX_VALUE, Long.MAX_VALUE };
            for (int i = 0; i < legs.size(); i++)
            {
                long[] leg = legs.get(i).quoteSizes(second);
                int ratio = ratios.get(i);
                sizes[0] = Math.min(sizes[0], leg[ratio > 0 ? 0 : 1] / Math.abs(ratio));
                sizes[1] = Math.min(sizes[1], leg[ratio > 0 ? 1 : 0] / Math.abs(ratio));
            }
            return sizes;
        }

        @Override
        long[] trade(long second)
        {
            if (unit(3, second) >= TRADE_CHANCE)
            {
                return null;
            }
            long[] quote = quote(second);
            return new long[] { unit(4, second) < 0.5 ? quote[0] : quote[1], tradeSize(second, TRADE_CHANCE) };
        }

        /**
         * The day of the legs: open and close are theirs times the ratios.
         */
        @Override
        DayTotals day(long day)
        {
            long open = 0;
            long last = 0;
            for (int i = 0; i < legs.size(); i++)
            {
                DayTotals leg = legs.get(i).day(day);
                open += ratios.get(i) * leg.open;
                last += ratios.get(i) * leg.last;
            }
            DayTotals bar = new DayTotals();
            bar.add(open, 0);
            bar.add(last, 0);
            bar.volume = dayVolume(day);
            return bar;
        }

        @Override
        long dayVolume(long day)
        {
            long volume = Long.MAX_VALUE;
            for (int i = 0; i < legs.size(); i++)
            {
                volume = Math.min(volume, legs.get(i).dayVolume(day) / Math.abs(ratios.get(i)));
            }
            return volume / 10;
        }

        @Override
        double unit(int stream, long index)
        {
            long z = seed ^ (stream * 0xBF58476D1CE4E5B9L) ^ (index * 0x94D049BB133111EBL);
            z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
            z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
            z = z ^ (z >>> 31);
            return (z >>> 11) * 0x1.0p-53;
        }
    }

    private static byte[] cstr(String text)
    {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        return out;
    }
}

/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 *
 * The symbols and exchanges the stand-in knows, read from a plain text file of comma-separated
 * lines ('#' starts a comment line, blank lines are skipped, fields are trimmed):
 *
 *     exchange, id, name, description, time zone, country, user spreads
 *     exchange, 13, NYSE, New York Stock Exchange, America/New_York, US
 *     exchange, 20, CME, Chicago Mercantile Exchange, America/Chicago, US, spreads
 *
 *     symbol, type, exchange, price base, company, starting price, previous close, volume
 *     IBM, 1, 13, 42, International Business Machines, 140.25, 139.80, 1200000
 *
 * type is the TSymInfo symbol type (1 stock, 0 future, 2 option, 3 futures option), exchange the
 * exchange id (95 holds the currencies), price base the TSymInfo price base (42 = two decimals,
 * 44 = four); prices are plain decimals. Columns after the eighth are kept, in order, in Symbol.extra. The
 * exchange list (956) holds every exchange defined here and every exchange a symbol names.
 * An exchange's time zone is a Java time zone id (UTC when left out), its country a two-letter
 * code (none when left out); the word spreads after the country marks an exchange that takes
 * user defined strategies (the client's User Defined Exchange Strategies).
 */
package com.rentazo.stubserver.md;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SymbolList
{
    private final Map<String, Symbol> symbols = new LinkedHashMap<>();
    private final Map<Integer, Exchange> exchanges = new LinkedHashMap<>();

    public SymbolList(Path file) throws IOException
    {
        int lineNumber = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
        {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            String[] parts = line.split(",");
            for (int i = 0; i < parts.length; i++)
            {
                parts[i] = parts[i].trim();
            }
            try
            {
                if (parts[0].equalsIgnoreCase("exchange"))
                {
                    int id = Integer.parseInt(parts[1]);
                    exchanges.put(id, new Exchange(id, parts[2], parts.length > 3 ? parts[3] : parts[2], parts.length > 4 ? parts[4] : "UTC",
                        parts.length > 5 ? parts[5] : "", parts.length > 6 && parts[6].equalsIgnoreCase("spreads")));
                }
                else
                {
                    Symbol symbol = new Symbol(parts);
                    symbols.put(key(symbol.symbol, symbol.exchange), symbol);
                }
            }
            catch (RuntimeException e)
            {
                throw new IOException(file + ":" + lineNumber + ": " + e, e);
            }
        }
        for (Symbol symbol : symbols.values())
        {
            if (!exchanges.containsKey(symbol.exchange))
            {
                exchanges.put(symbol.exchange, new Exchange(symbol.exchange, "EX" + symbol.exchange, "Exchange " + symbol.exchange, "UTC", "", false));
            }
        }
    }

    private static String key(String symbol, int exchange)
    {
        return symbol.toUpperCase() + '/' + exchange;
    }

    /**
     * The symbol on that exchange, or null.
     */
    public Symbol find(String symbol, int exchange)
    {
        return symbols.get(key(symbol, exchange));
    }

    /**
     * The first symbol of that name on any exchange, or null.
     */
    public Symbol find(String symbol)
    {
        for (Symbol found : symbols.values())
        {
            if (found.symbol.equalsIgnoreCase(symbol))
            {
                return found;
            }
        }
        return null;
    }

    public List<Symbol> getSymbols()
    {
        return Collections.unmodifiableList(new ArrayList<>(symbols.values()));
    }

    public List<Exchange> getExchanges()
    {
        return Collections.unmodifiableList(new ArrayList<>(exchanges.values()));
    }

    public static class Symbol
    {
        public final String symbol;
        public final int type;
        public final int exchange;
        public final int priceBase;
        public final String company;
        public final double startPrice;
        public final double previousClose;
        public final long volume;
        public final List<String> extra;

        Symbol(String[] parts)
        {
            if (parts.length < 8)
            {
                throw new IllegalArgumentException("want symbol, type, exchange, price base, company, starting price, previous close, volume");
            }
            symbol = parts[0].toUpperCase();
            type = Integer.parseInt(parts[1]);
            exchange = Integer.parseInt(parts[2]);
            priceBase = Integer.parseInt(parts[3]);
            company = parts[4];
            startPrice = Double.parseDouble(parts[5]);
            previousClose = Double.parseDouble(parts[6]);
            volume = Long.parseLong(parts[7]);
            extra = Collections.unmodifiableList(Arrays.asList(parts).subList(8, parts.length));
        }
    }

    public static class Exchange
    {
        public final int id;
        public final String name;
        public final String description;
        public final String timeZone;
        public final String country;
        /** takes user defined strategies */
        public final boolean userSpreads;

        Exchange(int id, String name, String description, String timeZone, String country, boolean userSpreads)
        {
            this.userSpreads = userSpreads;
            this.id = id;
            this.name = name;
            this.description = description;
            this.timeZone = timeZone;
            this.country = country;
        }
    }
}

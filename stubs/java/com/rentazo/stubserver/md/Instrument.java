/*
 * Part of the stand-in market-data server (see MarketDataServer). One symbol of the symbols file
 * as the quote, history, depth, lookup and option chain handlers serve it: its symbol record
 * (TSymInfo) and the series its prices come from.
 *
 * An option's symbol names it as the client reads option symbols (OCReader): the underlying's
 * symbol, then twelve characters: the month letter (A to L a call expiring in January to
 * December, M to X a put), the day and the year in two digits each, and the strike in seven
 * characters. IBMC1826150.000 is an IBM call expiring on 18 March 2026 with a strike of 150.
 * An option on a future is named as the client reads futures options (OCReader): the future's
 * symbol, its exchange's id and C (a call) or P (a put) with the strike, joined by ';'
 * (ESU27;20;C6000); it expires with its future, on the third Friday of the future's month.
 */
package com.rentazo.stubserver.md;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

final class Instrument
{
    static final int FUTURE = 0;
    static final int STOCK = 1;
    static final int OPTION = 2;
    static final int FUTURE_OPTION = 3;
    /** a multi-leg future: a user defined strategy (UserStrategies), whose legs the client's
     * strategy builder and request for quote read from its quote (1803) */
    static final int MULTI_LEG = 17;
    /** a multi-leg future option: a user defined strategy with an option leg */
    static final int FUTURE_OPTION_SPREAD = 18;

    /** the composite center, which matches the center of every tick */
    static final int CENTER = 32;

    /** the exchange of the currencies */
    static final int CURRENCY_EXCHANGE = 95;

    /** the currency the symbols trade in */
    static final String CURRENCY = "USD";

    /** the twelve characters that follow an option's underlying symbol */
    static final int OPTION_TAIL = 12;

    final String symbol;
    final int type;
    final int exchange;
    final int base;
    final String company;
    final String currency;
    final Series series;

    // options only
    final Instrument underlying;
    final double strike;
    final long expiry;
    final boolean call;

    /** futures only: the next contract of its root (FutureContracts), null for the last one */
    Instrument nextContract;

    /** spreads only: the legs, and per leg its ratio (below 0 when the leg is sold) */
    List<Instrument> legs = List.of();
    List<Integer> ratios = List.of();

    private Instrument(String symbol, int type, int exchange, int base, String company, String currency, Series series,
            Instrument underlying, double strike, long expiry, boolean call)
    {
        this.symbol = symbol;
        this.type = type;
        this.exchange = exchange;
        this.base = base;
        this.company = company;
        this.currency = currency;
        this.series = series;
        this.underlying = underlying;
        this.strike = strike;
        this.expiry = expiry;
        this.call = call;
    }

    /**
     * A stock, future or currency of the symbols file, whose price is the file's starting price
     * when the server starts and was its previous close at the start of that day.
     */
    static Instrument of(SymbolList.Symbol line, long startSecond)
    {
        double multiplier = multiplier(line.priceBase);
        boolean currency = line.exchange == CURRENCY_EXCHANGE;
        double sigma = currency ? 0.006 : line.type == FUTURE ? 0.012 : 0.02;
        double tradeChance = currency ? 0.5 : 0.3;
        PricePath path = new PricePath(line.symbol, multiplier, line.startPrice, line.previousClose, line.volume, sigma, tradeChance,
            startSecond);
        return new Instrument(line.symbol, line.type, line.exchange, line.priceBase, line.company, CURRENCY, path, null, 0, 0, false);
    }

    /**
     * An option of the symbols file on the underlying, read from its symbol; its prices come from
     * the underlying's.
     *
     * @throws IllegalArgumentException when the symbol is not an option symbol of the underlying
     */
    static Instrument option(SymbolList.Symbol line, Instrument underlying)
    {
        String symbol = line.symbol;
        if (line.type == FUTURE_OPTION)
        {
            String[] parts = symbol.split(";");
            LocalDate expiry = FutureContracts.expiry(underlying);
            if (parts.length != 3 || !parts[0].equals(underlying.symbol) || !parts[1].equals(String.valueOf(line.exchange))
                || expiry == null || !parts[2].matches("[CP].+"))
            {
                throw new IllegalArgumentException("not an option on the future " + underlying.symbol + ": " + symbol);
            }
            return option(line, underlying, parts[2].charAt(0) == 'C', expiry, parts[2].substring(1));
        }
        if (symbol.length() != underlying.symbol.length() + OPTION_TAIL || !symbol.startsWith(underlying.symbol))
        {
            throw new IllegalArgumentException("not an option on " + underlying.symbol + ": " + symbol);
        }
        String tail = symbol.substring(underlying.symbol.length());
        char letter = tail.charAt(0);
        if (letter < 'A' || letter > 'X')
        {
            throw new IllegalArgumentException("no month letter in " + symbol);
        }
        boolean call = letter < 'M';
        int month = call ? letter - 'A' + 1 : letter - 'M' + 1;
        LocalDate date = LocalDate.of(2000 + Integer.parseInt(tail.substring(3, 5)), month, Integer.parseInt(tail.substring(1, 3)));
        return option(line, underlying, call, date, tail.substring(5).trim());
    }

    private static Instrument option(SymbolList.Symbol line, Instrument underlying, boolean call, LocalDate date, String strikeText)
    {
        String symbol = line.symbol;
        double strike = Double.parseDouble(strikeText);
        // options expire at the close, 16:00 in New York
        long expiry = date.atTime(21, 0).toEpochSecond(ZoneOffset.UTC);
        OptionSeries series = new OptionSeries(symbol, underlying.series, strike, expiry, call, multiplier(line.priceBase));
        String company = line.company.isEmpty() ? underlying.company + " " + date + " " + strikeText + (call ? " Call" : " Put")
            : line.company;
        return new Instrument(symbol, line.type, line.exchange, line.priceBase, company, underlying.currency, series, underlying, strike, expiry,
            call);
    }

    /**
     * A calendar spread of two futures of one root (FutureContracts): the near one bought, the far
     * one sold.
     */
    static Instrument spread(Instrument near, Instrument far)
    {
        return spread(near.symbol + "-" + far.symbol, FutureContracts.SPREAD_TYPE, List.of(near, far), List.of(1, -1));
    }

    /**
     * A spread of that symbol and type, priced from its legs as a calendar spread: a user defined
     * strategy (UserStrategies, MULTI_LEG or FUTURE_OPTION_SPREAD).
     *
     * @param ratios per leg, its ratio; below 0 when the leg is sold
     */
    static Instrument spread(String symbol, int type, List<Instrument> legs, List<Integer> ratios)
    {
        Instrument first = legs.get(0);
        Instrument spread = new Instrument(symbol, type, first.exchange, first.base, symbol + " Calendar Spread", first.currency,
            new FutureContracts.SpreadSeries(symbol, legs.stream().map(leg -> leg.series).toList(), ratios), null, 0, 0, false);
        spread.legs = legs;
        spread.ratios = ratios;
        return spread;
    }

    /**
     * Raw price units per unit of price: base 40 to 48 are 1 to 10^8, base 0 and 21 to 29 are the
     * 256-based ones.
     */
    static double multiplier(int base)
    {
        if (base >= 40 && base <= 48)
        {
            return Math.pow(10, base - 40);
        }
        if (base >= 21 && base <= 29)
        {
            return 256 * Math.pow(10, base - 20);
        }
        return 256;
    }

    boolean isOption()
    {
        return type == OPTION || type == FUTURE_OPTION;
    }

    /**
     * The symbol record (TSymInfo, legacy form): type, exchange, center, country, price base,
     * source, then the symbol ending in a zero byte.
     */
    byte[] symbolBytes()
    {
        byte[] name = symbol.getBytes(StandardCharsets.US_ASCII);
        byte[] out = new byte[6 + name.length + 1];
        out[0] = (byte) type;
        out[1] = (byte) exchange;
        out[2] = (byte) CENTER;
        out[3] = 0;
        out[4] = (byte) base;
        out[5] = 0;
        System.arraycopy(name, 0, out, 6, name.length);
        return out;
    }

    /**
     * @return the strike in the option's raw price units
     */
    long strikeRaw()
    {
        return Math.round(strike * multiplier(base));
    }

    @Override
    public String toString()
    {
        return symbol + ":" + exchange;
    }
}

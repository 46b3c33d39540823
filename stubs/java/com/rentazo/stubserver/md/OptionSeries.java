/*
 * Part of the stand-in market-data server (see MarketDataServer). The prices of an option, worked
 * out at each second from the price of its underlying stock (Black-Scholes, 30 % volatility, 3 %
 * rate), so an option moves with its stock. Trades are rarer than the stock's.
 */
package com.rentazo.stubserver.md;

final class OptionSeries extends Series
{
    private static final double VOLATILITY = 0.30;
    private static final double RATE = 0.03;
    private static final double YEAR = 365 * DAY;
    private static final double TRADE_CHANCE = 0.02;

    private final Series underlying;
    private final double strike;
    private final long expiry;
    private final boolean call;
    private final double multiplier;
    private final long seed;

    /**
     * @param expiry the second the option expires
     */
    OptionSeries(String name, Series underlying, double strike, long expiry, boolean call, double multiplier)
    {
        this.underlying = underlying;
        this.strike = strike;
        this.expiry = expiry;
        this.call = call;
        this.multiplier = multiplier;
        this.seed = name.hashCode() * 0x9E3779B97F4A7C15L;
    }

    @Override
    double multiplier()
    {
        return multiplier;
    }

    @Override
    double price(long second)
    {
        return value(underlying.price(second), second);
    }

    private double value(double stock, long second)
    {
        double years = (expiry - second) / YEAR;
        if (years <= 0)
        {
            return Math.max(0, call ? stock - strike : strike - stock);
        }
        double root = VOLATILITY * Math.sqrt(years);
        double d1 = (Math.log(stock / strike) + (RATE + VOLATILITY * VOLATILITY / 2) * years) / root;
        double d2 = d1 - root;
        double discount = strike * Math.exp(-RATE * years);
        if (call)
        {
            return stock * normal(d1) - discount * normal(d2);
        }
        return discount * normal(-d2) - stock * normal(-d1);
    }

    @Override
    long[] quote(long second)
    {
        double mid = price(second) * multiplier;
        long spread = Math.max(1, Math.round(mid * 0.02));
        long bid = Math.max(0, (long) Math.floor(mid - spread / 2.0));
        return new long[] { bid, bid + spread };
    }

    @Override
    long[] quoteSizes(long second)
    {
        return showSizes(second);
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
     * The day of the stock, valued at the option's price; a put is dearest at the stock's low.
     */
    @Override
    DayTotals day(long day)
    {
        DayTotals stock = underlying.day(day);
        double stockMultiplier = underlying.multiplier();
        long end = (day + 1) * DAY;
        DayTotals bar = new DayTotals();
        bar.add(raw(stock.open / stockMultiplier, day * DAY), 0);
        bar.add(raw(stock.high / stockMultiplier, end), 0);
        bar.add(raw(stock.low / stockMultiplier, end), 0);
        bar.add(raw(stock.last / stockMultiplier, end), 0);
        bar.volume = dayVolume(day);
        return bar;
    }

    private long raw(double stock, long second)
    {
        return Math.round(value(stock, second) * multiplier);
    }

    @Override
    long dayVolume(long day)
    {
        return Math.round(2000 * (0.5 + unit(5, day)));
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

    /**
     * The standard normal distribution (Abramowitz and Stegun 26.2.17).
     */
    private static double normal(double x)
    {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x >= 0 ? 1 - tail : tail;
    }
}

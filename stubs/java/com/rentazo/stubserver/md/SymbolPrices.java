/*
 * Part of the stand-in market-data server (see MarketDataServer): the quote of a symbol of the
 * symbols file at the present second, read from the same price series the live quotes come from,
 * for the order-entry stand-in's price alerts (com.rentazo.stubserver.oe.AlertService), and the
 * market over an order's life for its analytics (com.rentazo.stubserver.oe.AnalyticsService), and
 * the symbols file's symbols and exchanges, against which it checks user defined strategies.
 */
package com.rentazo.stubserver.md;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SymbolPrices
{
    private final SymbolList symbols;
    private final Instruments instruments;

    /**
     * @param symbolsFile the market-data stand-in's symbols file; each price series starts at the
     *            file's starting price now, as the market-data stand-in's do when it starts
     */
    public SymbolPrices(Path symbolsFile) throws IOException
    {
        this.symbols = new SymbolList(symbolsFile);
        this.instruments = new Instruments(symbols, System.currentTimeMillis() / 1000);
    }

    /**
     * @return the symbols file's symbols and exchanges
     */
    public SymbolList symbols()
    {
        return symbols;
    }

    /**
     * @param symbol a symbol as the client names it (IBM, IBM@13, an option with ",O")
     * @return Last, Bid, Ask and Volume of the symbol now, as the quote shows them; null when the
     *         symbols file has no such symbol
     */
    public Map<String, Object> quote(String symbol)
    {
        Instrument instrument = instrument(symbol);
        if (instrument == null)
        {
            return null;
        }
        long second = System.currentTimeMillis() / 1000;
        Series series = instrument.series;
        double multiplier = series.multiplier();
        long[] quote = series.quote(second);
        Series.DayTotals day = series.dayTotals(second);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("Last", (day.trades > 0 ? day.last : Quotes.prevClose(instrument, second)) / multiplier);
        fields.put("Bid", quote[0] / multiplier);
        fields.put("Ask", quote[1] / multiplier);
        fields.put("Volume", day.volume);
        return fields;
    }

    private Instrument instrument(String symbol)
    {
        int at = symbol.indexOf('@');
        return instruments.resolve(at < 0 ? symbol : symbol.substring(0, at));
    }

    /**
     * @return bid and ask of the symbol at the second; null when the symbols file has no such
     *         symbol
     */
    public double[] quoteAt(String symbol, long second)
    {
        Instrument instrument = instrument(symbol);
        if (instrument == null)
        {
            return null;
        }
        long[] quote = instrument.series.quote(second);
        return new double[] { quote[0] / instrument.series.multiplier(), quote[1] / instrument.series.multiplier() };
    }

    /**
     * The symbol's market from one second to another, both included: the quote at the first
     * (InitialBid, InitialAsk); the last trade at or before the last (LastTerm; the previous close
     * when its day had none yet); the trades between (Volume, Trades, and VWAP, High and Low,
     * which fall back to LastTerm when none happened); and the quotes between (HighBid, LowBid,
     * HighAsk, LowAsk, LargestSpread and AverageSpread). Null when the symbols file has no such
     * symbol.
     */
    public Map<String, Object> between(String symbol, long from, long to)
    {
        Instrument instrument = instrument(symbol);
        if (instrument == null)
        {
            return null;
        }
        Series series = instrument.series;
        double multiplier = series.multiplier();
        long last = Quotes.prevClose(instrument, to);
        for (long s = to; s >= Math.floorDiv(to, Series.DAY) * Series.DAY; s--)
        {
            long[] trade = series.trade(s);
            if (trade != null)
            {
                last = trade[0];
                break;
            }
        }
        long[] first = series.quote(from);
        long highBid = first[0], lowBid = first[0], highAsk = first[1], lowAsk = first[1], largestSpread = 0;
        double spreads = 0;
        double value = 0;
        long volume = 0, high = last, low = last;
        int trades = 0;
        for (long s = from; s <= to; s++)
        {
            long[] quote = series.quote(s);
            highBid = Math.max(highBid, quote[0]);
            lowBid = Math.min(lowBid, quote[0]);
            highAsk = Math.max(highAsk, quote[1]);
            lowAsk = Math.min(lowAsk, quote[1]);
            largestSpread = Math.max(largestSpread, quote[1] - quote[0]);
            spreads += quote[1] - quote[0];
            long[] trade = series.trade(s);
            if (trade != null)
            {
                high = trades == 0 ? trade[0] : Math.max(high, trade[0]);
                low = trades == 0 ? trade[0] : Math.min(low, trade[0]);
                value += (double) trade[0] * trade[1];
                volume += trade[1];
                trades++;
            }
        }
        Map<String, Object> market = new LinkedHashMap<>();
        market.put("InitialBid", first[0] / multiplier);
        market.put("InitialAsk", first[1] / multiplier);
        market.put("LastTerm", last / multiplier);
        market.put("VWAP", (volume == 0 ? last : value / volume) / multiplier);
        market.put("High", high / multiplier);
        market.put("Low", low / multiplier);
        market.put("Volume", volume);
        market.put("Trades", trades);
        market.put("HighBid", highBid / multiplier);
        market.put("LowBid", lowBid / multiplier);
        market.put("HighAsk", highAsk / multiplier);
        market.put("LowAsk", lowAsk / multiplier);
        market.put("LargestSpread", largestSpread / multiplier);
        market.put("AverageSpread", spreads / (to - from + 1) / multiplier);
        return market;
    }
}

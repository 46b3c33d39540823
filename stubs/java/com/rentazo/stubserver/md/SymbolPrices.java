/*
 * Part of the stand-in market-data server (see MarketDataServer): the quote of a symbol of the
 * symbols file at the present second, read from the same price series the live quotes come from,
 * for the order-entry stand-in's price alerts (com.rentazo.stubserver.oe.AlertService), and the
 * symbols file's symbols and exchanges, against which it checks user defined strategies.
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
        int at = symbol.indexOf('@');
        Instrument instrument = instruments.resolve(at < 0 ? symbol : symbol.substring(0, at));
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
}

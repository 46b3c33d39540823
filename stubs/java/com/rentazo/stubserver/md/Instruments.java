/*
 * Part of the stand-in market-data server (see MarketDataServer). The symbols the server serves,
 * found the ways the client names them: by a symbol record (TSymInfo) in a request, or by a
 * resolve string ("T|IBM|||||", or "IBMC1826150.000,O" for an option).
 */
package com.rentazo.stubserver.md;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Instruments
{
    private final List<Instrument> all = new ArrayList<>();
    /** the user defined strategies asked for so far (UserStrategies), by symbol */
    private final Map<String, Instrument> strategies = new ConcurrentHashMap<>();
    /** the exchanges' ids, by name in capitals */
    private final Map<String, Integer> exchangeIds = new HashMap<>();

    /**
     * The symbols of the symbols file. An option (type 2) is an option on the symbol its name
     * starts with (all but its last twelve characters), a futures option (type 3) on the future its
     * name starts with (up to its first ';').
     *
     * @param startSecond the time the server started, when each price is the file's starting price
     */
    Instruments(SymbolList symbols, long startSecond)
    {
        for (SymbolList.Exchange exchange : symbols.getExchanges())
        {
            exchangeIds.put(exchange.name.toUpperCase(), exchange.id);
        }
        for (SymbolList.Symbol line : symbols.getSymbols())
        {
            if (line.type != Instrument.OPTION && line.type != Instrument.FUTURE_OPTION)
            {
                all.add(Instrument.of(line, startSecond));
            }
        }
        for (SymbolList.Symbol line : symbols.getSymbols())
        {
            if (line.type == Instrument.OPTION || line.type == Instrument.FUTURE_OPTION)
            {
                String root = line.type == Instrument.FUTURE_OPTION ? line.symbol.substring(0, Math.max(0, line.symbol.indexOf(';')))
                    : line.symbol.substring(0, Math.max(0, line.symbol.length() - Instrument.OPTION_TAIL));
                Instrument underlying = find(root, -1);
                if (underlying == null)
                {
                    throw new IllegalArgumentException("no underlying " + root + " for the option " + line.symbol);
                }
                all.add(Instrument.option(line, underlying));
            }
        }
        all.addAll(FutureContracts.spreads(all));
    }

    List<Instrument> all()
    {
        return Collections.unmodifiableList(all);
    }

    /**
     * @return the symbol of that name (any letter case) on that exchange, or on any exchange when
     *         exchange is negative, or the user defined strategy it names; null when there is none
     */
    Instrument find(String symbol, int exchange)
    {
        if (UserStrategies.isStrategy(symbol))
        {
            Instrument strategy = strategies.computeIfAbsent(symbol.toUpperCase(), name -> UserStrategies.instrument(this, name));
            return strategy != null && (exchange < 0 || strategy.exchange == exchange) ? strategy : null;
        }
        for (Instrument instrument : all)
        {
            if (instrument.symbol.equalsIgnoreCase(symbol) && (exchange < 0 || instrument.exchange == exchange))
            {
                return instrument;
            }
        }
        return null;
    }

    /**
     * The symbol a resolve request names. The pipe form is id type, symbol, symbol type, exchange,
     * center; an option comes as its symbol, a space and a center when it has one, and ",O".
     */
    Instrument resolve(String request)
    {
        String text = request.trim();
        if (text.indexOf('|') < 0)
        {
            int comma = text.indexOf(',');
            if (comma >= 0)
            {
                text = text.substring(0, comma);
            }
            int space = text.indexOf(' ');
            if (space >= 0)
            {
                text = text.substring(0, space);
            }
            return find(text, -1);
        }
        String[] parts = text.split("\\|", -1);
        if (parts.length < 2)
        {
            return null;
        }
        int exchange = -1;
        if (parts.length > 3 && !parts[3].isEmpty())
        {
            try
            {
                exchange = Integer.parseInt(parts[3].trim());
            }
            catch (NumberFormatException e)
            {
                // or its name, as "KO,NYSE" (a QuoteWatch row copied out) comes: "T|KO||NYSE|||"
                Integer id = exchangeIds.get(parts[3].trim().toUpperCase());
                if (id == null)
                {
                    return null;
                }
                exchange = id;
            }
        }
        // a Bloomberg-style name, as the alternate id "BLT" of a resolve: the symbol, a space and
        // its market sector
        String symbol = parts[1].trim();
        int space = symbol.indexOf(' ');
        return find(space < 0 ? symbol : symbol.substring(0, space), exchange);
    }

    /**
     * The symbol of the symbol record at the offset: the legacy form (six bytes and the symbol),
     * or exchange byte 255 followed by the extended form (seven 4-byte numbers and the symbol).
     */
    Instrument find(byte[] data, int offset)
    {
        SymbolRecord record = SymbolRecord.read(data, offset);
        return record == null ? null : find(record.symbol, record.exchange);
    }

    /**
     * A symbol record as read from a request.
     */
    static final class SymbolRecord
    {
        final String symbol;
        final int exchange;
        final int end;

        private SymbolRecord(String symbol, int exchange, int end)
        {
            this.symbol = symbol;
            this.exchange = exchange;
            this.end = end;
        }

        static SymbolRecord read(byte[] data, int offset)
        {
            if (data == null || data.length < offset + 7)
            {
                return null;
            }
            int exchange = data[offset + 1] & 0xFF;
            int index = offset + 6;
            if (exchange == 0xFF)
            {
                index++;
                if (data.length < index + 29)
                {
                    return null;
                }
                exchange = ByteBuffer.wrap(data, index, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                index += 28;
            }
            int end = index;
            while (end < data.length && data[end] != 0)
            {
                end++;
            }
            return new SymbolRecord(new String(data, index, end - index, StandardCharsets.US_ASCII), exchange, Math.min(end + 1, data.length));
        }
    }
}

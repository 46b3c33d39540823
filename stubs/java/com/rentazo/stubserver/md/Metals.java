/*
 * Part of the stand-in market-data server (see MarketDataServer). The LME's active contract lists
 * and its block prints (LMEActiveSubscriber, LMEActiveReader, BlockPrintRequester,
 * BlockPrintReader), made from the LME contracts of the symbols file: the symbols of the form
 * root.prompt ("CA.3M") on the exchange the client asks about.
 * - 12/10600 a metal's active contracts (its root, zero terminated, and the exchange): records of
 *   4-byte id and size: 1046 start, 1047 the count, 1048 one contract's symbol record each, 1049
 *   end;
 * - 79/8000 block prints of an exchange (4 bytes): an empty answer, then the prints of the last
 *   quarter of an hour and, each second, the new ones, as ticks of type 49 on the misc
 *   connection: symbol record, price and size (8 bytes each, the price in the symbol's price
 *   base), time (Unix seconds), then issuer (the metal's root), instrument type, description,
 *   Bloomberg id and RIC, zero terminated. A block print is one of the largest tenth of the
 *   contracts' trades. 79/8001 ends them, with an empty answer.
 */
package com.rentazo.stubserver.md;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class Metals
{
    static final int ACTIVE_LIST = 10600;
    static final int BLOCK_PRINTS = 8000;
    static final int STOP_BLOCK_PRINTS = 8001;

    private static final int BLOCK_PRINT_TICK = 49;
    /** the seconds of prints a new subscription gets at once */
    private static final long BACKLOG = 15 * 60;
    /** Series.tradeSize grows with this stream of units: the largest tenth of the trades */
    private static final int TRADE_SIZE_STREAM = 6;
    private static final double BLOCK_UNIT = 0.9;

    private final Instruments instruments;
    /** per logon: the exchanges subscribed, and the last second sent */
    private final Map<Session, Map<Integer, Long>> prints = new ConcurrentHashMap<>();

    private Metals(Instruments instruments)
    {
        this.instruments = instruments;
    }

    static void register(MarketDataServer server, Instruments instruments)
    {
        Metals metals = new Metals(instruments);
        server.register(12, ACTIVE_LIST, metals::activeList);
        server.register(79, BLOCK_PRINTS, metals::subscribe);
        server.register(79, STOP_BLOCK_PRINTS, metals::unsubscribe);
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(run ->
        {
            Thread thread = new Thread(run, "md-block-prints");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(metals::sendPrints, 1, 1, TimeUnit.SECONDS);
    }

    private void activeList(Session session, Request request) throws IOException
    {
        String root = Request.readCString(request.getBuffer());
        byte[] data = request.getData();
        int exchange = data.length >= root.length() + 5 ? request.getBuffer().getInt(root.length() + 1) : -1;
        List<Instrument> contracts = contracts(root, exchange);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Quotes.record(out, 1046, new byte[0]);
        Quotes.record(out, 1047, TickBuilder.le(4).putInt(contracts.size()).array());
        for (Instrument contract : contracts)
        {
            Quotes.record(out, 1048, contract.symbolBytes());
        }
        Quotes.record(out, 1049, new byte[0]);
        session.reply(request, out.toByteArray());
    }

    /**
     * The contracts of a metal on the exchange (any exchange when it is not known).
     */
    List<Instrument> contracts(String root, int exchange)
    {
        List<Instrument> contracts = new ArrayList<>();
        for (Instrument instrument : instruments.all())
        {
            if (instrument.symbol.startsWith(root.toUpperCase() + ".") && (exchange <= 0 || instrument.exchange == exchange))
            {
                contracts.add(instrument);
            }
        }
        return contracts;
    }

    private void subscribe(Session session, Request request) throws IOException
    {
        session.reply(request, new byte[0]);
        if (request.getData().length < 4)
        {
            return;
        }
        int exchange = request.getBuffer().getInt(0);
        long now = now();
        send(session, exchange, now - BACKLOG, now);
        prints.computeIfAbsent(session, key -> new ConcurrentHashMap<>()).put(exchange, now);
    }

    private void unsubscribe(Session session, Request request) throws IOException
    {
        Map<Integer, Long> exchanges = prints.get(session);
        if (exchanges != null && request.getData().length >= 4)
        {
            exchanges.remove(request.getBuffer().getInt(0));
        }
        session.reply(request, new byte[0]);
    }

    private void sendPrints()
    {
        long now = now();
        for (Map.Entry<Session, Map<Integer, Long>> entry : prints.entrySet())
        {
            Session session = entry.getKey();
            if (!session.isOpen())
            {
                prints.remove(session);
                continue;
            }
            for (Map.Entry<Integer, Long> exchange : entry.getValue().entrySet())
            {
                if (exchange.getValue() < now)
                {
                    try
                    {
                        send(session, exchange.getKey(), exchange.getValue(), now);
                    }
                    catch (IOException | RuntimeException e)
                    {
                        session.getServer().log("block prints to " + session.getUser().name + " failed: " + e);
                    }
                    exchange.setValue(now);
                }
            }
        }
    }

    /**
     * Sends the block prints of the exchange's contracts after one second up to and with another.
     */
    private void send(Session session, int exchange, long after, long upTo) throws IOException
    {
        List<byte[]> ticks = new ArrayList<>();
        for (long second = after + 1; second <= upTo; second++)
        {
            for (Instrument instrument : instruments.all())
            {
                if (instrument.exchange == exchange && instrument.symbol.indexOf('.') > 0)
                {
                    long[] trade = blockPrint(instrument, second);
                    if (trade != null)
                    {
                        ticks.add(tick(instrument, trade, second));
                    }
                }
            }
        }
        if (!ticks.isEmpty() && !session.sendTicks(Session.MISC, ticks))
        {
            session.sendTicks(Session.QUOTE, ticks);
        }
    }

    /**
     * The trade at the second when it is a block print, else null.
     */
    static long[] blockPrint(Instrument instrument, long second)
    {
        long[] trade = instrument.series.trade(second);
        return trade != null && instrument.series.unit(TRADE_SIZE_STREAM, second) >= BLOCK_UNIT ? trade : null;
    }

    private static byte[] tick(Instrument instrument, long[] trade, long second)
    {
        String root = instrument.symbol.substring(0, instrument.symbol.indexOf('.'));
        TickBuilder tick = new TickBuilder().symbol(instrument);
        tick.field(116, TickBuilder.NUMBER_TYPE, TickBuilder.le(8).putLong(trade[0]).array());
        tick.field(117, TickBuilder.NUMBER_TYPE, TickBuilder.le(8).putLong(trade[1]).array());
        tick.field(280, TickBuilder.NUMBER_TYPE, TickBuilder.le(4).putInt((int) second).array());
        // the reader takes the texts in their order, whatever their ids
        for (String text : new String[] { root, "Future", instrument.company, "", "" })
        {
            tick.field(136, TickBuilder.TEXT_TYPE, TickBuilder.cstr(text));
        }
        return tick.build(BLOCK_PRINT_TICK, second);
    }

    private static long now()
    {
        return System.currentTimeMillis() / 1000;
    }
}

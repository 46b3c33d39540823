/*
 * Part of the stand-in for the order-entry server (see OrderServer): the analytics service
 * (service 1013 of the order connection), which the program's analytics
 * (com.rentazo.fa.data.analytics.AnalyticsImpl) talk to for the Performance vs Benchmark chart,
 * Analyze Order and the trade manager's analytics columns.
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.rentazo.stubserver.md.SymbolPrices;

/**
 * The analytics service. The field definitions (40960) are answered with one 40966 per field (its
 * id 41001, name 40994 and transport type 40995, which names the field that carries its values:
 * 40997 a double, 40998 an int, 41000 a long, which 41002 also uses for a time in epoch
 * milliseconds), then done (40963, 508 "fieldsDone"). A subscription by account (40970, 60) or by
 * order (40972, 253) names its fields in 41011 ("5, 22, 84") and its update interval in seconds in
 * 41010: it is answered with done (40963, 508 "subscribeDone", the same 41011, 60 and 253), then
 * with a value (40965, type value 1, an update: 60, 253, 41001 and the value) per order and field,
 * sent again each interval while the order works; 40971 and 40973 drop it.
 * <p>
 * The values are computed from the order book and from the market-data stand-in's price series of
 * the order's symbol (the alert service's, see {@link SymbolPrices}) over the order's life, from
 * its first order data to its last, or to now while it works.
 */
final class AnalyticsService
{
    private static final Logger log = LoggerFactory.getLogger(AnalyticsService.class);

    static final int SERVICE = 1013;
    private static final int DOUBLE = 40997;
    private static final int INT = 40998;
    private static final int LONG = 41000;
    private static final int TIME = 41002;

    /** id, name and transport type of the fields served */
    private static final Object[][] FIELDS = { { 5, "Initial Time", TIME }, { 6, "Completed Time", TIME },
            { 10, "Initial Ask", DOUBLE }, { 12, "Initial Bid", DOUBLE }, { 22, "Last Term", DOUBLE },
            { 36, "Largest Spread", DOUBLE }, { 40, "Average Spread", DOUBLE }, { 44, "High", DOUBLE },
            { 48, "High Ask", DOUBLE }, { 52, "High Bid", DOUBLE }, { 56, "Low", DOUBLE }, { 60, "Low Ask", DOUBLE },
            { 64, "Low Bid", DOUBLE }, { 80, "Delta Volume", LONG }, { 84, "VWAP Term", DOUBLE },
            { 96, "Tick Count Last", INT }, { 120, "Ask Volume", LONG }, { 121, "Ask Count", INT },
            { 122, "Bid Volume", LONG }, { 123, "Bid Count", INT }, { 124, "Mid Volume", LONG },
            { 125, "Mid Count", INT }, { 300, "Initial Mid Term", DOUBLE }, { 320, "First Fill Time", TIME } };

    /** the market values of {@link SymbolPrices#between} each field is */
    private static final Map<Integer, String> MARKET = Map.ofEntries(Map.entry(10, "InitialAsk"),
            Map.entry(12, "InitialBid"), Map.entry(22, "LastTerm"), Map.entry(36, "LargestSpread"),
            Map.entry(40, "AverageSpread"), Map.entry(44, "High"), Map.entry(48, "HighAsk"), Map.entry(52, "HighBid"),
            Map.entry(56, "Low"), Map.entry(60, "LowAsk"), Map.entry(64, "LowBid"), Map.entry(80, "Volume"),
            Map.entry(84, "VWAP"), Map.entry(96, "Trades"));

    private final OrderServer server;
    private final SymbolPrices prices;
    private final ScheduledExecutorService updates = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "AnalyticsService updates");
        thread.setDaemon(true);
        return thread;
    });
    /** each session's subscriptions, by "account <number>" or "order <id>" */
    private final Map<Session, Map<String, ScheduledFuture<?>>> subscriptions = new ConcurrentHashMap<>();

    /**
     * @param prices the price series of the symbols (the alert service's), or null
     */
    AnalyticsService(OrderServer server, SymbolPrices prices)
    {
        this.server = server;
        this.prices = prices;
    }

    void close()
    {
        updates.shutdownNow();
    }

    /**
     * @return true if the message was one of the analytics service's
     */
    boolean handle(Session session, int service, WireMessage message) throws IOException
    {
        if (service != SERVICE || session.user == null)
        {
            return false;
        }
        switch (message.getType())
        {
            case 40960:
                for (Object[] field : FIELDS)
                {
                    session.send(SERVICE, new WireMessage(40966).setInt(41001, (Integer) field[0])
                            .setString(40994, (String) field[1]).setInt(40995, (Integer) field[2]));
                }
                session.send(SERVICE, new WireMessage(40963).setString(508, "fieldsDone"));
                return true;
            case 40970:
            case 40972:
                subscribe(session, message);
                return true;
            case 40971:
            case 40973:
                ScheduledFuture<?> dropped = subscriptions(session).remove(key(message));
                if (dropped != null)
                {
                    dropped.cancel(false);
                }
                return true;
            default:
                return false;
        }
    }

    private Map<String, ScheduledFuture<?>> subscriptions(Session session)
    {
        return subscriptions.computeIfAbsent(session, s -> new ConcurrentHashMap<>());
    }

    private static String key(WireMessage message)
    {
        return message.getType() == 40970 || message.getType() == 40971 ? "account " + message.getInt(60, 0)
                : "order " + message.getString(253);
    }

    private void subscribe(Session session, WireMessage message) throws IOException
    {
        Set<Integer> fields = new HashSet<>();
        String fids = message.getString(41011) == null ? "" : message.getString(41011);
        for (String fid : fids.split(","))
        {
            if (fid.trim().matches("\\d+"))
            {
                fields.add(Integer.parseInt(fid.trim()));
            }
        }
        int account = message.getInt(60, 0);
        String orderId = message.getString(253);
        if (orderId != null)
        {
            OrderBook.Order order = server.book().order(orderId);
            account = order == null ? 0 : order.account;
        }
        WireMessage done = new WireMessage(40963).setString(508, "subscribeDone").setString(41011, fids).setInt(60, account);
        if (orderId != null)
        {
            done.setString(253, orderId);
        }
        session.send(SERVICE, done);
        if (!session.holds(account))
        {
            return;
        }
        int subscribedAccount = account;
        Set<String> finished = new HashSet<>();
        Runnable update = () -> {
            try
            {
                if (!server.sessions().contains(session))
                {
                    throw new IOException("the session ended");
                }
                for (OrderBook.Order order : orderId != null ? List.of(server.book().order(orderId))
                        : server.book().orders(List.of(subscribedAccount)))
                {
                    // a working order's values change; those of a done one are sent once
                    if (order.isWorking() || finished.add(order.id))
                    {
                        sendValues(session, order, fields);
                    }
                }
            }
            catch (IOException e)
            {
                log.debug("analytics not sent: " + e.getLocalizedMessage());
                for (ScheduledFuture<?> future : subscriptions(session).values())
                {
                    future.cancel(false);
                }
                subscriptions.remove(session);
            }
            catch (RuntimeException e)
            {
                log.info("analytics of " + key(message) + ": " + e);
            }
        };
        long interval = Math.max(1, message.getInt(41010, 5));
        ScheduledFuture<?> previous = subscriptions(session).put(key(message),
                updates.scheduleWithFixedDelay(update, 0, interval, TimeUnit.SECONDS));
        if (previous != null)
        {
            previous.cancel(false);
        }
    }

    private void sendValues(Session session, OrderBook.Order order, Set<Integer> fields) throws IOException
    {
        for (Map.Entry<Integer, Object> value : values(order).entrySet())
        {
            if (!fields.contains(value.getKey()))
            {
                continue;
            }
            WireMessage data = new WireMessage(40965, 1).setInt(60, order.account).setString(253, order.id)
                    .setInt(41001, value.getKey());
            for (Object[] field : FIELDS)
            {
                if (field[0].equals(value.getKey()))
                {
                    int type = (Integer) field[2];
                    if (type == DOUBLE)
                    {
                        data.setDouble(DOUBLE, ((Number) value.getValue()).doubleValue());
                    }
                    else if (type == INT)
                    {
                        data.setInt(INT, ((Number) value.getValue()).intValue());
                    }
                    else
                    {
                        data.setLong(LONG, ((Number) value.getValue()).longValue());
                    }
                }
            }
            session.send(SERVICE, data);
        }
    }

    /**
     * The order's values by field id: its times from the order data sent for it and from its
     * fills, the market over its life, and where its fills traded against the quote then (at the
     * ask or above, at the bid or below, or between).
     */
    private Map<Integer, Object> values(OrderBook.Order order)
    {
        Map<Integer, Object> values = new LinkedHashMap<>();
        long first = 0;
        long last = 0;
        for (WireMessage report : server.book().log(List.of(order.account)))
        {
            if (order.id.equals(report.getString(17)) && report.has(110))
            {
                last = millis(report.bytes(110));
                first = first == 0 ? last : first;
            }
        }
        if (first == 0)
        {
            return values;
        }
        long end = order.isWorking() ? System.currentTimeMillis() : last;
        values.put(5, first);
        if (!order.isWorking())
        {
            values.put(6, last);
        }
        Map<String, Object> market = prices == null ? null : prices.between(order.symbol(), first / 1000, Math.max(first, end) / 1000);
        if (market != null)
        {
            for (Map.Entry<Integer, String> field : MARKET.entrySet())
            {
                values.put(field.getKey(), market.get(field.getValue()));
            }
            values.put(300, ((Double) market.get("InitialBid") + (Double) market.get("InitialAsk")) / 2);
        }
        long[] atAsk = new long[2];
        long[] atBid = new long[2];
        long[] atMid = new long[2];
        List<OrderBook.Fill> fills = new ArrayList<>();
        for (OrderBook.Fill fill : server.book().fills(List.of(order.account)))
        {
            if (fill.order == order)
            {
                fills.add(fill);
            }
        }
        for (OrderBook.Fill fill : fills)
        {
            long time = fill.time.toInstant().toEpochMilli();
            values.putIfAbsent(320, time);
            double[] quote = prices == null ? null : prices.quoteAt(order.symbol(), time / 1000);
            if (quote != null)
            {
                long[] side = fill.price >= quote[1] ? atAsk : fill.price <= quote[0] ? atBid : atMid;
                side[0] += fill.quantity;
                side[1]++;
            }
        }
        if (market != null && !fills.isEmpty())
        {
            values.put(120, atAsk[0]);
            values.put(121, atAsk[1]);
            values.put(122, atBid[0]);
            values.put(123, atBid[1]);
            values.put(124, atMid[0]);
            values.put(125, atMid[1]);
        }
        return values;
    }

    /** @return the epoch milliseconds of a date and time as the order data carries it (110) */
    private static long millis(byte[] time)
    {
        return WireMessage.dateTime(time).toInstant().toEpochMilli();
    }
}

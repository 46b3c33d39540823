/*
 * Part of the stand-in for the market-data server; see MarketDataServer. The market data of the
 * symbols file: the handlers of resolve, quotes, history, depth, news, symbol lookup and option
 * chains, and the timer that sends what moves. Each logon keeps its own subscriptions:
 * - quotes (11/1284, options 11/1227 or 25/2298) until 11/1201: each second the quote ticks of
 *   the seconds since the last, on the quote connection;
 * - depth (24/2233, at best 106/2277) until 24/2234 or 106/2278: each second the entries that
 *   changed, on the dob connection;
 * - news (13/1415) until 13/1416: a story file added to the news folder (the folder "news" next
 *   to the settings folder) reaches each subscription it matches, on the misc connection.
 */
package com.rentazo.stubserver.md;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class FeedHandlers
{
    /** the most seconds of quotes one timer run catches up on */
    private static final int MAX_CATCH_UP = 10;

    private final MarketDataServer server;
    private final Instruments instruments;
    private final News news;
    private final Map<Session, Feeds> feeds = new ConcurrentHashMap<>();

    private FeedHandlers(MarketDataServer server, Path newsFolder)
    {
        this.server = server;
        this.instruments = new Instruments(server.getSymbols(), now());
        this.news = new News(newsFolder);
        news.scan();
    }

    /**
     * Registers the handlers with the server and starts the timer.
     */
    public static FeedHandlers register(MarketDataServer server)
    {
        Path settings = server.getSettingsFolder().toAbsolutePath();
        FeedHandlers handlers = new FeedHandlers(server, settings.resolveSibling("news"));
        handlers.registerHandlers();
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(run ->
        {
            Thread thread = new Thread(run, "md-feeds");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(handlers::sendUpdates, 1, 1, TimeUnit.SECONDS);
        return handlers;
    }

    private void registerHandlers()
    {
        server.register(37, 2242, (session, request) -> resolve(session, request, true));
        server.register(37, 2209, (session, request) -> resolve(session, request, false));
        server.register(25, 2225, (session, request) -> resolve(session, request, false));
        server.register(37, 2235, this::listings);
        server.register(11, 1284, this::subscribe);
        server.register(11, 1227, this::subscribe);
        // an option named outside a chain (its symbol record, user and domain), and its refresh
        server.register(25, 2298, this::subscribe);
        server.register(14, 1521, this::refresh);
        server.register(25, 2601, this::refresh);
        server.register(11, 1201, this::unsubscribe);
        for (int message : new int[] { History.DAILY, History.WEEKLY, History.MONTHLY, History.TICKS, History.INTRADAY })
        {
            server.register(15, message, (session, request) -> answer(session, request,
                History.answer(request.getMessage(), request.getData(), instruments, now())));
        }
        server.register(24, 2233, (session, request) -> subscribeDepth(session, request, false));
        server.register(106, 2277, (session, request) -> subscribeDepth(session, request, true));
        server.register(24, 2234, (session, request) -> unsubscribeDepth(session, request, false));
        server.register(106, 2278, (session, request) -> unsubscribeDepth(session, request, true));
        server.register(13, News.SUBSCRIBE, this::subscribeNews);
        server.register(13, News.HEADLINES, (session, request) -> session.reply(request, news.headlines(request.getData())));
        server.register(13, News.UNSUBSCRIBE, this::unsubscribeNews);
        server.register(13, News.STORY, (session, request) ->
        {
            byte[] story = news.story(request.getData());
            answer(session, request, story == null ? Reply.error(Quotes.NOT_FOUND) : Reply.of(story));
        });
        for (int message : new int[] { Lookup.COUNTS, Lookup.PAGE, Lookup.WEIGHTED })
        {
            server.register(117, message, (session, request) -> answer(session, request,
                Lookup.answer(request.getMessage(), request.getData(), instruments)));
        }
        RequestHandler chains = (session, request) -> answer(session, request,
            OptionChains.answer(request.getMessage(), request.getData(), instruments));
        server.register(25, OptionChains.CHAIN, chains);
        server.register(11, OptionChains.CHAIN_WITH_TYPE, chains);
        server.register(25, OptionChains.UNDERLYING, chains);
    }

    Instruments instruments()
    {
        return instruments;
    }

    private static long now()
    {
        return System.currentTimeMillis() / 1000;
    }

    private static void answer(Session session, Request request, Reply reply) throws IOException
    {
        session.reply(request, reply.error, reply.body);
    }

    private Feeds feeds(Session session)
    {
        return feeds.computeIfAbsent(session, key -> new Feeds());
    }

    // ------------------------------------------------------------------ quotes

    private void resolve(Session session, Request request, boolean withName) throws IOException
    {
        Instrument instrument = instruments.resolve(Request.readCString(request.getBuffer()));
        if (instrument == null)
        {
            session.reply(request, Quotes.NOT_FOUND, new byte[0]);
            return;
        }
        session.reply(request, withName ? Quotes.resolveWithName(instrument) : Quotes.resolveAsTick(instrument, now()));
    }

    /**
     * The exchanges a symbol trades on (37/2235), which the client asks for when a symbol comes
     * with a starting exchange, as QuoteWatch's contract roll sends it.
     */
    private void listings(Session session, Request request) throws IOException
    {
        Instrument named = instruments.resolve(Request.readCString(request.getBuffer()));
        if (named == null)
        {
            session.reply(request, Quotes.NOT_FOUND, new byte[0]);
            return;
        }
        List<Instrument> listings = new ArrayList<>();
        for (Instrument instrument : instruments.all())
        {
            if (instrument.symbol.equals(named.symbol))
            {
                listings.add(instrument);
            }
        }
        session.reply(request, Quotes.listings(listings));
    }

    private void subscribe(Session session, Request request) throws IOException
    {
        Instrument instrument = instruments.find(request.getData(), 0);
        if (instrument == null)
        {
            session.reply(request, Quotes.NOT_FOUND, new byte[0]);
            return;
        }
        long now = now();
        feeds(session).quotes.put(instrument, now);
        session.reply(request, Quotes.snapshot(instrument, now));
    }

    private void refresh(Session session, Request request) throws IOException
    {
        Instrument instrument = instruments.find(request.getData(), 0);
        if (instrument == null)
        {
            session.reply(request, Quotes.NOT_FOUND, new byte[0]);
            return;
        }
        session.reply(request, Quotes.snapshot(instrument, now()));
    }

    private void unsubscribe(Session session, Request request) throws IOException
    {
        Instrument instrument = instruments.find(request.getData(), 0);
        if (instrument != null)
        {
            feeds(session).quotes.remove(instrument);
        }
        session.reply(request, new byte[0]);
    }

    // ------------------------------------------------------------------ depth

    private void subscribeDepth(Session session, Request request, boolean atBest) throws IOException
    {
        Instrument instrument = request.getData().length > 4 ? instruments.find(request.getData(), 4) : null;
        if (instrument == null)
        {
            session.reply(request, Quotes.NOT_FOUND, new byte[0]);
            return;
        }
        int mask = request.getBuffer().getInt(0);
        long now = now();
        feeds(session).depth.put(new DepthKey(instrument, atBest), new long[] { mask, now });
        session.reply(request, Depth.refresh(instrument, atBest, depthMask(mask), now));
    }

    /** the contributor types the montage counts as electronic books (MMEntry's ECN mask) */
    private static final int ECN_TYPES = 0x3ff89b6;

    /**
     * The contributor mask the entries carry: one the subscription asked for, an electronic
     * book's where it asks for those, as the montage shows those at all hours and hides market
     * makers outside market hours.
     */
    private static int depthMask(long mask)
    {
        int ecn = (int) mask & ECN_TYPES;
        return ecn != 0 ? Integer.lowestOneBit(ecn) : mask == 0 ? 1 : Integer.lowestOneBit((int) mask);
    }

    private void unsubscribeDepth(Session session, Request request, boolean atBest) throws IOException
    {
        Instrument instrument = request.getData().length > 4 ? instruments.find(request.getData(), 4) : null;
        if (instrument != null)
        {
            feeds(session).depth.remove(new DepthKey(instrument, atBest));
        }
        session.reply(request, new byte[0]);
    }

    // ------------------------------------------------------------------ news

    private void subscribeNews(Session session, Request request) throws IOException
    {
        News.Subscription subscription = news.subscribe(request.getData());
        feeds(session).news.put(subscription.id, subscription);
        session.reply(request, TickBuilder.le(4).putInt(subscription.id).array());
    }

    private void unsubscribeNews(Session session, Request request) throws IOException
    {
        if (request.getData().length >= 4)
        {
            feeds(session).news.remove(request.getBuffer().getInt(0));
        }
        session.reply(request, new byte[0]);
    }

    // ------------------------------------------------------------------ the timer

    private void sendUpdates()
    {
        long now = now();
        List<News.Story> stories = news.scan();
        for (Map.Entry<Session, Feeds> entry : feeds.entrySet())
        {
            Session session = entry.getKey();
            if (!session.isOpen())
            {
                feeds.remove(session);
                continue;
            }
            try
            {
                entry.getValue().send(session, now, stories);
            }
            catch (IOException | RuntimeException e)
            {
                server.log("feed to " + session.getUser().name + " failed: " + e);
            }
        }
    }

    /**
     * The subscriptions of one logon.
     */
    private static final class Feeds
    {
        /** quotes: the last second sent */
        final Map<Instrument, Long> quotes = new ConcurrentHashMap<>();
        /** depth: contributor mask and the last second sent */
        final Map<DepthKey, long[]> depth = new ConcurrentHashMap<>();
        final Map<Integer, News.Subscription> news = new ConcurrentHashMap<>();

        void send(Session session, long now, List<News.Story> stories) throws IOException
        {
            List<byte[]> ticks = new ArrayList<>();
            for (Map.Entry<Instrument, Long> quote : quotes.entrySet())
            {
                if (quote.getValue() < now)
                {
                    ticks.addAll(Quotes.between(quote.getKey(), Math.max(quote.getValue(), now - MAX_CATCH_UP), now));
                    quote.setValue(now);
                }
            }
            if (!ticks.isEmpty())
            {
                session.sendTicks(Session.QUOTE, ticks);
            }
            ticks.clear();
            for (Map.Entry<DepthKey, long[]> book : depth.entrySet())
            {
                long[] state = book.getValue();
                if (state[1] < now)
                {
                    DepthKey key = book.getKey();
                    ticks.addAll(Depth.updates(key.instrument, key.atBest, depthMask(state[0]), state[1], now));
                    state[1] = now;
                }
            }
            if (!ticks.isEmpty() && !session.sendTicks(Session.DOB, ticks))
            {
                session.sendTicks(Session.QUOTE, ticks);
            }
            ticks.clear();
            for (News.Story story : stories)
            {
                for (News.Subscription subscription : news.values())
                {
                    if (subscription.wants(story))
                    {
                        ticks.addAll(News.ticks(story, subscription.id));
                    }
                }
            }
            if (!ticks.isEmpty() && !session.sendTicks(Session.MISC, ticks))
            {
                session.sendTicks(Session.QUOTE, ticks);
            }
        }
    }

    private static final class DepthKey
    {
        final Instrument instrument;
        final boolean atBest;

        DepthKey(Instrument instrument, boolean atBest)
        {
            this.instrument = instrument;
            this.atBest = atBest;
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof DepthKey && ((DepthKey) other).instrument == instrument && ((DepthKey) other).atBest == atBest;
        }

        @Override
        public int hashCode()
        {
            return instrument.hashCode() * 2 + (atBest ? 1 : 0);
        }
    }
}

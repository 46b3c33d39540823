/*
 * Part of the stand-in for the market-data ("authentication") server; see MarketDataServer.
 */
package com.rentazo.stubserver.md;

import java.nio.charset.StandardCharsets;

/**
 * The lists the client asks for right after its logon and waits for before its main window
 * opens: the exchanges (956) and currencies (527) made from the symbols file, and the others in
 * their plainest valid form (no exchange mappings, tick rules, center mappings, LME metals,
 * extended symbol types or Bloomberg lists).
 */
final class StartupReplies
{
    /** Exchange id of the currencies. */
    static final int CURRENCY_EXCHANGE = 95;

    private StartupReplies()
    {
    }

    static void register(MarketDataServer server)
    {
        server.register(10, 956, StartupReplies::exchanges);
        server.register(10, 527, StartupReplies::currencies);
        // exchange code map: start record, then its end
        server.register(10, 904, (session, request) -> session.reply(request,
            new Session.Body().putIntField(205, 0).putIntField(207, 0).toBytes()));
        // unsupported exchange map: start record, then its end
        server.register(10, 951, (session, request) -> session.reply(request,
            new Session.Body().putIntField(1200, 0).putIntField(1202, 0).toBytes()));
        // the version string, the connection info, tick rules, center mappings, LME metals,
        // extended symbol types, no-clip depth exchanges and the Bloomberg lists: nothing to list
        RequestHandler empty = (session, request) -> session.reply(request, new byte[0]);
        server.register(11, 1290, empty);
        server.register(21, 2269, empty);
        server.register(12, 1317, empty);
        server.register(10, 955, empty);
        server.register(10, 974, empty);
        server.register(10, 979, empty);
        server.register(10, 997, empty);
        server.register(10, 21206, empty);
        server.register(10, 21210, empty);
    }

    /**
     * Start record (16), one record (17) per exchange of id, name and description, records of
     * id and time zone (830), of id and country (827) and of id and supported flag (824) per
     * exchange, of id (844) per exchange that takes user defined strategies, end record (18).
     */
    private static void exchanges(Session session, Request request) throws java.io.IOException
    {
        Session.Body body = new Session.Body().putField(16, new byte[0]);
        for (SymbolList.Exchange exchange : session.getServer().getSymbols().getExchanges())
        {
            body.putField(17, new Session.Body().putInt(exchange.id).putCString(exchange.name)
                .putCString(exchange.description).toBytes());
        }
        for (SymbolList.Exchange exchange : session.getServer().getSymbols().getExchanges())
        {
            body.putField(830, new Session.Body().putInt(exchange.id).putCString(exchange.timeZone).toBytes());
            body.putField(827, new Session.Body().putInt(exchange.id).putCString(exchange.country).toBytes());
            body.putField(824, new Session.Body().putInt(exchange.id).putByte(1).toBytes());
            if (exchange.userSpreads)
            {
                body.putIntField(844, exchange.id);
            }
        }
        session.reply(request, body.putField(18, new byte[0]).toBytes());
    }

    /**
     * Start record (950); per symbol on the currency exchange its key (952), full name (953) and
     * active flag (956); end record (951). The client reads a text record's size as the text's
     * length without its NUL, which follows.
     */
    private static void currencies(Session session, Request request) throws java.io.IOException
    {
        Session.Body body = new Session.Body().putField(950, new byte[0]);
        for (SymbolList.Symbol symbol : session.getServer().getSymbols().getSymbols())
        {
            if (symbol.exchange == CURRENCY_EXCHANGE)
            {
                putText(body, 952, symbol.symbol);
                putText(body, 953, symbol.company);
                putText(body, 956, "T");
            }
        }
        session.reply(request, body.putField(951, new byte[0]).toBytes());
    }

    private static void putText(Session.Body body, int fid, String text)
    {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        body.putInt(fid).putInt(bytes.length).putBytes(bytes).putByte(0);
    }
}

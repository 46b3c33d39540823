/*
 * Part of the stand-in for the order-entry server (see OrderServer): the user defined strategies
 * of the client's User Defined Exchange Strategies window, and QuoteWatch's requests for quote.
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.SymbolPrices;
import com.rentazo.stubserver.md.UserStrategies;

/**
 * Creates the strategies the client asks for (1615: the request's fields, its legs nested in 672)
 * and answers the user-spread query of the pending orders service (1021): 27175 with the query's
 * id in its type field, answered with start (27176, the server's id in 26925), each of the user's
 * strategies (27174) and complete (27177). A strategy is the create request's fields with its
 * request id (1621), its time (112) and its state (25): approved (3) with its own symbol as its
 * datafeed id (1626), or rejected (14) with the reason (45). Its symbol comes from its legs (two or
 * more, each bought or sold in its ratio), checked against the symbols file the alert file names
 * (UserStrategies): the market-data stand-in resolves and prices that symbol. A new strategy
 * reaches every open query of its user. Strategies are kept only while the stand-in runs.
 * <p>
 * A request for quote (1630) on a symbol of an exchange that takes strategies, or on a strategy
 * (its legs nested in 672 as the create request's), for an account of the user's enabled for
 * strategies, is sent on to the exchange (25 = 1) and accepted there (3), or rejected (14) with the
 * reason (45); each answer names the request by its 1091.
 */
final class UserStrategyService
{
    /** the account flag (1330) of an account enabled for user defined strategies */
    static final int ACCOUNT_FLAG = 0x40000;

    private static final int PENDING_SERVICE = 1021;
    private static final int CREATE = 1615;
    private static final int REQUEST_FOR_QUOTE = 1630;
    private static final int SENT = 1;
    private static final int QUERY = 27175;
    private static final int QUERY_START = 27176;
    private static final int STRATEGY = 27174;
    private static final int QUERY_COMPLETE = 27177;
    private static final int APPROVED = 3;
    private static final int REJECTED = 14;

    /** A session's query: the client's id (the type value) and the server's. */
    private static final class Query
    {
        final Session session;
        final int clientId;
        final int serverId;

        Query(Session session, int clientId, int serverId)
        {
            this.session = session;
            this.clientId = clientId;
            this.serverId = serverId;
        }
    }

    private final OrderServer server;
    private final Map<String, List<WireMessage>> strategies = new HashMap<>();
    private final List<Query> queries = new ArrayList<>();

    UserStrategyService(OrderServer server)
    {
        this.server = server;
    }

    /**
     * @return whether the message is one the service answers
     */
    boolean handle(Session session, WireMessage message) throws IOException
    {
        if (message.getType() == QUERY)
        {
            query(session, message.getTypeValue());
        }
        else if (message.getType() == CREATE)
        {
            create(session, message);
        }
        else if (message.getType() == REQUEST_FOR_QUOTE)
        {
            requestForQuote(session, message);
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * @return whether the server's query id is one of an open query
     */
    synchronized boolean knows(int serverId)
    {
        return queries.stream().anyMatch(query -> query.serverId == serverId);
    }

    private void query(Session session, int clientId) throws IOException
    {
        Query query = new Query(session, clientId, server.nextQueryId());
        List<WireMessage> own;
        synchronized (this)
        {
            queries.removeIf(open -> !server.sessions().contains(open.session));
            queries.add(query);
            own = new ArrayList<>(strategies.getOrDefault(session.logonName, new ArrayList<>()));
        }
        session.send(PENDING_SERVICE, new WireMessage(QUERY_START, clientId).setInt(26925, query.serverId));
        for (WireMessage strategy : own)
        {
            send(query, strategy);
        }
        session.send(PENDING_SERVICE, new WireMessage(QUERY_COMPLETE, clientId).setInt(26925, query.serverId));
    }

    private void create(Session session, WireMessage request) throws IOException
    {
        WireMessage strategy = new WireMessage(STRATEGY).addAll(request).setString(1621, request.getString(17))
                .setTime(112, ZonedDateTime.now(WireMessage.NEW_YORK));
        try
        {
            strategy.setString(1626, symbol(request)).setInt(25, APPROVED);
        }
        catch (IllegalArgumentException e)
        {
            strategy.setInt(25, REJECTED).setString(45, e.getMessage());
        }
        List<Query> open = new ArrayList<>();
        synchronized (this)
        {
            strategies.computeIfAbsent(session.logonName, user -> new ArrayList<>()).add(strategy);
            for (Query query : queries)
            {
                if (session.logonName.equals(query.session.logonName) && server.sessions().contains(query.session))
                {
                    open.add(query);
                }
            }
        }
        for (Query query : open)
        {
            send(query, strategy);
        }
    }

    private void requestForQuote(Session session, WireMessage request) throws IOException
    {
        WireMessage answer = new WireMessage(REQUEST_FOR_QUOTE).setString(1091, request.getString(1091))
                .setString(19, request.getString(19));
        try
        {
            int account = request.getInt(60, 0);
            if (session.user.accounts.stream().noneMatch(own -> own.number == account && own.userSpreads))
            {
                throw new IllegalArgumentException("Account " + account + " is not enabled for user defined strategies");
            }
            SymbolPrices prices = server.alerts().prices();
            SymbolList.Symbol listed = prices == null ? null : prices.symbols().find(request.getString(19), request.getInt(29, -1));
            if (listed == null)
            {
                // not a listed symbol: a strategy, whose legs must make one
                symbol(request);
            }
            else if (prices.symbols().getExchanges().stream().noneMatch(exchange -> exchange.id == listed.exchange && exchange.userSpreads))
            {
                throw new IllegalArgumentException(listed.symbol + "'s exchange takes no requests for quote");
            }
        }
        catch (IllegalArgumentException e)
        {
            session.send(Session.ORDER_SERVICE, answer.setInt(25, REJECTED).setString(45, e.getMessage()));
            return;
        }
        session.send(Session.ORDER_SERVICE, answer.setInt(25, SENT));
        session.send(Session.ORDER_SERVICE, answer.setInt(25, APPROVED));
    }

    private void send(Query query, WireMessage strategy) throws IOException
    {
        query.session.send(PENDING_SERVICE, new WireMessage(STRATEGY, query.clientId).addAll(strategy).setInt(26925, query.serverId));
    }

    /**
     * The symbol of a strategy whose legs (its nested messages: symbol 19, side 26, ratio 674) buy
     * and sell two or more symbols, each in its ratio.
     *
     * @throws IllegalArgumentException with the reason the strategy is refused
     */
    private String symbol(WireMessage request)
    {
        SymbolPrices prices = server.alerts().prices();
        if (prices == null)
        {
            throw new IllegalArgumentException("No symbols file to check the legs against");
        }
        List<String> symbols = new ArrayList<>();
        List<Integer> ratios = new ArrayList<>();
        for (byte[] bytes : request.getAll(672))
        {
            WireMessage leg = WireMessage.parse(bytes, 0, bytes.length);
            int side = leg == null ? 0 : leg.getInt(26, 0);
            int ratio = leg == null ? 0 : (int) leg.getDouble(674, 1);
            if ((side != 1 && side != 2) || ratio < 1)
            {
                throw new IllegalArgumentException("Each leg of a strategy buys or sells a symbol in a ratio of 1 or more");
            }
            symbols.add(leg.getString(19));
            ratios.add(side == 1 ? ratio : -ratio);
        }
        return UserStrategies.symbol(prices.symbols(), symbols, ratios);
    }
}

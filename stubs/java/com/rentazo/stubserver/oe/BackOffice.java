/*
 * Part of the stand-in for the order-entry server (see OrderServer): the back office of the
 * Allocation & Bunching window, computed from the order book. The trades to allocate are the
 * filled orders of an account, the bunches join trades of one symbol and side, and the
 * allocations give the shares of a trade or bunch to the user's accounts. It also keeps the
 * reviews of the orders, which the review column marks and Track Reviews shows, and each
 * company's fee types, which the allocations offer.
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The A&B messages of the order service (17). Every reply to a query of the window is typed with
 * the window's trades-only reference (-4), which it takes for any account; View Bunch's query is
 * answered under its own reference (-5).
 * <ul>
 * <li>341 allocation accounts of the account 60: 337 clear, 339 for each account the user holds
 * (60, 24, 145) and for each allocation account added under the account, 338 done.</li>
 * <li>255 add, 369 change and 256 remove an allocation account (its trading account 60, long
 * name 24, short name 145 and commission fields): each is answered with the list again (341);
 * an allocation account is named by its trading account and long name.</li>
 * <li>48 trades of the account 60: 57 clear, 83 for each filled order (the order data with its
 * trade id 85, shares 22 = the filled shares, average price 68 and allocated shares 84) and each
 * bunch (also 247, 223 and the count 1394), 58 done. A 48 that names a bunch 247 (View Bunch's)
 * is answered the same way with the trades the bunch took in.</li>
 * <li>82 allocations of the account 60: 258 clear, 236 for each allocation (237), 259 done.</li>
 * <li>230 bunch the trades named by 85/247: 231 for each trade taken in, 83 for the bunch. A
 * bunch named takes its own trades into the new bunch and is dropped.</li>
 * <li>231 split the bunch 247 with no shares allocated: 231 for the bunch, 83 for each trade it
 * took in.</li>
 * <li>233 allocate shares 22 of the trade 85/247 to the account 60: 236 for the allocation and 83
 * for the trade with its allocated shares (231 when all are allocated).</li>
 * <li>234 take back the allocations 237: 234 for each, 83 for the trade.</li>
 * <li>1337 mark the order 253 reviewed or not (1338): its order data carries the flag from then on,
 * and the review is kept: the order data as it stood, with who reviewed it (45) and when (110),
 * sent as a 1339 to the sessions that see the account, whose review windows showing the order
 * add it.</li>
 * <li>1339 track the reviews of the order 253: a 1339 with the request's review id (1340) for each
 * order data sent for it, then for each of its reviews; for an order the user doesn't hold, one
 * 1339 that names the order and the review id but holds no order data, which the review window
 * takes as none.</li>
 * <li>1218 the fee types of the company 495: a request (1218=1) is answered with a 1218 holding
 * each of the company's fee types as a 1215; a save (1218=0) keeps the fee types it holds as the
 * company's and is answered the same way.</li>
 * </ul>
 */
final class BackOffice
{
    private static final Logger log = LoggerFactory.getLogger(BackOffice.class);

    private static final int ORDER_SERVICE = 17;
    private static final int TRADES_ONLY = -4;

    /** A trade to allocate: one filled order, or a bunch of them. */
    private static final class Trade
    {
        final int id;
        final int account;
        final WireMessage fields;
        final List<Trade> parts = new ArrayList<>();
        Trade bunch;

        Trade(int id, int account, WireMessage fields)
        {
            this.id = id;
            this.account = account;
            this.fields = fields;
        }
    }

    private final OrderServer server;
    /** the trade of each filled order, by order id */
    private final Map<String, Trade> orderTrades = new LinkedHashMap<>();
    private final Map<Integer, Trade> trades = new LinkedHashMap<>();
    private final Map<Integer, WireMessage> allocations = new LinkedHashMap<>();
    /** the allocation accounts added, by trading account and long name */
    private final Map<String, WireMessage> allocationAccounts = new LinkedHashMap<>();
    /** the reviews of each order, by order id, oldest first */
    private final Map<String, List<WireMessage>> reviews = new LinkedHashMap<>();
    /** the fee types of each company, by company id */
    private final Map<Integer, List<byte[]>> feeTypes = new LinkedHashMap<>();
    private int nextId = 1;

    BackOffice(OrderServer server)
    {
        this.server = server;
    }

    /**
     * @return false when the message is none of the back office's
     */
    synchronized boolean handle(Session session, WireMessage message) throws IOException
    {
        switch (message.getType())
        {
            case 341:
                allocationAccounts(session, message.getInt(60, 0));
                return true;
            case 255:
            case 369:
            case 256:
                editAllocationAccount(session, message);
                return true;
            case 48:
                if (message.has(247))
                {
                    bunchQuery(session, message);
                }
                else
                {
                    tradesQuery(session, message.getInt(60, 0));
                }
                return true;
            case 82:
                allocationsQuery(session, message.getInt(60, 0));
                return true;
            case 230:
                bunch(session, message);
                return true;
            case 231:
                unbunch(session, message);
                return true;
            case 233:
                allocate(session, message);
                return true;
            case 234:
                unallocate(session, message);
                return true;
            case 1337:
                review(session, message);
                return true;
            case 1339:
                reviewsQuery(session, message);
                return true;
            case 1218:
                feeTypes(session, message);
                return true;
            default:
                return false;
        }
    }

    private void allocationAccounts(Session session, int account) throws IOException
    {
        session.send(ORDER_SERVICE, new WireMessage(337, TRADES_ONLY));
        for (Users.Account own : server.users().accounts(session.user))
        {
            session.send(ORDER_SERVICE, new WireMessage(339, TRADES_ONLY).setInt(60, own.number)
                    .setString(24, own.name).setString(145, own.name));
        }
        for (WireMessage added : allocationAccounts.values())
        {
            if (added.getInt(60, 0) == account)
            {
                session.send(ORDER_SERVICE, new WireMessage(339, TRADES_ONLY).addAll(added));
            }
        }
        session.send(ORDER_SERVICE, new WireMessage(338, TRADES_ONLY));
    }

    private void editAllocationAccount(Session session, WireMessage message) throws IOException
    {
        int account = message.getInt(60, 0);
        String key = account + ":" + message.getString(24);
        if (!session.holds(account) || message.getString(24) == null)
        {
            session.send(ORDER_SERVICE, new WireMessage(369, TRADES_ONLY).setString(73,
                    "An allocation account needs a name and one of the user's accounts."));
            return;
        }
        if (message.getType() == 256)
        {
            allocationAccounts.remove(key);
        }
        else
        {
            WireMessage added = new WireMessage(339).addAll(message);
            allocationAccounts.put(key, added.remove(51).remove(49));
        }
        allocationAccounts(session, account);
    }

    /** Makes a trade of each filled order of the accounts the user holds not made yet. */
    private void collectTrades(Session session)
    {
        List<Integer> held = server.users().held(session.user);
        List<OrderBook.Fill> fills = server.book().fills(held);
        for (OrderBook.Order order : server.book().orders(held))
        {
            if (order.filled > 0 && !orderTrades.containsKey(order.id))
            {
                // the order data of its fill, which carries when it filled (110)
                OrderBook.Fill fill = fills.stream()
                        .filter(each -> each.order == order).reduce((earlier, later) -> later).orElse(null);
                WireMessage fields = server.book().report(order, fill);
                fields.setInt(22, order.filled).setDouble(68, order.averagePrice());
                Trade trade = new Trade(nextId++, order.account, fields);
                orderTrades.put(order.id, trade);
                trades.put(trade.id, trade);
            }
        }
    }

    private WireMessage row(Trade trade)
    {
        WireMessage row = new WireMessage(83, TRADES_ONLY).addAll(trade.fields);
        row.setInt(85, trade.id).setInt(84, allocated(trade));
        if (!trade.parts.isEmpty())
        {
            row.setInt(247, trade.id).setInt(223, 1).setInt(1394, trade.parts.size());
        }
        return row;
    }

    private int allocated(Trade trade)
    {
        int shares = 0;
        for (WireMessage allocation : allocations.values())
        {
            if (allocation.getInt(85, 0) == trade.id)
            {
                shares += allocation.getInt(22, 0);
            }
        }
        return shares;
    }

    private void tradesQuery(Session session, int account) throws IOException
    {
        collectTrades(session);
        session.send(ORDER_SERVICE, new WireMessage(57, TRADES_ONLY).setInt(60, account));
        for (Trade trade : trades.values())
        {
            if (trade.account == account && trade.bunch == null && allocated(trade) < trade.fields.getInt(22, 0))
            {
                session.send(ORDER_SERVICE, row(trade));
            }
        }
        session.send(ORDER_SERVICE, new WireMessage(58, TRADES_ONLY).setInt(60, account));
    }

    /** The trades a bunch took in, typed with the request's reference as View Bunch asks. */
    private void bunchQuery(Session session, WireMessage message) throws IOException
    {
        Trade bunch = named(message);
        int type = message.getTypeValue();
        session.send(ORDER_SERVICE, new WireMessage(57, type).setInt(60, message.getInt(60, 0)));
        for (Trade part : bunch != null ? bunch.parts : List.<Trade>of())
        {
            session.send(ORDER_SERVICE, new WireMessage(83, type).addAll(row(part)));
        }
        session.send(ORDER_SERVICE, new WireMessage(58, type).setInt(60, message.getInt(60, 0)));
    }

    private void allocationsQuery(Session session, int account) throws IOException
    {
        session.send(ORDER_SERVICE, new WireMessage(258, TRADES_ONLY).setInt(60, account));
        for (WireMessage allocation : allocations.values())
        {
            Trade trade = trades.get(allocation.getInt(85, 0));
            if (trade != null && trade.account == account)
            {
                session.send(ORDER_SERVICE, new WireMessage(236, TRADES_ONLY).addAll(allocation));
            }
        }
        session.send(ORDER_SERVICE, new WireMessage(259, TRADES_ONLY).setInt(60, account));
    }

    /** The trade a request names by its bunched id (247) or trade id (85). */
    private Trade named(WireMessage message)
    {
        return trades.get(message.has(247) ? message.getInt(247, 0) : message.getInt(85, 0));
    }

    private void bunch(Session session, WireMessage message) throws IOException
    {
        collectTrades(session);
        List<Trade> parts = new ArrayList<>();
        List<Integer> ids = new ArrayList<>(message.getInts(247));
        ids.addAll(message.getInts(85));
        for (int id : ids)
        {
            Trade trade = trades.get(id);
            if (trade != null && trade.bunch == null && !parts.contains(trade) && allocated(trade) == 0)
            {
                parts.add(trade);
            }
        }
        if (parts.size() < 2)
        {
            session.send(ORDER_SERVICE, new WireMessage(73, TRADES_ONLY).setString(45,
                    "A bunch takes two or more trades that are not allocated."));
            return;
        }
        WireMessage first = parts.get(0).fields;
        int shares = 0;
        double value = 0;
        for (Trade part : parts)
        {
            if (part.fields.getInt(26, 0) != first.getInt(26, 0)
                    || !String.valueOf(part.fields.getString(19)).equals(first.getString(19)))
            {
                session.send(ORDER_SERVICE, new WireMessage(73, TRADES_ONLY).setString(45,
                        "Only trades of one symbol and side are bunched."));
                return;
            }
            shares += part.fields.getInt(22, 0);
            value += part.fields.getInt(22, 0) * part.fields.getDouble(68, 0);
        }
        WireMessage fields = new WireMessage(83).addAll(first);
        fields.setInt(22, shares).setDouble(68, value / shares).setInt(81, 1).setTime(110, ZonedDateTime.now());
        Trade bunch = new Trade(nextId++, parts.get(0).account, fields);
        trades.put(bunch.id, bunch);
        for (Trade part : parts)
        {
            bunch.parts.addAll(part.parts.isEmpty() ? List.of(part) : part.parts);
            if (!part.parts.isEmpty())
            {
                // an earlier bunch gives the new one the trades it took in, and is dropped
                trades.remove(part.id);
            }
            session.send(ORDER_SERVICE, new WireMessage(231, TRADES_ONLY).setInt(85, part.id)
                    .setInt(60, part.account));
        }
        bunch.parts.forEach(part -> part.bunch = bunch);
        session.send(ORDER_SERVICE, row(bunch));
        log.debug("bunch " + bunch.id + " of " + bunch.parts.size() + " trades, " + shares + " shares");
    }

    private void unbunch(Session session, WireMessage message) throws IOException
    {
        Trade bunch = named(message);
        if (bunch == null || bunch.parts.isEmpty() || allocated(bunch) > 0)
        {
            session.send(ORDER_SERVICE, new WireMessage(73, TRADES_ONLY).setString(45,
                    "Only a bunch with no shares allocated is split."));
            return;
        }
        trades.remove(bunch.id);
        session.send(ORDER_SERVICE, new WireMessage(231, TRADES_ONLY).setInt(85, bunch.id)
                .setInt(60, bunch.account));
        for (Trade part : bunch.parts)
        {
            part.bunch = null;
            session.send(ORDER_SERVICE, row(part));
        }
        log.debug("bunch " + bunch.id + " split into " + bunch.parts.size() + " trades");
    }

    private void allocate(Session session, WireMessage message) throws IOException
    {
        collectTrades(session);
        Trade trade = named(message);
        int shares = message.getInt(22, 0);
        int account = message.getInt(60, Integer.MIN_VALUE);
        String reason = null;
        if (trade == null)
        {
            reason = "There is no such trade to allocate.";
        }
        else if (!session.holds(account))
        {
            reason = "The allocation account is not the user's.";
        }
        else if (shares <= 0 || shares > trade.fields.getInt(22, 0) - allocated(trade))
        {
            reason = "The shares to allocate are more than the trade has left.";
        }
        if (reason != null)
        {
            session.send(ORDER_SERVICE, new WireMessage(73, TRADES_ONLY).setString(45, reason));
            return;
        }
        WireMessage allocation = new WireMessage(236).addAll(message);
        allocation.remove(51).remove(49).remove(247);
        allocation.setInt(85, trade.id).setInt(237, nextId++).setInt(84, shares).setInt(22, shares);
        allocation.setInt(26, trade.fields.getInt(26, 1)).setString(19, trade.fields.getString(19));
        allocation.setTime(110, ZonedDateTime.now());
        allocations.put(allocation.getInt(237, 0), allocation);
        session.send(ORDER_SERVICE, new WireMessage(236, TRADES_ONLY).addAll(allocation));
        tradeChanged(session, trade);
    }

    private void unallocate(Session session, WireMessage message) throws IOException
    {
        List<Trade> changed = new ArrayList<>();
        for (int id : message.getInts(237))
        {
            WireMessage allocation = allocations.remove(id);
            if (allocation != null)
            {
                session.send(ORDER_SERVICE, new WireMessage(234, TRADES_ONLY).addAll(allocation));
                Trade trade = trades.get(allocation.getInt(85, 0));
                if (trade != null && !changed.contains(trade))
                {
                    changed.add(trade);
                }
            }
        }
        for (Trade trade : changed)
        {
            tradeChanged(session, trade);
        }
    }

    private void tradeChanged(Session session, Trade trade) throws IOException
    {
        if (allocated(trade) >= trade.fields.getInt(22, 0))
        {
            session.send(ORDER_SERVICE, new WireMessage(231, TRADES_ONLY).setInt(85, trade.id)
                    .setInt(60, trade.account));
        }
        else
        {
            session.send(ORDER_SERVICE, row(trade));
        }
    }

    /** @return the order the review request names (253) if it is of an account the user holds */
    private OrderBook.Order reviewedOrder(Session session, WireMessage message)
    {
        OrderBook.Order order = server.book().order(message.getString(253));
        return order != null && session.holds(order.account) ? order : null;
    }

    private void review(Session session, WireMessage message) throws IOException
    {
        OrderBook.Order order = reviewedOrder(session, message);
        if (order == null)
        {
            log.debug("review of an unknown order: " + message);
            return;
        }
        boolean reviewed = message.getInt(1338, 0) != 0;
        order.fields.setInt(1338, reviewed ? 1 : 0);
        WireMessage review = new WireMessage(1339).addAll(server.book().report(order, null));
        review.setString(45, (reviewed ? "Reviewed by " : "Review taken back by ") + session.logonName);
        reviews.computeIfAbsent(order.id, id -> new ArrayList<>()).add(review);
        for (Session each : server.sessions())
        {
            if (each.holds(order.account))
            {
                each.orderReviewed(order, review);
            }
        }
    }

    private void reviewsQuery(Session session, WireMessage message) throws IOException
    {
        OrderBook.Order order = reviewedOrder(session, message);
        if (order == null)
        {
            session.send(ORDER_SERVICE, new WireMessage(1339).set(253, message.bytes(253)).set(1340, message.bytes(1340)));
            return;
        }
        List<WireMessage> rows = new ArrayList<>();
        for (WireMessage report : server.book().log(List.of(order.account)))
        {
            if (order.id.equals(report.getString(253)))
            {
                rows.add(report);
            }
        }
        rows.addAll(reviews.getOrDefault(order.id, List.of()));
        for (WireMessage row : rows)
        {
            session.send(ORDER_SERVICE, new WireMessage(1339).addAll(row).set(1340, message.bytes(1340)));
        }
    }

    private void feeTypes(Session session, WireMessage message) throws IOException
    {
        int company = message.getInt(495, 0);
        if (message.getTypeValue() != 1)
        {
            feeTypes.put(company, message.getAll(1215));
        }
        WireMessage list = new WireMessage(1218).setInt(495, company);
        for (byte[] feeType : feeTypes.getOrDefault(company, List.of()))
        {
            list.add(1215, feeType);
        }
        session.send(ORDER_SERVICE, list);
    }
}

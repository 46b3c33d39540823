/*
 * Part of the stand-in for the order-entry server (see OrderServer): the orders, fills and
 * positions it keeps while it runs.
 */
package com.rentazo.stubserver.oe;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.SymbolPrices;

/**
 * The server's own book: every order it was sent, with what became of it, and every fill. A new
 * limit or market order fills at once, at its limit price or, for a market order, at the price the
 * ticket sends with it (the last trade); stop and stop-limit orders wait until they are replaced
 * or canceled. Each change is answered with order data (16) that repeats the order's fields, its
 * action (25) and its quantities: leaves (37 and open shares 21), filled (38 and 438), average
 * price (68 and 24601), this fill's quantity (36) and price (62), an execution id (443), canceled
 * (35). Positions are summed from the fills per account and symbol.
 */
final class OrderBook
{
    static final int ACT_NEW = 1;
    static final int ACT_ACK = 2;
    static final int ACT_CANCEL = 4;
    /** the ticket's Cxl Last: a cancel of the user's last order in the account */
    static final int ACT_CANCEL_LAST = 19;
    static final int ACT_CANCELED = 6;
    static final int ACT_REPLACE = 9;
    static final int ACT_REPLACED = 11;
    static final int ACT_REJECTED = 14;
    static final int ACT_COMPLETE = 65316;
    static final int ACT_REPLACE_REJECTED = 65115;
    static final int ACT_CANCEL_REJECTED = 65116;
    /** the order data of an order data change (14848) */
    static final int ACT_RESTATED = 25;

    /** the order id fields of the order data changes (14848), each with the fields it changes: the
     * three custom texts, the reference id and the commission (flat, cents a share, basis points) */
    private static final int[][] DATA_CHANGES = { { 14869, 1318 }, { 14870, 1319 }, { 14871, 1563 }, { 14865, 104 },
            { 14862, 93, 92, 894 } };
    /** the order id fields of the order data changes that delete a stale order and move an order */
    private static final int DELETE_STALE = 14854;
    static final int MOVE = 14856;

    static final int TYPE_MARKET = 0;
    static final int TYPE_LIMIT = 1;
    /** the instrument type (1344) of a future spread: a calendar spread or a user defined strategy */
    private static final int FUTURE_SPREAD = 14;
    private static final int MULTI_LEG = 17;
    private static final int FUTURE_OPTION_SPREAD = 18;
    /** the destination's default type (a basket wave's orders), which fills as a limit when priced */
    static final int TYPE_DEFAULT = 35;

    /** An order as the server holds it. */
    static final class Order
    {
        final String id;
        final String user;
        /** the account, which an order data change may move the order to */
        int account;
        /** the fields the client sent, with the last replace's on top */
        final WireMessage fields;
        int quantity;
        int filled;
        int canceled;
        double filledValue;
        int action;
        String text;
        /** a multi-leg order's legs as orders of their own once it filled (see StrategyOrders) */
        final List<Order> legs = new ArrayList<>();

        Order(String id, String user, int account, WireMessage fields)
        {
            this.id = id;
            this.user = user;
            this.account = account;
            this.fields = fields;
        }

        int leaves()
        {
            return isWorking() ? quantity - filled : 0;
        }

        boolean isWorking()
        {
            return action == ACT_ACK || action == ACT_REPLACED;
        }

        String symbol()
        {
            String symbol = fields.getString(19);
            return symbol == null ? "" : symbol;
        }

        int orderType()
        {
            return fields.getInt(27, TYPE_LIMIT);
        }

        double price()
        {
            Double limit = StrategyOrders.limit(fields);
            return limit != null ? limit : fields.getDouble(61, 0);
        }

        /** a price above 0, a future spread's or a user defined strategy's price (instrument type
         * 1344 = 14, 17 or 18) or a strategy limit (a spread's may be 0 or less) */
        boolean hasPrice()
        {
            int type = fields.getInt(1344, 0);
            return price() > 0 || ((type == FUTURE_SPREAD || type == MULTI_LEG || type == FUTURE_OPTION_SPREAD) && fields.has(61)) || StrategyOrders.limit(fields) != null;
        }

        /** buys count up, sells and shorts down */
        int sign()
        {
            return buys(fields.getInt(26, 1)) ? 1 : -1;
        }

        double averagePrice()
        {
            return filled == 0 ? 0 : filledValue / filled;
        }

        /** @return the orders whose fills make the positions: a multi-leg order's legs, else itself */
        List<Order> parts()
        {
            return legs.isEmpty() ? List.of(this) : legs;
        }

        /** @return whether the order trades the symbol, itself or in one of its legs */
        boolean trades(String symbol)
        {
            return parts().stream().anyMatch(part -> part.symbol().equals(symbol));
        }
    }

    /** One execution. */
    static final class Fill
    {
        final Order order;
        final int quantity;
        final double price;
        final ZonedDateTime time;
        /** the execution id (443) of the fill's report */
        int id;

        Fill(Order order, int quantity, double price, ZonedDateTime time)
        {
            this.order = order;
            this.quantity = quantity;
            this.price = price;
            this.time = time;
        }
    }

    /** The net position of an account in a symbol, at its average cost. */
    static final class Position
    {
        final int account;
        final String symbol;
        int quantity;
        double averagePrice;
        double realized;
        int bought;
        int sold;
        /** what the buys and the sells cost, for their average prices */
        double boughtValue;
        double soldValue;
        /** the shares later trades closed, what they cost, what closing them brought and realized,
         * the long's (0) and the short's (1) apart */
        final int[] closed = new int[2];
        final double[] closedCost = new double[2];
        final double[] closedValue = new double[2];
        final double[] closedRealized = new double[2];
        Order lastOrder;
        /** the execution id (443) of the last fill into the position, by which a sum takes its last order */
        int lastFill;
        /** every order that filled into the position, oldest first, by which a query's criteria match it */
        final List<Order> orders = new ArrayList<>();
        /** a sum's (see sum): the accounts it adds up, and its key */
        private List<Integer> summed;
        private String sumKey;

        Position(int account, String symbol)
        {
            this.account = account;
            this.symbol = symbol;
        }

        String key()
        {
            return sumKey != null ? sumKey : account + ":" + symbol;
        }

        /** @return the accounts whose position it is: its own, or those a sum adds up */
        List<Integer> accounts()
        {
            return summed != null ? summed : List.of(account);
        }

        void add(int signedQuantity, double price)
        {
            if (signedQuantity > 0)
            {
                bought += signedQuantity;
                boughtValue += signedQuantity * price;
            }
            else
            {
                sold -= signedQuantity;
                soldValue -= signedQuantity * price;
            }
            if (quantity == 0 || Integer.signum(quantity) == Integer.signum(signedQuantity))
            {
                averagePrice = (averagePrice * Math.abs(quantity) + price * Math.abs(signedQuantity))
                        / Math.abs(quantity + signedQuantity);
                quantity += signedQuantity;
                return;
            }
            int closing = Math.min(Math.abs(quantity), Math.abs(signedQuantity));
            int side = quantity < 0 ? 1 : 0;
            double gain = closing * (price - averagePrice) * Integer.signum(quantity);
            realized += gain;
            closedRealized[side] += gain;
            closed[side] += closing;
            closedCost[side] += closing * averagePrice;
            closedValue[side] += closing * price;
            int rest = quantity + signedQuantity;
            if (rest != 0 && Integer.signum(rest) != Integer.signum(quantity))
            {
                averagePrice = price;
            }
            else if (rest == 0)
            {
                averagePrice = 0;
            }
            quantity = rest;
        }
    }

    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Fill> fills = new ArrayList<>();
    private final Map<String, Position> positions = new LinkedHashMap<>();
    /** every order data message sent, oldest first: the order log */
    private final List<WireMessage> log = new ArrayList<>();
    /** the execution ids (443) given, counted from 1 over the server's run */
    private int executions;
    /** the quotes at which the legs of a multi-leg order fill (see StrategyOrders.fillLeg) */
    private final SymbolPrices prices;

    OrderBook(SymbolPrices prices)
    {
        this.prices = prices;
    }

    /**
     * A new order (23, action 1).
     *
     * @param accounts the accounts the user may trade
     * @return the order data messages that answer it
     */
    synchronized List<WireMessage> place(String user, Collection<Integer> accounts, WireMessage request)
    {
        String id = request.getString(17);
        if (id == null || id.isEmpty())
        {
            // an order the client sends without an id, such as a position close, gets one here
            id = "S" + (orders.size() + 1);
            request.setString(17, id);
        }
        int account = request.getInt(60, Integer.MIN_VALUE);
        Order order = new Order(id, user, account, copyOrderFields(request));
        // the time the order was placed, which the order data repeats (789)
        order.fields.setTime(789, ZonedDateTime.now());
        // an order sent without its exchange (29), such as a bracket's parent or a contingent
        // order's child, is reported on its symbol's, which order tracking matches it by
        SymbolList.Symbol listed = prices == null || order.fields.getInt(29, 0) > 0 ? null : prices.symbols().find(order.symbol());
        if (listed != null)
        {
            order.fields.setInt(29, listed.exchange);
        }
        order.quantity = request.getInt(22, 0);
        String reason = null;
        if (orders.containsKey(id))
        {
            reason = "Order " + id + " was sent before.";
        }
        else if (account == Integer.MIN_VALUE || !accounts.contains(account))
        {
            reason = "Unknown account " + (account == Integer.MIN_VALUE ? "(none)" : String.valueOf(account)) + ".";
        }
        else if (order.quantity <= 0)
        {
            reason = "Quantity must be more than 0.";
        }
        else if (order.orderType() == TYPE_MARKET && !order.hasPrice())
        {
            reason = "A market order needs the last trade price.";
        }
        List<WireMessage> reports = new ArrayList<>();
        // the order as it was sent (action 1) comes first, as in the order log
        order.action = ACT_NEW;
        reports.add(report(order, null));
        if (reason != null)
        {
            order.action = ACT_REJECTED;
            order.text = reason;
            if (!orders.containsKey(order.id))
            {
                orders.put(order.id, order);
            }
            reports.add(report(order, null));
            return logged(StrategyOrders.legReports(order, reports));
        }
        orders.put(order.id, order);
        order.action = ACT_ACK;
        order.text = null;
        reports.add(report(order, null));
        fillIfMarketable(order, reports);
        return logged(StrategyOrders.legReports(order, reports));
    }

    /**
     * A done away (197) or a position entry (76) as a new order: its fill (36), when it has one, is
     * its size and its price (62) its limit, so that it fills at once at that price; a done away is
     * marked so (order flag 127, 16).
     */
    static WireMessage entry(WireMessage request)
    {
        if (request.getType() == 197)
        {
            request.setInt(127, request.getInt(127, 0) | 16);
        }
        if (request.getInt(36, 0) > 0)
        {
            request.setInt(22, request.getInt(36, 0));
        }
        if (request.has(62))
        {
            request.setDouble(61, request.getDouble(62, 0));
        }
        if (!request.has(27))
        {
            request.setInt(27, TYPE_LIMIT);
        }
        return request;
    }

    /**
     * @return the id of the last order the user sent in the account that still works, else of the
     *         last one sent, or "" when there is none
     */
    synchronized String lastOrder(String user, int account)
    {
        Order last = null;
        for (Order order : orders.values())
        {
            if (order.user.equals(user) && order.account == account && (last == null || order.isWorking() || !last.isWorking()))
            {
                last = order;
            }
        }
        return last == null ? "" : last.id;
    }

    /**
     * A cancel (23, action 4) of a working order.
     */
    synchronized List<WireMessage> cancel(String user, Collection<Integer> accounts, WireMessage request)
    {
        Order order = orders.get(request.getString(17));
        List<WireMessage> reports = new ArrayList<>();
        String reason = refusal(order, accounts);
        if (reason != null)
        {
            reports.add(refused(order, request, ACT_CANCEL_REJECTED, reason));
            return logged(reports);
        }
        order.canceled = order.quantity - order.filled;
        order.action = ACT_CANCELED;
        order.text = "Canceled by " + user + ".";
        reports.add(report(order, null));
        return logged(StrategyOrders.legReports(order, reports));
    }

    /**
     * A replace (23, action 9) of a working order: every field it sends, such as the new quantity,
     * type, prices, term, destination or strategy parameters (each 1097), takes the old ones' place,
     * and a limit or market order that results fills.
     */
    synchronized List<WireMessage> replace(String user, Collection<Integer> accounts, WireMessage request)
    {
        Order order = orders.get(request.getString(17));
        List<WireMessage> reports = new ArrayList<>();
        String reason = refusal(order, accounts);
        int quantity = request.getInt(22, order == null ? 0 : order.quantity);
        if (reason == null && quantity <= (order == null ? 0 : order.filled))
        {
            reason = "The new quantity must be more than the " + order.filled + " already filled.";
        }
        if (reason != null)
        {
            reports.add(refused(order, request, ACT_REPLACE_REJECTED, reason));
            return logged(reports);
        }
        WireMessage changes = copyOrderFields(request);
        order.fields.putAll(changes);
        if (order.orderType() != 2 && order.orderType() != 3 && !changes.has(63))
        {
            order.fields.remove(63);
        }
        order.quantity = quantity;
        order.action = ACT_REPLACED;
        order.text = null;
        reports.add(report(order, null));
        fillIfMarketable(order, reports);
        return logged(StrategyOrders.legReports(order, reports));
    }

    /**
     * An order data change (14848): the custom text, reference id or commission given takes the
     * order's place and the order is restated; a stale order is deleted, what it left canceled; an
     * order no longer working is moved, with its fills, to the account of 60 and 24. One that can't
     * be made is answered with the request, failed (73 = 8) and the reason.
     */
    synchronized List<WireMessage> change(String user, Collection<Integer> accounts, WireMessage request)
    {
        int idField = MOVE;
        for (int id : new int[] { 14869, 14870, 14871, 14865, 14862, DELETE_STALE })
        {
            idField = request.has(id) ? id : idField;
        }
        Order order = order(request.getString(idField));
        int to = request.getInt(60, Integer.MIN_VALUE);
        String reason = order == null || !accounts.contains(order.account) ? "Unknown order." : null;
        if (reason == null && idField == MOVE && (order.isWorking() || !accounts.contains(to)))
        {
            reason = order.isWorking() ? "Order " + order.id + " is still working." : "Unknown account " + to + ".";
        }
        if (reason != null)
        {
            return List.of(new WireMessage(14848).addAll(request).setInt(73, 8).setString(45, reason));
        }
        int action = ACT_RESTATED;
        if (idField == DELETE_STALE && order.isWorking())
        {
            order.canceled = order.quantity - order.filled;
            order.action = action = ACT_CANCELED;
        }
        if (idField == DELETE_STALE)
        {
            order.text = request.has(45) ? request.getString(45) : "Deleted as stale by " + user + ".";
        }
        if (idField == MOVE)
        {
            move(order, to, request.getString(24));
        }
        for (int[] change : DATA_CHANGES)
        {
            for (int i = 1; i < change.length && request.has(change[0]); i++)
            {
                // a commission of one kind takes the place of any other kind's
                order.fields.remove(change[i]);
                if (request.has(change[i]))
                {
                    order.fields.set(change[i], request.bytes(change[i]));
                }
            }
        }
        return logged(StrategyOrders.legReports(order, List.of(report(order, null).setInt(25, action))));
    }

    /**
     * Moves the order, with its legs and its order log, to the account, and sums the positions its
     * fills went into, in both accounts, again from their fills.
     */
    private void move(Order order, int to, String name)
    {
        List<Position> summed = new ArrayList<>();
        for (Order part : order.parts())
        {
            summed.add(new Position(part.account, part.symbol()));
            summed.add(new Position(to, part.symbol()));
            part.account = to;
        }
        order.account = to;
        order.fields.setInt(60, to).setString(24, name);
        for (WireMessage report : log)
        {
            if (order(report.getString(17)) == order)
            {
                report.setInt(60, to).setString(24, name);
            }
        }
        for (Position position : summed)
        {
            positions.put(position.key(), position);
        }
        for (Fill fill : fills)
        {
            for (Order part : fill.order.parts())
            {
                if (summed.stream().anyMatch(position -> position.key().equals(part.account + ":" + part.symbol())))
                {
                    addToPosition(part, part == fill.order ? fill.quantity : part.filled, part == fill.order ? fill.price : part.averagePrice());
                }
            }
        }
    }

    private List<WireMessage> logged(List<WireMessage> reports)
    {
        log.addAll(reports);
        return reports;
    }

    private static String refusal(Order order, Collection<Integer> accounts)
    {
        if (order == null || !accounts.contains(order.account))
        {
            return "Unknown order.";
        }
        if (!order.isWorking())
        {
            return "Order " + order.id + " is no longer working.";
        }
        return null;
    }

    private WireMessage refused(Order order, WireMessage request, int action, String reason)
    {
        WireMessage report;
        if (order == null)
        {
            report = new WireMessage(16).addAll(copyOrderFields(request));
            report.setInt(37, 0);
        }
        else
        {
            report = report(order, null);
        }
        report.setInt(25, action);
        report.setString(45, reason);
        return report;
    }

    private void fillIfMarketable(Order order, List<WireMessage> reports)
    {
        int type = order.orderType();
        if (type != TYPE_MARKET && type != TYPE_LIMIT && type != TYPE_DEFAULT)
        {
            return;
        }
        double price = order.price();
        if (!order.hasPrice())
        {
            return;
        }
        Fill fill = new Fill(order, order.quantity - order.filled, price, ZonedDateTime.now());
        fills.add(fill);
        fill.id = ++executions;
        order.filled += fill.quantity;
        order.filledValue += fill.quantity * fill.price;
        order.action = ACT_COMPLETE;
        List<WireMessage> legs = StrategyOrders.legs(order.fields);
        if (legs.isEmpty())
        {
            addToPosition(order, fill.quantity, fill.price);
        }
        // a multi-leg order's legs fill each at its own price, into its own symbol's position
        for (WireMessage leg : legs)
        {
            Order part = StrategyOrders.fillLeg(order, leg, fill.quantity, prices);
            order.legs.add(part);
            addToPosition(part, part.filled, part.averagePrice());
        }
        reports.add(report(order, fill));
    }

    private void addToPosition(Order order, int quantity, double price)
    {
        Position position = positions.computeIfAbsent(order.account + ":" + order.symbol(),
                k -> new Position(order.account, order.symbol()));
        position.add(order.sign() * quantity, price);
        position.lastOrder = order;
        position.lastFill = executions;
        position.orders.add(order);
    }

    /**
     * The positions summed a symbol, as a position query that names several accounts and
     * aggregates them (24580) is answered: a position a symbol whose quantities, values, closes and
     * P&L are the accounts' sums, its average price their open cost over the net (so that it values
     * the open shares as the accounts' rows together do), with every account's orders and the last
     * filled as its last order. Its key is that of the accounts asked for and the symbol, which stays
     * as the accounts holding the symbol change.
     */
    static List<Position> sum(List<Position> positions, Collection<Integer> accounts)
    {
        String prefix = String.join("+", accounts.stream().sorted().map(String::valueOf).toList()) + ":";
        Map<String, Position> sums = new LinkedHashMap<>();
        for (Position position : positions)
        {
            Position sum = sums.computeIfAbsent(position.symbol, symbol -> new Position(position.account, symbol));
            sum.summed = sum.summed == null ? new ArrayList<>() : sum.summed;
            sum.summed.add(position.account);
            sum.sumKey = prefix + position.symbol;
            sum.quantity += position.quantity;
            // the open cost, which the net divides below
            sum.averagePrice += position.averagePrice * position.quantity;
            sum.realized += position.realized;
            sum.bought += position.bought;
            sum.sold += position.sold;
            sum.boughtValue += position.boughtValue;
            sum.soldValue += position.soldValue;
            for (int side = 0; side < 2; side++)
            {
                sum.closed[side] += position.closed[side];
                sum.closedCost[side] += position.closedCost[side];
                sum.closedValue[side] += position.closedValue[side];
                sum.closedRealized[side] += position.closedRealized[side];
            }
            sum.orders.addAll(position.orders);
            if (sum.lastOrder == null || position.lastFill > sum.lastFill)
            {
                sum.lastOrder = position.lastOrder;
                sum.lastFill = position.lastFill;
            }
        }
        for (Position sum : sums.values())
        {
            sum.averagePrice = sum.quantity == 0 ? 0 : sum.averagePrice / sum.quantity;
        }
        return new ArrayList<>(sums.values());
    }

    /** Whether the side (26) buys: a buy, buy minus or buy to cover. */
    static boolean buys(int side)
    {
        return side == 1 || side == 4 || side == 99;
    }

    /** The order data (16) of the order, leg by leg for a multi-leg order (see StrategyOrders). */
    synchronized List<WireMessage> reports(Order order, Fill fill)
    {
        return StrategyOrders.legReports(order, List.of(report(order, fill)));
    }

    /** The order data (16) that tells where the order stands, with the fill when there is one. */
    synchronized WireMessage report(Order order, Fill fill)
    {
        WireMessage report = new WireMessage(16).addAll(order.fields);
        report.setString(17, order.id);
        report.setString(253, order.id);
        report.setString(9, order.user);
        report.setInt(25, order.action);
        report.setInt(22, order.quantity);
        report.setInt(37, order.leaves()).setInt(21, order.leaves());
        report.setInt(38, order.filled).setInt(438, order.filled);
        report.setDouble(68, order.averagePrice()).setDouble(24601, order.averagePrice());
        report.setInt(35, order.canceled);
        if (fill != null)
        {
            report.setInt(36, fill.quantity);
            report.setDouble(62, fill.price);
            report.setInt(443, fill.id);
        }
        else
        {
            // every report has an execution id of its own, which order tracking keys them by
            report.remove(36).remove(62).setInt(443, ++executions);
        }
        if (order.text != null)
        {
            report.setString(45, order.text);
        }
        else
        {
            report.remove(45);
        }
        report.setTime(110, fill != null ? fill.time : ZonedDateTime.now());
        return report;
    }

    /** The fields of an order the client sent, less those that only steer the request; the
     * connection id (51) stays, which Edit Commission and an order move send back. */
    private static WireMessage copyOrderFields(WireMessage request)
    {
        WireMessage fields = new WireMessage(23).addAll(request);
        return fields.remove(25).remove(44).remove(1792);
    }

    synchronized List<Order> orders(Collection<Integer> accounts)
    {
        List<Order> found = new ArrayList<>();
        for (Order order : orders.values())
        {
            if (accounts.contains(order.account))
            {
                found.add(order);
            }
        }
        return found;
    }

    /** @return every fill of every account, oldest first */
    synchronized List<Fill> fills()
    {
        return new ArrayList<>(fills);
    }

    synchronized List<Fill> fills(Collection<Integer> accounts)
    {
        List<Fill> found = new ArrayList<>();
        for (Fill fill : fills)
        {
            if (accounts.contains(fill.order.account))
            {
                found.add(fill);
            }
        }
        return found;
    }

    /**
     * Sets a position as the account window's Edit Position (499) gives it: its shares, negative
     * when short, and its average price.
     */
    synchronized void setPosition(int account, String symbol, int quantity, double averagePrice)
    {
        Position position = positions.computeIfAbsent(account + ":" + symbol, k -> new Position(account, symbol));
        position.quantity = quantity;
        position.averagePrice = quantity == 0 ? 0 : averagePrice;
    }

    /** Clears the account, as Clear Account (16128) asks: its orders, fills, positions and order log go. */
    synchronized void clear(int account)
    {
        orders.values().removeIf(order -> order.account == account);
        fills.removeIf(fill -> fill.order.account == account);
        positions.values().removeIf(position -> position.account == account);
        log.removeIf(report -> report.getInt(60, Integer.MIN_VALUE) == account);
    }

    /** Takes a position out, as the account window's Remove Position (498) asks: @return it, or null */
    synchronized Position removePosition(int account, String symbol)
    {
        return positions.remove(account + ":" + symbol);
    }

    synchronized List<Position> positions(Collection<Integer> accounts)
    {
        List<Position> found = new ArrayList<>();
        for (Position position : positions.values())
        {
            if (accounts.contains(position.account))
            {
                found.add(position);
            }
        }
        return found;
    }

    /** @return the order log of the accounts, oldest first */
    synchronized List<WireMessage> log(Collection<Integer> accounts)
    {
        List<WireMessage> found = new ArrayList<>();
        for (WireMessage report : log)
        {
            if (accounts.contains(report.getInt(60, Integer.MIN_VALUE)))
            {
                found.add(report);
            }
        }
        return found;
    }

    /** @return the order of that id, or of whose leg it is the id (see StrategyOrders.legReports) */
    synchronized Order order(String id)
    {
        return orders.getOrDefault(id, orders.get(StrategyOrders.orderOfLeg(id)));
    }
}

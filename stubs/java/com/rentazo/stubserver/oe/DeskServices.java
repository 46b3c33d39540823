/*
 * Part of the stand-in for the order-entry server (see OrderServer): the services of one session
 * beyond orders, pending orders and positions: the portfolio service of the trade manager's
 * targets and of the trade supervisor's overview (1022), the trader action service (1042) and the
 * OE Notify list of the symbols traded (394).
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers, for one session:
 * <ul>
 * <li>target queries (36918): start (36919), a new target (36896) per target of the accounts that
 * meets the query's portfolio, symbols, exchanges, users and target ids, complete (36921), each
 * with the client's query id as type value and the server's in 36920; then every such new or
 * changed target (36896, 36898). New targets (36897), changes
 * (36898) and accepts (36906, 36917) are applied to the desk's targets. A summarized query (the
 * Portfolio Overview's) gets the portfolio summaries (36929, 36935) instead of the targets, and
 * again as its targets and their orders change; a query of the merge opportunities gets its
 * targets per symbol and exchange (see sendMergeGroups), and a merge (36980) makes one target of
 * several;</li>
 * <li>the trade supervisor: a context (37632) is answered with its id (37635) and a server query id
 * (37644); an overview table query (37636, the table in 36934) with start (37650), one row (37649)
 * per account, company, asset, exchange, destination, symbol letter or user, summed from the order
 * book and the targets, and complete (37651); rows are sent again as orders change;</li>
 * <li>Track Target (15 with 36913): every state the target was in;</li>
 * <li>the account windows' Edit Position (499) and Remove Position (498);</li>
 * <li>Resend Order's data request (25088 on 1017): the order as it stands, then done (25089);</li>
 * <li>trader action queries (38144) and their log (38151), answered with start and stop: this desk
 * keeps no trader actions;</li>
 * <li>OE Notify (394, 393): every fill of every user as "symbol~side~user~time~status~order id"
 * (430), and each new fill as it happens until unsubscribed (392).</li>
 * </ul>
 */
final class DeskServices
{
    private static final Logger log = LoggerFactory.getLogger(DeskServices.class);

    private static final int ORDER_SERVICE = 17;
    private static final int PORTFOLIO_SERVICE = 1022;
    private static final int TRADER_ACTION_SERVICE = 1042;
    private static final int POSITION_SERVICE = 1017;

    private static final int TABLE_ACCOUNTS = 37637;
    private static final int TABLE_COMPANY = 37638;
    private static final int TABLE_COMPANY_ASSET = 37639;
    private static final int TABLE_COMPANY_EXCHANGE = 37640;
    private static final int TABLE_DESTINATION = 37641;
    private static final int TABLE_USER = 37652;
    private static final int COMPANY_ID = 1;

    /** A query of the portfolio service: of targets, or, with a context id, of an overview table. */
    private static final class PortfolioQuery
    {
        final int clientId;
        final int serverId;
        final Set<Integer> accounts;
        final String contextId;
        final int table;
        /** a summarized query (36934 asks for portfolios, 8, or the targets in none, 16 and 32) */
        boolean summarized;
        /** a query of the merge opportunities (36934 asks for 64) */
        boolean merging;
        /** the query as sent, whose criteria (Session.TARGET_CRITERIA) its targets must meet */
        WireMessage criteria;

        PortfolioQuery(int clientId, int serverId, Set<Integer> accounts, String contextId, int table)
        {
            this.clientId = clientId;
            this.serverId = serverId;
            this.accounts = accounts;
            this.contextId = contextId;
            this.table = table;
        }

        WireMessage reply(int type)
        {
            WireMessage reply = new WireMessage(type, clientId).setInt(36920, serverId);
            if (contextId != null)
            {
                reply.setString(37635, contextId);
            }
            return reply;
        }
    }

    private final OrderServer server;
    private final Session session;
    private final Map<Integer, PortfolioQuery> portfolioQueries = new LinkedHashMap<>();
    private final Map<Integer, Integer> traderActionQueries = new LinkedHashMap<>();
    private volatile boolean notify;

    DeskServices(OrderServer server, Session session)
    {
        this.server = server;
        this.session = session;
    }

    /**
     * @return false when the message is none of these services'
     */
    boolean handle(int service, WireMessage message) throws IOException
    {
        switch (message.getType())
        {
            case 36918:
            case 37636:
                portfolioQuery(message);
                return true;
            case 37632:
                context(message);
                return true;
            case 36922:
            case 37645:
                synchronized (this)
                {
                    portfolioQueries.remove(message.getInt(36920, 0));
                }
                return true;
            case 36970:
            case 37656:
                portfolioCheck(message);
                return true;
            case 36897:
                newTarget(message);
                return true;
            case 36898:
            case 36906:
            case 36917:
                changeTarget(message);
                return true;
            case 36899:
                session.send(PORTFOLIO_SERVICE, new WireMessage(36899).addAll(message));
                return true;
            case 36980:
                mergeTargets(message);
                return true;
            case 38144:
                traderActionQuery(message);
                return true;
            case 38151:
                session.send(TRADER_ACTION_SERVICE, new WireMessage(38152, message.getTypeValue()));
                session.send(TRADER_ACTION_SERVICE, new WireMessage(38153, message.getTypeValue()));
                return true;
            case 38155:
                traderActionCheck(message);
                return true;
            case 38158:
                synchronized (this)
                {
                    traderActionQueries.remove(message.getInt(38150, 0));
                }
                return true;
            case 15:
                if (!message.has(36913))
                {
                    return false;
                }
                targetLog(message);
                return true;
            case 498:
            case 499:
                editPosition(message);
                return true;
            case 25088:
                resendData(message);
                return true;
            case 394:
            case 393:
                notify = true;
                sendNotify(server.book().fills());
                return true;
            case 392:
                notify = false;
                return true;
            default:
                return false;
        }
    }

    /* targets and overview tables (1022) */

    private Set<Integer> accounts(WireMessage message)
    {
        Set<Integer> accounts = new HashSet<>(message.getInts(60));
        List<Integer> own = server.users().held(session.user);
        if (accounts.isEmpty())
        {
            accounts.addAll(own);
        }
        accounts.retainAll(own);
        return accounts;
    }

    private void portfolioQuery(WireMessage message) throws IOException
    {
        String contextId = message.getString(37635);
        PortfolioQuery query = new PortfolioQuery(message.getTypeValue(), server.nextQueryId(), accounts(message),
                contextId, message.getInt(36934, 2));
        synchronized (this)
        {
            portfolioQueries.put(query.serverId, query);
        }
        if (contextId != null)
        {
            session.send(PORTFOLIO_SERVICE, query.reply(37644));
            session.send(PORTFOLIO_SERVICE, query.reply(37650));
            sendOverview(query);
            session.send(PORTFOLIO_SERVICE, query.reply(37651));
            return;
        }
        query.summarized = (message.getInt(36934, 2) & (8 | 16 | 32)) != 0;
        query.merging = (message.getInt(36934, 2) & 64) != 0;
        query.criteria = message;
        if (query.merging)
        {
            sendMergeGroups(query, null);
            return;
        }
        session.send(PORTFOLIO_SERVICE, query.reply(36919));
        if (query.summarized)
        {
            sendSummaries(query);
        }
        else
        {
            for (WireMessage target : server.desk().targets(query.accounts))
            {
                if (Session.matches(query.criteria, target, Session.TARGET_CRITERIA))
                {
                    session.send(PORTFOLIO_SERVICE, query.reply(36896).addAll(target).setInt(36920, query.serverId));
                }
            }
        }
        session.send(PORTFOLIO_SERVICE, query.reply(36921));
    }

    /**
     * The merge opportunities of a merge query: per symbol and exchange of the ready targets that
     * meet the query, a start (36919), its targets (36896, each counting the targets in it, 65505,
     * at least itself, as a new target comes with a count of 0) and complete (36921) when two or
     * more can merge, or one empty start and complete when none can. After a target changed, its
     * group only; the target alone when fewer than two are left, which ends the group.
     */
    private void sendMergeGroups(PortfolioQuery query, WireMessage changed) throws IOException
    {
        Map<String, List<WireMessage>> groups = new LinkedHashMap<>();
        for (WireMessage target : server.desk().targets(query.accounts))
        {
            if (target.getInt(36904, 0) == Desk.STATE_READY && Session.matches(query.criteria, target, Session.TARGET_CRITERIA))
            {
                groups.computeIfAbsent(target.getString(19) + "|" + target.getLong(29, 0), k -> new ArrayList<>()).add(target);
            }
        }
        groups.values().removeIf(group -> group.size() < 2);
        if (changed != null)
        {
            groups = Map.of("", groups.getOrDefault(changed.getString(19) + "|" + changed.getLong(29, 0), List.of(changed)));
        }
        else if (groups.isEmpty())
        {
            groups.put("", List.of());
        }
        for (List<WireMessage> group : groups.values())
        {
            session.send(PORTFOLIO_SERVICE, query.reply(36919));
            for (WireMessage target : group)
            {
                session.send(PORTFOLIO_SERVICE, query.reply(36896).addAll(target).setInt(36920, query.serverId)
                        .setInt(65505, Math.max(1, target.getInt(65505, 0))));
            }
            session.send(PORTFOLIO_SERVICE, query.reply(36921));
        }
    }

    /**
     * A merge (36980, the Target Merging dialog's OK): the ready targets of the ids (36903) in the
     * user's accounts become one new target of the account given (60) at the price given (61):
     * their leaves netted, buys and buy covers against sells and shorts, on the side they share or
     * else on the larger one's (buy on a tie), counting the targets merged (65505); those targets
     * are canceled. Fewer than two, or an account the user doesn't hold, is answered with an error.
     */
    private void mergeTargets(WireMessage message) throws IOException
    {
        List<WireMessage> targets = new ArrayList<>();
        Set<Integer> sides = new HashSet<>();
        int net = 0;
        for (byte[] id : message.getAll(36903))
        {
            WireMessage target = server.desk().target(WireMessage.toLong(id));
            if (target.getInt(36904, 0) == Desk.STATE_READY && session.holds(target.getInt(60, Integer.MIN_VALUE)))
            {
                targets.add(target);
                sides.add(target.getInt(26, 1));
                net += (target.getInt(26, 1) == 1 || target.getInt(26, 1) == 99 ? 1 : -1) * target.getInt(36872, 0);
            }
        }
        WireMessage merged = targets.size() < 2 ? null : server.desk().addTarget(server.users(), session.user,
                new WireMessage(36897).addAll(targets.get(0)).remove(27).remove(36870).setInt(60, message.getInt(60, 0))
                        .setDouble(61, message.getDouble(61, 0)).setInt(22, Math.abs(net))
                        .setInt(26, sides.size() == 1 ? sides.iterator().next() : net >= 0 ? 1 : 2)
                        .setInt(65505, targets.size()));
        if (merged == null)
        {
            session.send(PORTFOLIO_SERVICE, new WireMessage(870).setInt(179, PORTFOLIO_SERVICE).setInt(20504, 36980)
                    .setString(50, "Target").setString(45, "No targets to merge into account " + message.getInt(60, 0) + "."));
            return;
        }
        publishTarget(36896, merged);
        for (WireMessage target : targets)
        {
            publishTarget(36898, server.desk().changeTarget(new WireMessage(36898).setLong(36903, target.getLong(36903, 0))
                    .setInt(36904, Desk.STATE_CANCELED)));
        }
    }

    /** A supervisor's context: its id and the server query id of the context itself. */
    private void context(WireMessage message) throws IOException
    {
        PortfolioQuery query = new PortfolioQuery(message.getTypeValue(), server.nextQueryId(), accounts(message),
                "ctx-" + session.logonName + "-" + message.getTypeValue(), 0);
        synchronized (this)
        {
            portfolioQueries.put(query.serverId, query);
        }
        session.send(PORTFOLIO_SERVICE, new WireMessage(37632, query.clientId).setString(37635, query.contextId));
        session.send(PORTFOLIO_SERVICE, query.reply(37644));
    }

    /** Answers a query check with the server query ids it doesn't know (26937). */
    private void portfolioCheck(WireMessage message) throws IOException
    {
        WireMessage answer = new WireMessage(message.getType(), message.getTypeValue());
        List<Integer> asked = new ArrayList<>(message.getInts(36920));
        for (byte[] key : message.getAll(24633))
        {
            String id = WireMessage.text(key).split("\\|")[0].trim();
            if (id.matches("-?\\d+"))
            {
                asked.add(Integer.parseInt(id));
            }
        }
        synchronized (this)
        {
            for (int id : asked)
            {
                if (!portfolioQueries.containsKey(id))
                {
                    answer.add(26937, WireMessage.intBytes(id));
                }
            }
        }
        if (message.getType() == 37656)
        {
            answer.setString(37635, message.getString(37635) == null ? "" : message.getString(37635));
            answer.setInt(37657, 0);
        }
        session.send(PORTFOLIO_SERVICE, answer);
    }

    private void newTarget(WireMessage message) throws IOException
    {
        WireMessage target = server.desk().addTarget(server.users(), session.user, message);
        if (target == null)
        {
            session.send(PORTFOLIO_SERVICE, new WireMessage(870).setInt(179, PORTFOLIO_SERVICE).setInt(20504, 36897)
                    .setString(50, "Target").setString(45, "Unknown account " + message.getInt(60, 0) + "."));
            return;
        }
        publishTarget(36896, target);
    }

    private void changeTarget(WireMessage message) throws IOException
    {
        WireMessage change = new WireMessage(message.getType()).addAll(message);
        if (message.getType() != 36898 && !change.has(36904))
        {
            change.setInt(36904, Desk.STATE_READY);
        }
        WireMessage target = server.desk().changeTarget(change);
        if (target == null)
        {
            session.send(PORTFOLIO_SERVICE, new WireMessage(870).setInt(179, PORTFOLIO_SERVICE).setInt(20504, 36898)
                    .setString(50, "Target").setString(45, "Unknown target " + message.getLong(36903, 0) + "."));
            return;
        }
        publishTarget(36898, target);
    }

    /** Sends a new or changed target to every session's queries of its account. */
    private void publishTarget(int type, WireMessage target)
    {
        for (Session other : server.sessions())
        {
            other.desk.targetChanged(type, target);
        }
    }

    void targetChanged(int type, WireMessage target)
    {
        int account = target.getInt(60, Integer.MIN_VALUE);
        for (PortfolioQuery query : queries())
        {
            if (query.accounts.contains(account))
            {
                try
                {
                    if (query.summarized)
                    {
                        sendSummaries(query);
                    }
                    else if (query.merging)
                    {
                        sendMergeGroups(query, target);
                    }
                    else if (query.contextId == null)
                    {
                        if (Session.matches(query.criteria, target, Session.TARGET_CRITERIA))
                        {
                            session.send(PORTFOLIO_SERVICE, query.reply(type).addAll(target).setInt(36920, query.serverId));
                        }
                    }
                    else if (query.table != 0)
                    {
                        sendOverview(query);
                    }
                }
                catch (IOException e)
                {
                    log.debug("target not sent: " + e.getLocalizedMessage());
                }
            }
        }
    }

    private synchronized List<PortfolioQuery> queries()
    {
        return new ArrayList<>(portfolioQueries.values());
    }

    /**
     * The rows of an overview table: per row key the orders (36936), working (36937), rejected
     * (37655) and symbols (37648), the shares ordered (22), filled (38) and working (37), bought
     * (24839), sold (24841) and sold short (24840), the contracts filled (37646) and working (37647)
     * of its option and future orders (security type 245 of 1, 2 or 4), the time of the last order
     * (789), and the targets open (36971), completed (36972) and in all (36973).
     */
    private void sendOverview(PortfolioQuery query) throws IOException
    {
        Map<String, long[]> rows = new TreeMap<>();
        Map<String, Set<String>> symbols = new TreeMap<>();
        Map<String, ZonedDateTime> lastOrder = new TreeMap<>();
        for (OrderBook.Order order : server.book().orders(query.accounts))
        {
            String key = rowKey(query.table, order.account, order.user, order.fields);
            long[] row = rows.computeIfAbsent(key, k -> new long[13]);
            row[0]++;
            row[1] += order.isWorking() ? 1 : 0;
            row[2] += order.action == OrderBook.ACT_REJECTED ? 1 : 0;
            row[3] += order.quantity;
            row[4] += order.filled;
            row[5] += order.leaves();
            int side = order.fields.getInt(26, 1);
            row[side == 1 ? 6 : side == 3 || side == 6 ? 8 : 7] += order.quantity;
            int security = order.fields.getInt(245, 3);
            if (security == 1 || security == 2 || security == 4)
            {
                row[11] += order.filled;
                row[12] += order.leaves();
            }
            symbols.computeIfAbsent(key, k -> new HashSet<>()).add(order.symbol());
            // the latest of the times the row's orders were placed (789, set by OrderBook.place)
            lastOrder.merge(key, WireMessage.dateTime(order.fields.bytes(789)), (a, b) -> a.isAfter(b) ? a : b);
        }
        for (WireMessage target : server.desk().targets(query.accounts))
        {
            String key = rowKey(query.table, target.getInt(60, 0), target.getString(9), target);
            long[] row = rows.computeIfAbsent(key, k -> new long[13]);
            int state = target.getInt(36904, Desk.STATE_READY);
            row[9] += state == Desk.STATE_READY ? 1 : 0;
            row[10] += state == Desk.STATE_COMPLETED ? 1 : 0;
        }
        for (Map.Entry<String, long[]> entry : rows.entrySet())
        {
            long[] row = entry.getValue();
            WireMessage message = query.reply(37649).setString(26931, entry.getKey()).setString(37653, entry.getKey());
            message.setInt(36936, (int) row[0]).setInt(36937, (int) row[1]).setInt(37655, (int) row[2]);
            message.setInt(37648, symbols.getOrDefault(entry.getKey(), Set.of()).size());
            message.setInt(22, (int) row[3]).setInt(38, (int) row[4]).setInt(37, (int) row[5]);
            message.setInt(24839, (int) row[6]).setInt(24841, (int) row[7]).setInt(24840, (int) row[8]);
            message.setInt(37646, (int) row[11]).setInt(37647, (int) row[12]);
            message.setInt(36971, (int) row[9]).setInt(36972, (int) row[10]).setInt(36973, (int) (row[9] + row[10]));
            if (lastOrder.containsKey(entry.getKey()))
            {
                message.setTime(789, lastOrder.get(entry.getKey()));
            }
            message.setTime(110, ZonedDateTime.now());
            session.send(PORTFOLIO_SERVICE, message);
        }
    }

    /**
     * The portfolio summaries of a summarized query: a 36929 per portfolio (717) of the accounts'
     * targets, summed from its targets and the orders placed against them (36903), then a 36935
     * with the count of the targets in no portfolio (36932).
     */
    private void sendSummaries(PortfolioQuery query) throws IOException
    {
        Map<String, List<WireMessage>> portfolios = new TreeMap<>();
        int unassigned = 0;
        for (WireMessage target : server.desk().targets(query.accounts))
        {
            String portfolio = target.getString(717);
            if (portfolio == null || portfolio.trim().isEmpty())
            {
                unassigned++;
            }
            else
            {
                portfolios.computeIfAbsent(portfolio, k -> new ArrayList<>()).add(target);
            }
        }
        List<OrderBook.Order> orders = server.book().orders(query.accounts);
        for (Map.Entry<String, List<WireMessage>> portfolio : portfolios.entrySet())
        {
            session.send(PORTFOLIO_SERVICE, summary(query, portfolio.getKey(), portfolio.getValue(), orders));
        }
        session.send(PORTFOLIO_SERVICE, query.reply(36935).setInt(36932, unassigned));
    }

    /**
     * One portfolio's summary: its targets (36931), their shares (22), leaves (37), shares traded
     * (36), percent complete (24639), shares by side (36961 buy, 36962 buy to cover, 24841 sell,
     * 24840 short) and value at their prices (36957, leaves 36956); the orders placed against
     * them (36936), those working (36937) with their leaves (36877) and value (36974), the shares
     * placed and not canceled (36871), the executed value (65297) and by side (36963, 36964, 36959,
     * 36960) with the average prices (36965, 36966, 24843, 24844); the account (24) and user (9)
     * when all its targets share one.
     */
    private static WireMessage summary(PortfolioQuery query, String portfolio, List<WireMessage> targets,
            List<OrderBook.Order> orders)
    {
        long[] shares = new long[4];
        long[] executed = new long[4];
        double[] executedValue = new double[4];
        long total = 0;
        long leaves = 0;
        long traded = 0;
        double value = 0;
        double leavesValue = 0;
        Set<Long> ids = new HashSet<>();
        Set<String> accounts = new HashSet<>();
        Set<String> users = new HashSet<>();
        for (WireMessage target : targets)
        {
            ids.add(target.getLong(36903, 0));
            int quantity = target.getInt(22, 0);
            double price = target.getDouble(61, 0);
            total += quantity;
            leaves += target.getInt(36872, 0);
            traded += target.getInt(36876, 0);
            value += quantity * price;
            leavesValue += target.getInt(36872, 0) * price;
            shares[sideIndex(target.getInt(26, 1))] += quantity;
            accounts.add(target.getString(24));
            users.add(target.getString(9));
        }
        int count = 0;
        int working = 0;
        long pending = 0;
        long exposed = 0;
        double workingValue = 0;
        for (OrderBook.Order order : orders)
        {
            if (!ids.contains(order.fields.getLong(36903, -1)))
            {
                continue;
            }
            count++;
            if (order.isWorking())
            {
                working++;
                pending += order.leaves();
                workingValue += order.leaves() * order.price();
            }
            exposed += order.filled + (order.isWorking() ? order.leaves() : 0);
            int side = sideIndex(order.fields.getInt(26, 1));
            executed[side] += order.filled;
            executedValue[side] += order.filled * order.averagePrice();
        }
        WireMessage summary = query.reply(36929).setString(36930, portfolio).setString(717, portfolio);
        summary.setInt(36931, targets.size()).setInt(22, (int) total).setInt(37, (int) leaves).setInt(36, (int) traded);
        summary.setInt(24639, total == 0 ? 0 : (int) (traded * 100 / total));
        summary.setInt(36961, (int) shares[0]).setInt(36962, (int) shares[1]).setInt(24841, (int) shares[2]).setInt(24840, (int) shares[3]);
        summary.setDouble(36957, value).setDouble(36956, leavesValue);
        summary.setInt(36936, count).setInt(36937, working).setInt(36877, (int) pending).setDouble(36974, workingValue);
        summary.setInt(36871, (int) exposed);
        summary.setDouble(65297, executedValue[0] + executedValue[1] + executedValue[2] + executedValue[3]);
        int[] valueIds = { 36963, 36964, 36959, 36960 };
        int[] priceIds = { 36965, 36966, 24843, 24844 };
        for (int side = 0; side < 4; side++)
        {
            summary.setDouble(valueIds[side], executedValue[side]);
            summary.setDouble(priceIds[side], executed[side] == 0 ? 0 : executedValue[side] / executed[side]);
        }
        if (accounts.size() == 1 && !accounts.contains(null))
        {
            summary.setString(24, accounts.iterator().next());
        }
        if (users.size() == 1 && !users.contains(null))
        {
            summary.setString(9, users.iterator().next());
        }
        return summary.setTime(110, ZonedDateTime.now());
    }

    /** @return 0 buy (1, buy minus 4), 1 buy to cover (99), 2 sell (2, sell plus 5), 3 short (3, 6) */
    private static int sideIndex(int side)
    {
        return side == 99 ? 1 : side == 2 || side == 5 ? 2 : side == 3 || side == 6 ? 3 : 0;
    }

    static String rowKey(int table, int account, String user, WireMessage fields)
    {
        String symbol = fields.getString(19) == null ? "" : fields.getString(19);
        switch (table)
        {
            case TABLE_ACCOUNTS:
                return String.valueOf(account);
            case TABLE_COMPANY:
                return String.valueOf(COMPANY_ID);
            case TABLE_COMPANY_ASSET:
                return COMPANY_ID + ":" + fields.getInt(1344, 3);
            case TABLE_COMPANY_EXCHANGE:
                return COMPANY_ID + ":" + fields.getInt(29, 0);
            case TABLE_DESTINATION:
                return fields.getString(42) == null ? "" : fields.getString(42);
            case TABLE_USER:
                return user == null ? "" : user;
            default:
                return symbol.isEmpty() ? "" : symbol.substring(0, 1);
        }
    }

    /**
     * The log of a target (15 with 36913, Track Target): every state it was in (36896) with its
     * leaves then (37) between 55 and 47, which name the accounts (60), all with the client's query id.
     */
    private void targetLog(WireMessage message) throws IOException
    {
        int queryId = message.getTypeValue();
        Set<Integer> accounts = accounts(message);
        WireMessage start = new WireMessage(55, queryId);
        WireMessage end = new WireMessage(47, queryId);
        for (int account : accounts)
        {
            start.add(60, WireMessage.intBytes(account));
            end.add(60, WireMessage.intBytes(account));
        }
        session.send(ORDER_SERVICE, start);
        for (WireMessage state : server.desk().targetLog(message.getLong(36903, -1)))
        {
            if (accounts.contains(state.getInt(60, Integer.MIN_VALUE)))
            {
                // the log's Leaves column reads the shares still to fill as they were then (37)
                int leaves = state.getInt(36872, Math.max(0, state.getInt(22, 0) - state.getInt(36876, 0)));
                session.send(ORDER_SERVICE, new WireMessage(36896, queryId).addAll(state).setInt(37, leaves));
            }
        }
        session.send(ORDER_SERVICE, end);
    }

    /**
     * Edit Position (499: shares 22 on side 26 at price 61) and Remove Position (498) of an account
     * window: the position takes the values given, every session's position queries of the
     * account are sent it again, and the window is answered with its request and the time (110);
     * one that can't be applied is answered with an error (73).
     */
    private void editPosition(WireMessage message) throws IOException
    {
        int account = message.getInt(60, Integer.MIN_VALUE);
        String symbol = message.getString(19);
        WireMessage answer = new WireMessage(message.getType()).addAll(message).setTime(110, ZonedDateTime.now());
        if (!session.holds(account) || symbol == null)
        {
            session.send(ORDER_SERVICE, answer.setInt(73, 1).setString(45, "Unknown account or symbol."));
            return;
        }
        int side = message.getInt(26, 1);
        // Remove Position takes the position out of the book; Edit Position sets its shares and price
        OrderBook.Position removed = null;
        if (message.getType() == 498)
        {
            removed = server.book().removePosition(account, symbol);
        }
        else
        {
            server.book().setPosition(account, symbol, message.getInt(22, 0) * (side == 1 ? 1 : -1), message.getDouble(61, 0));
        }
        for (Session other : server.sessions())
        {
            if (other.holds(account))
            {
                other.positionChanged(account, symbol, removed);
            }
        }
        session.send(ORDER_SERVICE, answer);
    }

    /**
     * Resend Order asks for the data of the order it sends again (25088, the main order id in 253
     * or 17): the order as it stands (25088) and done (25089 naming 25088 in 25090), both with the
     * request's id; an order it can't see is answered with an error (870) on the service.
     */
    private void resendData(WireMessage message) throws IOException
    {
        String id = message.getString(253) != null ? message.getString(253) : message.getString(17);
        OrderBook.Order order = id == null ? null : server.book().order(id);
        if (order == null || !session.holds(order.account))
        {
            session.send(POSITION_SERVICE, new WireMessage(870, message.getTypeValue()).setInt(179, POSITION_SERVICE)
                    .setInt(20504, 25088).setString(50, "Resend").setString(45, "Unknown order " + id + "."));
            return;
        }
        WireMessage data = server.book().report(order, null);
        session.send(POSITION_SERVICE, new WireMessage(25088, message.getTypeValue()).addAll(data));
        session.send(POSITION_SERVICE, new WireMessage(25089, message.getTypeValue()).setInt(25090, 25088));
    }

    /* trader actions (1042) */

    private void traderActionQuery(WireMessage message) throws IOException
    {
        int serverId = server.nextQueryId();
        synchronized (this)
        {
            traderActionQueries.put(serverId, message.getTypeValue());
        }
        session.send(TRADER_ACTION_SERVICE, new WireMessage(38148, message.getTypeValue()).setInt(38150, serverId));
        session.send(TRADER_ACTION_SERVICE, new WireMessage(38149, message.getTypeValue()).setInt(38150, serverId));
    }

    private void traderActionCheck(WireMessage message) throws IOException
    {
        WireMessage answer = new WireMessage(38155);
        synchronized (this)
        {
            for (int id : message.getInts(38150))
            {
                answer.add(traderActionQueries.containsKey(id) ? 38157 : 38156, WireMessage.intBytes(id));
            }
        }
        session.send(TRADER_ACTION_SERVICE, answer);
    }

    /* OE Notify (394) */

    private void sendNotify(List<OrderBook.Fill> fills) throws IOException
    {
        WireMessage list = new WireMessage(394);
        for (OrderBook.Fill fill : fills)
        {
            int side = fill.order.fields.getInt(26, 1);
            String entry = fill.order.symbol() + "~" + (side == 1 ? "Buy" : side == 3 || side == 6 ? "Short" : "Sell")
                    + "~" + fill.order.user + "~" + fill.time.toInstant().toEpochMilli() + "~Filled~" + fill.order.id;
            list.add(430, WireMessage.stringBytes(entry));
        }
        session.send(ORDER_SERVICE, list);
    }

    /* order changes */

    /**
     * After an order changed: the targets its fills counted towards, the overview rows of its
     * account, and OE Notify's new fills.
     */
    void orderChanged(OrderBook.Order order, List<WireMessage> reports, List<WireMessage> changedTargets)
    {
        for (WireMessage target : changedTargets)
        {
            targetChanged(36898, target);
        }
        if (order == null)
        {
            return;
        }
        try
        {
            for (PortfolioQuery query : queries())
            {
                if (query.contextId != null && query.table != 0 && query.accounts.contains(order.account))
                {
                    sendOverview(query);
                }
                else if (query.summarized && query.accounts.contains(order.account) && order.fields.has(36903))
                {
                    sendSummaries(query);
                }
            }
            if (notify)
            {
                List<OrderBook.Fill> fills = new ArrayList<>();
                for (OrderBook.Fill fill : server.book().fills(List.of(order.account)))
                {
                    for (WireMessage report : reports)
                    {
                        if (fill.order == order && report.getInt(443, 0) == fill.id)
                        {
                            fills.add(fill);
                        }
                    }
                }
                if (!fills.isEmpty())
                {
                    sendNotify(fills);
                }
            }
        }
        catch (IOException e)
        {
            log.debug("desk update not sent: " + e.getLocalizedMessage());
        }
    }
}

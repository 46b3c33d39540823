/*
 * Part of the stand-in for the order-entry server (see OrderServer): one client connection.
 */
package com.rentazo.stubserver.oe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One client connection. The client sends each message as its length (4 bytes), the number of
 * header tags (2), the tags (id 2, size 2, data; 2106 is the service the message goes to) and the
 * message; the server answers each message in a packet of its own: the marker BE B0 BE BA, type 1,
 * the body's length, a tick count and a sequence (2 bytes each), the body (one tag, 2106 the
 * service, then the message) and the marker again. All numbers are low byte first.
 * <p>
 * The logon (8) runs SRP against the user's password: the server sends N, g and the salt and asks
 * for no encryption (126 = 0), takes A and answers B, takes the client's proof and answers its own,
 * and after the client's last logon message sends connected (6) and logon done (65). An unknown
 * user or a wrong password is refused with a disconnect (7) that gives the reason.
 */
final class Session
{
    private static final Logger log = LoggerFactory.getLogger(Session.class);

    static final int ORDER_SERVICE = 17;
    private static final int PENDING_SERVICE = 1021;
    private static final int POSITION_SERVICE = 1003;
    static final int COMPANY_ID = 1;

    /** the destination capabilities: listed and OTC stocks; market, limit, stop, stop-limit; day,
     * GTC, FOK, GTD, OPG and IOC */
    private static final long DEST_FLAGS = 0x2 | 0x4 | 0x8 | 0x10 | 0x40 | 0x80 | 0x100 | 0x200 | 0x20000 | 0x40000
            | 0x80000;
    /** options and futures, and option strategies (the sign bit, which the spread ticket asks for
     * as Integer.MIN_VALUE widened to a long) */
    private static final long DEST_FLAGS2 = 0x10000000L | 0x40000000L | Integer.MIN_VALUE;
    /** future spreads and multi-leg futures: calendar spreads and user defined strategies, and
     * future option spreads: user defined strategies with an option leg */
    private static final long DEST_FLAGS3 = 0x400 | 0x20000;

    /** pending-order query targets (36934) */
    private static final int PENDING_TARGET_PENDING = 1;
    private static final int PENDING_TARGET_SUMMARY = 2;
    /** the pending-order query modifier (26929) that asks for the MLS child orders only */
    private static final int PENDING_MOD_MLS_CHILDREN = 256;

    /** position query targets (24582) */
    private static final int POS_TARGET_OPEN = 1;
    private static final int POS_TARGET_CLOSED = 2;
    private static final int POS_TARGET_HISTORY = 4;
    private static final int POS_TARGET_AVERAGE = 8;
    private static final int POS_TARGET_PL = 32;

    /** the criteria a query may hold beside its accounts: symbols (19), exchanges (29),
     * destinations (42), user data (104), main order ids (253), issuers (882), user names (9)
     * and the Trade Supervisor's symbol range (37633) and issuer range (37634) rows */
    private static final int[] CRITERIA = { 19, 29, 42, 104, 253, 882, 9, 37633, 37634 };
    /** those of a target query: portfolio (717), symbols (19), exchanges (29), users (9) and target ids (36903) */
    static final int[] TARGET_CRITERIA = { 717, 19, 29, 9, 36903 };

    /** A query of the pending-order service the session keeps answering. */
    private static final class PendingQuery
    {
        final int clientId;
        final int serverId;
        final int target;
        final Set<Integer> accounts;
        /** the query as sent, whose criteria its rows must meet (see matches) */
        final WireMessage criteria;
        final Set<String> shown = new HashSet<>();

        PendingQuery(int clientId, int serverId, int target, Set<Integer> accounts, WireMessage criteria)
        {
            this.clientId = clientId;
            this.serverId = serverId;
            this.target = target;
            this.accounts = accounts;
            this.criteria = criteria;
        }

        boolean wants(OrderBook.Order order)
        {
            // the MLS child orders are the legs of the multi-leg spread orders, working or done
            return accounts.contains(order.account) && (mlsChildren() ? (order.fields.getInt(681, 0) & StrategyOrders.MLS) != 0
                    : target != PENDING_TARGET_PENDING || order.isWorking());
        }

        boolean mlsChildren()
        {
            return (criteria.getInt(26929, 0) & PENDING_MOD_MLS_CHILDREN) != 0;
        }
    }

    /** A query of the position service the session keeps answering. */
    private static final class PositionQuery
    {
        final int clientId;
        final int serverId;
        final int target;
        final Set<Integer> accounts;
        /** the query as sent, whose criteria its rows must meet (see matches) */
        final WireMessage criteria;
        /** positions with the trade history keyed by order id (24616 bit 2048): a position per order */
        boolean byOrder;
        /** the day asked for (110), null for today */
        LocalDate day;

        PositionQuery(int clientId, int serverId, int target, Set<Integer> accounts, WireMessage criteria)
        {
            this.clientId = clientId;
            this.serverId = serverId;
            this.target = target;
            this.accounts = accounts;
            this.criteria = criteria;
        }

        /** whether it asks for a day other than today (New York's), of which the book holds no fills */
        boolean otherDay()
        {
            return day != null && !day.equals(LocalDate.now(WireMessage.NEW_YORK));
        }
    }

    private final OrderServer server;
    private final Socket socket;
    private final int connectionId;
    private final OutputStream out;
    private short sequence;

    Users.User user;
    String logonName;
    SrpVerifier srp;
    private volatile boolean loggedOn;
    /** the password proven, so that the client's last logon message completes the logon */
    private boolean proven;

    private final Map<Integer, PendingQuery> pendingQueries = new LinkedHashMap<>();
    private final Map<Integer, PositionQuery> positionQueries = new LinkedHashMap<>();
    final DeskServices desk;

    Session(OrderServer server, Socket socket, int connectionId) throws IOException
    {
        this.server = server;
        this.socket = socket;
        this.connectionId = connectionId;
        this.out = new BufferedOutputStream(socket.getOutputStream());
        this.desk = new DeskServices(server, this);
    }

    void close()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            log.debug("close: " + e.getLocalizedMessage());
        }
    }

    /** Reads and answers the client's messages until it goes. */
    void run()
    {
        try (Socket s = socket)
        {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true)
            {
                int length = Integer.reverseBytes(in.readInt());
                if (length < 2 || length > 1 << 24)
                {
                    throw new IOException("bad packet length " + length);
                }
                byte[] body = new byte[length];
                in.readFully(body);
                int tags = WireMessage.u16(body, 0);
                int index = 2;
                int service = ORDER_SERVICE;
                for (int i = 0; i < tags && index + 4 <= body.length; i++)
                {
                    int id = WireMessage.u16(body, index);
                    int size = WireMessage.u16(body, index + 2);
                    if (id == 2106 && size >= 2)
                    {
                        service = (short) WireMessage.u16(body, index + 4);
                    }
                    index += 4 + size;
                }
                WireMessage message = WireMessage.parse(body, index, body.length - index);
                if (message != null)
                {
                    log.debug("<- " + service + " " + message);
                    handle(service, message);
                }
            }
        }
        catch (EOFException e)
        {
            log.debug("client closed the connection");
        }
        catch (IOException e)
        {
            log.debug("connection ended: " + e.getLocalizedMessage());
        }
    }

    private void handle(int service, WireMessage message) throws IOException
    {
        int type = message.getType();
        if (type == 8)
        {
            logon(message);
            return;
        }
        if (type == 54)
        {
            send(ORDER_SERVICE, new WireMessage(54).setTime(110, ZonedDateTime.now()));
            return;
        }
        if (!loggedOn)
        {
            log.info("not logged on, left out: " + message);
            return;
        }
        switch (type)
        {
            case 12:
                close();
                break;
            case 28:
                send(ORDER_SERVICE, new WireMessage(28).setTime(110, ZonedDateTime.now()));
                break;
            case 771:
            case 12288:
                sendAccounts();
                break;
            case 773:
                sendService();
                break;
            case 23:
                order(message);
                break;
            case 56:
                // the Order Montage's price and size keys, which change the order as a replace does
                order(message.setInt(25, OrderBook.ACT_REPLACE));
                break;
            case 14848:
                orderDataChange(message);
                break;
            case 15:
                if (!desk.handle(service, message))
                {
                    orderDataQuery(message);
                }
                break;
            case 26919:
                pendingQuery(message);
                break;
            case 26923:
                synchronized (this)
                {
                    pendingQueries.remove(message.getInt(26925, 0));
                }
                break;
            case 26924:
                pendingCheck(message);
                break;
            case 24577:
                positionQuery(message);
                break;
            case 24605:
                synchronized (this)
                {
                    positionQueries.remove(message.getInt(24607, 0));
                }
                send(POSITION_SERVICE, new WireMessage(24623, message.getTypeValue()).setInt(24607,
                        message.getInt(24607, 0)));
                break;
            case 24632:
                positionCheck(message);
                break;
            case 24647:
            case 25092:
                rollup(message);
                break;
            case 24579:
            case 24629:
                orderLog(service, message);
                break;
            case 197:
            case 76:
                // a done away or a position entry, booked as an order that fills (see OrderBook.entry)
                order(OrderBook.entry(message));
                break;
            case 240:
                // the destinations an order may be done away at: the service's (42 each)
                WireMessage destinations = new WireMessage(240);
                for (String destination : server.users().destinations())
                {
                    destinations.add(42, WireMessage.stringBytes(destination));
                }
                send(ORDER_SERVICE, destinations);
                break;
            case 16128:
                clearAccount(message.getInt(60, Integer.MIN_VALUE));
                break;
            default:
                if (!desk.handle(service, message) && !server.tickets().handle(this, service, message)
                        && !server.backOffice().handle(this, message) && !server.administration().handle(this, message)
                        && !server.alerts().handle(this, service, message)
                        && !server.analytics().handle(this, service, message)
                        && !server.contingentOrders().handle(this, message)
                        && !server.userStrategies().handle(this, message)
                        && !server.reports().handle(this, message))
                {
                    log.debug("not served: " + service + " " + message);
                }
                break;
        }
    }

    /* logon */

    private void logon(WireMessage message) throws IOException
    {
        if (message.has(9))
        {
            logonName = message.getString(9);
            user = server.users().user(logonName);
            loggedOn = false;
            proven = false;
            if (user == null)
            {
                refuse("Unknown user " + logonName + ".");
                return;
            }
            srp = new SrpVerifier(logonName, user.password);
            send(ORDER_SERVICE, new WireMessage(8).set(116, srp.modulus()).set(117, srp.generator())
                    .set(113, srp.salt()).setInt(126, 0));
        }
        else if (srp == null)
        {
            refuse("Log on with a user name first.");
        }
        else if (message.has(115))
        {
            byte[] b = srp.exchange(message.bytes(115));
            if (b == null)
            {
                refuse("Authentication failed.");
                return;
            }
            send(ORDER_SERVICE, new WireMessage(8).set(115, b));
        }
        else if (message.has(114))
        {
            byte[] proof = srp.verify(message.bytes(114));
            if (proof == null)
            {
                refuse("Wrong password for " + logonName + ".");
                return;
            }
            proven = true;
            send(ORDER_SERVICE, new WireMessage(8).set(114, proof));
        }
        else if (proven)
        {
            WireMessage connected = new WireMessage(6).setInt(51, connectionId).setInt(64, 1).setLong(509, (user.admin ? Administration.ADMIN_RIGHTS : 0) | user.flags)
                    .setInt(495, user.companyId);
            if (server.environment() != null)
            {
                // the environment name, which the program compares with the market-data server's
                connected.setString(1639, server.environment());
            }
            server.tickets().addStockLoan(connected, logonName);
            send(ORDER_SERVICE, connected);
            send(ORDER_SERVICE, new WireMessage(65).setString(508, "Logged on as " + logonName + "."));
            loggedOn = true;
            log.info(logonName + " logged on, connection " + connectionId);
        }
        else
        {
            refuse("Authentication failed.");
        }
    }

    private void refuse(String reason) throws IOException
    {
        log.info("logon refused: " + reason);
        srp = null;
        user = null;
        send(ORDER_SERVICE, new WireMessage(7).setString(45, reason));
    }

    boolean isLoggedOn()
    {
        return loggedOn;
    }

    boolean holds(int account)
    {
        Users.User u = user;
        return loggedOn && u != null && server.users().held(u).contains(account);
    }

    /* accounts and destinations */

    /** The accounts the user holds (see owners): an administrator gets every account of the
     * company, which the administration windows list. */
    private void sendAccounts() throws IOException
    {
        for (Users.User owner : server.users().owners(user))
        {
            for (Users.Account account : owner.accounts)
            {
                WireMessage message = new WireMessage(75).setInt(60, account.number).setString(24, account.name)
                        .setString(145, account.name).setInt(87, account.type).setInt(14088, 0).setInt(4354, owner.companyId)
                        .setString(9, owner.name).setInt(1330, account.userSpreads ? UserStrategyService.ACCOUNT_FLAG : 0);
                if ((account.type & Users.BASE_METALS) != 0)
                {
                    // a base metals account is known there by its own name
                    message.setString(1814, account.name);
                }
                send(ORDER_SERVICE, server.administration().account(message));
            }
        }
        send(ORDER_SERVICE, new WireMessage(785));
    }

    private void sendService() throws IOException
    {
        // the pending orders service, listed before the order service, which stays the first
        send(ORDER_SERVICE, new WireMessage(52).setString(50, "PENDING").setInt(49, PENDING_SERVICE));
        WireMessage service = new WireMessage(52).setString(50, "STANDIN").setInt(49, 1);
        for (String destination : server.users().destinations())
        {
            byte[] name = WireMessage.stringBytes(destination);
            byte[] data = new byte[name.length + 32];
            System.arraycopy(name, 0, data, 0, name.length);
            System.arraycopy(WireMessage.longBytes(DEST_FLAGS), 0, data, name.length, 8);
            System.arraycopy(WireMessage.longBytes(DEST_FLAGS2), 0, data, name.length + 8, 8);
            System.arraycopy(WireMessage.longBytes(DEST_FLAGS3), 0, data, name.length + 16, 8);
            service.add(142, data);
        }
        server.tickets().addDestinations(service, DEST_FLAGS);
        send(ORDER_SERVICE, service);
        server.tickets().sendExtraInfo(this);
        send(ORDER_SERVICE, new WireMessage(786));
    }

    /* orders */

    private void order(WireMessage message) throws IOException
    {
        int action = message.getInt(25, OrderBook.ACT_NEW);
        List<Integer> accounts = server.users().held(user);
        OrderBook book = server.book();
        List<WireMessage> reports;
        switch (action)
        {
            case OrderBook.ACT_NEW:
                for (Users.Account account : user.accounts)
                {
                    if (account.number == message.getInt(60, 0) && !message.has(87))
                    {
                        // the order data names the account's type, as the tickets' orders do
                        message.setInt(87, account.type);
                    }
                }
                if (!message.has(348))
                {
                    // and the currency, which the tickets leave to the server
                    message.setString(348, "USD");
                }
                reports = book.place(logonName, accounts, message);
                break;
            case OrderBook.ACT_CANCEL_LAST:
                // the ticket's Cxl Last: a cancel of the user's last order in the account
                message.setString(17, book.lastOrder(logonName, message.getInt(60, 0)));
                reports = book.cancel(logonName, accounts, message);
                break;
            case OrderBook.ACT_CANCEL:
                reports = book.cancel(logonName, accounts, message);
                break;
            case OrderBook.ACT_REPLACE:
                reports = book.replace(logonName, accounts, message);
                break;
            case TicketServices.CANCEL_SYMBOL:
            case TicketServices.CANCEL_ALL:
                TicketServices.cancelMany(server, logonName, accounts, message);
                return;
            default:
                WireMessage refused = new WireMessage(16).addAll(message).setInt(25, OrderBook.ACT_REJECTED)
                        .setInt(37, 0).setString(45, "Action " + action + " is not served here.");
                reports = List.of(refused);
                break;
        }
        OrderBook.Order order = book.order(message.getString(17));
        if (order != null && accounts.contains(order.account))
        {
            server.publish(order.account, reports);
        }
        else
        {
            for (WireMessage report : reports)
            {
                send(ORDER_SERVICE, report);
            }
        }
    }

    /**
     * An order data change (14848, see OrderBook.change): the order's data goes out as an order's
     * does, and every session's position queries of either account of a moved order are asked to
     * query again (see requery); a refused change is answered with itself, failed (73).
     */
    private void orderDataChange(WireMessage message) throws IOException
    {
        OrderBook.Order order = server.book().order(message.getString(OrderBook.MOVE));
        int from = order == null ? 0 : order.account;
        List<WireMessage> reports = server.book().change(logonName, server.users().held(user), message);
        if (reports.get(0).getType() != 16)
        {
            send(ORDER_SERVICE, reports.get(0));
            return;
        }
        order = server.book().order(reports.get(0).getString(17));
        for (WireMessage report : reports)
        {
            // the shares a cents-a-share or basis-point commission is worked out on: what it filled
            report.setInt(24638, report.getInt(38, 0));
        }
        server.publish(order.account, reports);
        for (Session session : message.has(OrderBook.MOVE) ? server.sessions() : List.<Session>of())
        {
            session.requery(from, order.account);
        }
    }

    /**
     * Asks the client to query again (24630) each position query of either account, as their
     * positions, fills and order log changed under it: the account windows then ask their order log
     * afresh too.
     */
    private void requery(int from, int to)
    {
        List<PositionQuery> positions;
        synchronized (this)
        {
            positions = new ArrayList<>(positionQueries.values());
        }
        try
        {
            for (PositionQuery query : positions)
            {
                if (query.accounts.contains(from) || query.accounts.contains(to))
                {
                    send(POSITION_SERVICE, new WireMessage(24630, query.clientId).setInt(24607, query.serverId));
                }
            }
        }
        catch (IOException e)
        {
            log.debug("requery not sent: " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends the order data of a change and brings the session's queries up to date.
     */
    void orderChanged(int account, List<WireMessage> reports)
    {
        try
        {
            for (WireMessage report : reports)
            {
                send(ORDER_SERVICE, report);
            }
            String orderId = reports.get(0).getString(17);
            OrderBook.Order order = server.book().order(orderId);
            List<PendingQuery> pending;
            List<PositionQuery> positions;
            synchronized (this)
            {
                pending = new ArrayList<>(pendingQueries.values());
                positions = new ArrayList<>(positionQueries.values());
            }
            for (PendingQuery query : pending)
            {
                sendPending(query, order);
            }
            // a fill, or a data change of a filled order, whose fill rows go again
            boolean filled = false;
            for (WireMessage report : reports)
            {
                filled |= report.has(36) || report.getInt(25, 0) == OrderBook.ACT_RESTATED && order.filled > 0;
            }
            if (filled)
            {
                for (PositionQuery query : positions)
                {
                    if (query.accounts.contains(account))
                    {
                        sendPositions(query, order);
                    }
                }
            }
        }
        catch (IOException e)
        {
            log.debug("update not sent: " + e.getLocalizedMessage());
        }
    }

    /**
     * Sends the review (1339) of the order, and the order's rows again to the session's pending
     * queries, with its reviewed flag (1338).
     */
    void orderReviewed(OrderBook.Order order, WireMessage review) throws IOException
    {
        send(ORDER_SERVICE, review);
        List<PendingQuery> pending;
        synchronized (this)
        {
            pending = new ArrayList<>(pendingQueries.values());
        }
        for (PendingQuery query : pending)
        {
            sendPending(query, order);
        }
    }

    /**
     * Sends the position of the account and symbol again to the session's position queries, after
     * it was edited; a removed one is cleared (24576), which drops all its rows.
     */
    void positionChanged(int account, String symbol, OrderBook.Position removed)
    {
        OrderBook.Order changed = new OrderBook.Order("", logonName, account, new WireMessage(23).setString(19, symbol));
        List<PositionQuery> positions;
        synchronized (this)
        {
            positions = new ArrayList<>(positionQueries.values());
        }
        try
        {
            for (PositionQuery query : positions)
            {
                if (query.accounts.contains(account))
                {
                    if (removed != null && sums(query) && server.book().positions(query.accounts).stream()
                            .anyMatch(position -> position.symbol.equals(symbol)))
                    {
                        // the other accounts' sum in the symbol is sent again
                        sendPositions(query, changed);
                    }
                    else if (removed != null)
                    {
                        send(POSITION_SERVICE, positionRow(24576, query,
                                sums(query) ? OrderBook.sum(List.of(removed), query.accounts).get(0) : removed));
                    }
                    else
                    {
                        sendPositions(query, changed);
                    }
                }
            }
        }
        catch (IOException e)
        {
            log.debug("position not sent: " + e.getLocalizedMessage());
        }
    }

    /**
     * Clear Account (16128) of an account the user holds: its working orders are canceled, as
     * Cancel All does, it is cleared in the book, and every session that holds it is told so (see
     * accountCleared).
     */
    private void clearAccount(int account) throws IOException
    {
        if (!holds(account))
        {
            return;
        }
        OrderBook book = server.book();
        TicketServices.cancelMany(server, logonName, List.of(account),
                new WireMessage(23).setInt(60, account).setInt(25, TicketServices.CANCEL_ALL));
        List<OrderBook.Order> orders = book.orders(List.of(account));
        // clears (24576, 61698 = 0: not only the summary) of the rows the position queries hold of
        // it, by their keys (24585): its positions' (closed ones, long and short, under their
        // sides), its orders' and its fills'
        List<WireMessage> clears = new ArrayList<>();
        for (OrderBook.Position position : book.positions(List.of(account)))
        {
            for (String key : List.of(position.key(), position.key() + ":1", position.key() + ":3"))
            {
                clears.add(new WireMessage(24576).setString(24585, key).setString(19, position.symbol));
            }
        }
        orders.forEach(order -> clears.add(new WireMessage(24576).setString(24585, order.id).setString(19, order.symbol())));
        book.fills(List.of(account)).forEach(fill -> clears.add(new WireMessage(24576)
                .setString(24585, fill.order.id + ":" + fill.id).setString(19, fill.order.symbol())));
        book.clear(account);
        for (Session session : server.sessions())
        {
            if (session.holds(account))
            {
                session.accountCleared(account, orders, clears);
            }
        }
    }

    /**
     * Sends the account's order data afresh, now none (55 and 47 under the account windows' id of
     * the account, its number plus 2), takes the account's orders out of the pending queries that
     * show them (26927) and sends its position queries the clears of its rows (24576) and their
     * answers afresh.
     */
    private synchronized void accountCleared(int account, List<OrderBook.Order> orders, List<WireMessage> clears)
            throws IOException
    {
        send(ORDER_SERVICE, new WireMessage(55, account + 2).setInt(60, account));
        send(ORDER_SERVICE, new WireMessage(47, account + 2).setInt(60, account));
        for (PendingQuery query : pendingQueries.values())
        {
            for (OrderBook.Order order : orders)
            {
                for (WireMessage data : query.shown.remove(order.id) ? server.book().reports(order, null) : List.<WireMessage>of())
                {
                    send(PENDING_SERVICE, new WireMessage(26927, query.clientId).addAll(data).setInt(26925, query.serverId)
                            .setString(26931, data.getString(17)));
                }
            }
        }
        for (PositionQuery query : positionQueries.values())
        {
            for (WireMessage clear : query.accounts.contains(account) ? clears : List.<WireMessage>of())
            {
                send(POSITION_SERVICE, new WireMessage(24576, query.clientId).addAll(clear).setInt(24607, query.serverId)
                        .setInt(60, account).setInt(61698, 0));
            }
            if (query.accounts.contains(account))
            {
                // the query's answer afresh (24631, its rows, 24613): the trade history drops its rows
                send(POSITION_SERVICE, new WireMessage(24631, query.clientId).setInt(24607, query.serverId));
                sendPositions(query, null);
                send(POSITION_SERVICE, new WireMessage(24613, query.clientId).setInt(24607, query.serverId));
                // and the client asked to query it again (24630), as its data changed under it:
                // the account windows then ask their order log afresh too
                send(POSITION_SERVICE, new WireMessage(24630, query.clientId).setInt(24607, query.serverId));
            }
        }
    }

    /**
     * Order data of the accounts asked for (15): every order data message sent, oldest first (the
     * order log, which the old Account window keeps as its store), between 55 and 47, which carry
     * the accounts (60), and all the query's 1567 and type value; for one order (253 or 17, the
     * order tracking windows; 262, Analyze Order), those sent for it.
     */
    private void orderDataQuery(WireMessage message) throws IOException
    {
        int requestId = message.getInt(1567, 0);
        int queryId = message.getTypeValue();
        String orderId = message.has(253) ? message.getString(253) : message.has(262) ? message.getString(262) : message.getString(17);
        Set<Integer> accounts = queryAccounts(message);
        WireMessage start = new WireMessage(55, message.getTypeValue()).setInt(1567, requestId);
        WireMessage end = new WireMessage(47, message.getTypeValue()).setInt(1567, requestId);
        for (int account : accounts)
        {
            start.add(60, WireMessage.intBytes(account));
            end.add(60, WireMessage.intBytes(account));
        }
        send(ORDER_SERVICE, start);
        for (WireMessage row : server.book().log(accounts))
        {
            if (orderId == null || orderId.equals(row.getString(17)))
            {
                send(ORDER_SERVICE, new WireMessage(16, queryId).addAll(row).setInt(1567, requestId));
            }
        }
        send(ORDER_SERVICE, end);
    }

    /* pending orders service (1021) */

    private Set<Integer> queryAccounts(WireMessage message)
    {
        Set<Integer> accounts = new HashSet<>(message.getInts(60));
        // the public API names its accounts by 24
        List<String> names = message.getAll(24).stream().map(WireMessage::text).toList();
        server.users().accounts(user).stream().filter(account -> names.contains(account.name)).forEach(account -> accounts.add(account.number));
        List<Integer> own = server.users().held(user);
        if (accounts.isEmpty())
        {
            accounts.addAll(own);
        }
        accounts.retainAll(own);
        return accounts;
    }

    /**
     * Whether the row meets the query's criteria: for each kind the query holds (CRITERIA, or those
     * given), the row's value is one of the query's, exchanges and target ids as numbers, text
     * ignoring case as the program compares it; a range row's key is the one the overview gave the
     * row's order in its range table (37643, 37642).
     */
    private static boolean matches(WireMessage query, WireMessage row)
    {
        return matches(query, row, CRITERIA);
    }

    static boolean matches(WireMessage query, WireMessage row, int... criteria)
    {
        for (int id : criteria)
        {
            boolean found = !query.has(id);
            for (byte[] value : query.getAll(id))
            {
                found |= id == 37633 || id == 37634
                        ? WireMessage.text(value).equalsIgnoreCase(DeskServices.rowKey(id == 37633 ? 37643 : 37642, 0, null, row))
                        : row.has(id) && (id == 29 || id == 36903 ? WireMessage.toLong(value) == row.getLong(id, 0)
                        : WireMessage.text(value).equalsIgnoreCase(row.getString(id)));
            }
            if (!found)
            {
                return false;
            }
        }
        return true;
    }

    private void pendingQuery(WireMessage message) throws IOException
    {
        int clientId = message.getTypeValue();
        PendingQuery query = new PendingQuery(clientId, server.nextQueryId(),
                message.getInt(36934, PENDING_TARGET_PENDING), queryAccounts(message), message);
        synchronized (this)
        {
            pendingQueries.put(query.serverId, query);
        }
        send(PENDING_SERVICE, new WireMessage(26920, clientId).setInt(26925, query.serverId));
        // a summary query gets one summary a symbol, not one for each of its orders
        Set<String> summed = new HashSet<>();
        for (OrderBook.Order order : server.book().orders(query.accounts))
        {
            if ((query.target & PENDING_TARGET_SUMMARY) == 0 || summed.add(order.symbol()))
            {
                sendPending(query, order);
            }
        }
        send(PENDING_SERVICE, new WireMessage(26921, clientId).setInt(26925, query.serverId));
    }

    /**
     * An order the query wants is sent (26918); one it showed but no longer wants is removed
     * (26927). Both carry the order data, which the account windows find their row by (253).
     */
    private void sendPending(PendingQuery query, OrderBook.Order order) throws IOException
    {
        if (order == null)
        {
            return;
        }
        if ((query.target & PENDING_TARGET_SUMMARY) != 0)
        {
            sendSummary(query, order);
            return;
        }
        boolean wanted = query.wants(order);
        List<WireMessage> rows = wanted || query.shown.contains(order.id) ? server.book().reports(order, null) : List.of();
        // only the rows that meet the query's criteria are wanted, and of a portfolio's (717) those placed against its targets
        List<WireMessage> matching = rows.stream().filter(data -> matches(query.criteria, data)
                && matches(query.criteria, server.desk().target(data.getLong(36903, -1)), 717)).toList();
        wanted &= !matching.isEmpty();
        if (wanted)
        {
            query.shown.add(order.id);
        }
        else if (!query.shown.remove(order.id))
        {
            return;
        }
        // a multi-leg order is shown leg by leg, each leg a row of its own (see StrategyOrders)
        for (WireMessage data : wanted ? matching : rows)
        {
            WireMessage row = new WireMessage(wanted ? 26918 : 26927, query.clientId).addAll(data);
            row.setInt(26925, query.serverId).setString(26931, data.getString(17));
            if (query.mlsChildren())
            {
                // an MLS child order names its spread order as its MLS target (1578)
                row.setString(1578, data.getString(684));
            }
            // the order's (or leg's) commission, which the trade manager's Orders view shows (65309)
            charge(row, List.of(order.account), report -> data.getString(17).equals(report.getString(17)));
            send(PENDING_SERVICE, wanted ? row.setInt(65284, data.getInt(38, 0)) : row);
        }
    }

    /**
     * The working orders of the query's accounts in the order's symbol, summed (26930) under the
     * symbol as its key: the shares left to buy (26935), to sell (26934) and to sell short (26933),
     * the sides as the program sums them; with none left the summary is cleared (26932).
     */
    private void sendSummary(PendingQuery query, OrderBook.Order changed) throws IOException
    {
        if (!query.accounts.contains(changed.account))
        {
            return;
        }
        int[] leaves = new int[3];
        for (OrderBook.Order order : server.book().orders(query.accounts))
        {
            if (order.symbol().equals(changed.symbol()))
            {
                int side = order.fields.getInt(26, 1);
                leaves[side == 2 || side == 5 ? 1 : side == 3 || side == 6 ? 2 : 0] += order.leaves();
            }
        }
        boolean working = leaves[0] + leaves[1] + leaves[2] > 0;
        WireMessage summary = new WireMessage(working ? 26930 : 26932, query.clientId).setInt(26925, query.serverId)
                .setString(26931, changed.symbol()).setString(19, changed.symbol());
        send(PENDING_SERVICE, working ? summary.setInt(26935, leaves[0]).setInt(26934, leaves[1]).setInt(26933, leaves[2]) : summary);
    }

    /** Answers a query check with the ids of the queries the session doesn't know (26937). */
    private void pendingCheck(WireMessage message) throws IOException
    {
        WireMessage answer = new WireMessage(26924);
        synchronized (this)
        {
            for (int id : message.getInts(26925))
            {
                if (!pendingQueries.containsKey(id) && !server.userStrategies().knows(id))
                {
                    answer.add(26937, WireMessage.intBytes(id));
                }
            }
        }
        send(PENDING_SERVICE, answer);
    }

    /* positions service (1003) */

    private void positionQuery(WireMessage message) throws IOException
    {
        // the trade manager puts its query id in the type field, the account windows in 24581
        int clientId = message.getTypeValue() != 0 ? message.getTypeValue() : message.getInt(24581, 0);
        PositionQuery query = new PositionQuery(clientId, server.nextQueryId(),
                message.getInt(24582, POS_TARGET_OPEN | POS_TARGET_PL), queryAccounts(message), message);
        query.byOrder = (message.getLong(24616, 0) & 2048) != 0;
        query.day = message.has(110) ? WireMessage.dateTime(message.bytes(110)).toLocalDate() : null;
        synchronized (this)
        {
            positionQueries.put(query.serverId, query);
        }
        // a query for another day (110) is a history query, which the program tracks by its acknowledgement (24628)
        send(POSITION_SERVICE, new WireMessage(query.otherDay() ? 24628 : 24606, clientId).setInt(24607, query.serverId));
        send(POSITION_SERVICE, new WireMessage(24631, clientId).setInt(24607, query.serverId));
        sendPositions(query, null);
        send(POSITION_SERVICE, new WireMessage(24613, clientId).setInt(24607, query.serverId));
    }

    /**
     * Answers a position query check (24632) with the keys (24633) of the queries the session
     * still answers: the trade manager sends the server's query id, the account windows "server
     * id|client id".
     */
    private void positionCheck(WireMessage message) throws IOException
    {
        WireMessage answer = new WireMessage(24632);
        for (byte[] key : message.getAll(24633))
        {
            boolean isText = key.length > 0 && key[key.length - 1] == 0;
            String id = isText ? WireMessage.text(key).split("\\|")[0].trim() : String.valueOf(WireMessage.toLong(key));
            synchronized (this)
            {
                if (id.matches("-?\\d+") && positionQueries.containsKey(Integer.parseInt(id)))
                {
                    answer.add(24633, key);
                }
            }
        }
        send(POSITION_SERVICE, answer);
    }

    /** @return whether the position query names several accounts and aggregates them (24580) */
    private static boolean sums(PositionQuery query)
    {
        return query.accounts.size() > 1 && query.criteria.getLong(24580, 0) != 0;
    }

    /**
     * Sends the rows the query asks for: a row per position (open, closed, average, P&L) and a
     * history row per fill; with an order given, only what that order changed.
     */
    private void sendPositions(PositionQuery query, OrderBook.Order changed) throws IOException
    {
        // the book holds only today's fills (New York's day, as the times are sent): another day has none
        if (query.otherDay())
        {
            return;
        }
        OrderBook book = server.book();
        // a query that aggregates several accounts gets their positions summed a symbol, which a
        // change of any of them in the symbol sends again
        boolean sums = sums(query);
        List<OrderBook.Position> positions = book.positions(query.accounts);
        for (OrderBook.Position position : sums ? OrderBook.sum(positions, query.accounts) : positions)
        {
            if (changed != null && (!sums && changed.account != position.account || !changed.trades(position.symbol))
                    || !matches(query, position))
            {
                continue;
            }
            if ((query.target & POS_TARGET_OPEN) != 0 && (position.quantity != 0 || changed != null))
            {
                // a position the change closed leaves the open positions (24576)
                send(POSITION_SERVICE, positionRow(position.quantity != 0 ? 24586 : 24576, query, position));
            }
            for (int side = 0; side < 2 && (query.target & POS_TARGET_CLOSED) != 0; side++)
            {
                if (position.closed[side] == 0)
                {
                    continue;
                }
                // the part of the position trades closed, the long and the short a row each under
                // a key of its own: its shares, entry and exit prices and realized P&L; a closed
                // short is side 3 of a short account type (87 = 4), as a short sale is sent
                WireMessage row = positionRow(24587, query, position).setInt(26, side == 1 ? 3 : 1);
                row.setString(24585, position.key() + ":" + (side == 1 ? 3 : 1)).setDouble(24597, position.closedRealized[side]);
                if (side == 1)
                {
                    row.setInt(87, 4);
                }
                shares(row, position.closed[side]).setDouble(24601, position.closedCost[side] / position.closed[side]);
                send(POSITION_SERVICE, row.setDouble(24595, position.closedValue[side] / position.closed[side]));
            }
            if ((query.target & POS_TARGET_AVERAGE) != 0)
            {
                send(POSITION_SERVICE, positionRow(24588, query, position));
            }
            if ((query.target & POS_TARGET_PL) != 0 && !query.byOrder)
            {
                send(POSITION_SERVICE, positionRow(24635, query, position));
            }
        }
        // what each order holds of what it made, which its by-order rows value
        Map<String, OrderBook.Position> held = query.byOrder ? orderPositions(book.fills(query.accounts)) : Map.of();
        if ((query.target & POS_TARGET_PL) != 0 && query.byOrder)
        {
            // the position each order made, under the order's id, which its history rows name (253);
            // a fill changes what the earlier orders in its symbol hold, so their rows go again
            for (OrderBook.Order order : book.orders(query.accounts))
            {
                if (order.filled == 0 || changed != null && !sharesSymbol(order, changed))
                {
                    continue;
                }
                // a multi-leg order's positions are its legs' (see StrategyOrders)
                for (OrderBook.Order part : order.parts())
                {
                    OrderBook.Position position = new OrderBook.Position(part.account, part.symbol());
                    position.add(part.sign() * part.filled, part.averagePrice());
                    position.lastOrder = part;
                    // the commission is the order's own (its history rows name it, 17), not its symbol's
                    WireMessage row = charge(positionRow(24635, query, position).setString(24585, part.id),
                            position.accounts(), data -> part.id.equals(data.getString(17)));
                    if (matches(query.criteria, row))
                    {
                        send(POSITION_SERVICE, orderPosition(row, held.get(part.id)));
                    }
                }
            }
        }
        if ((query.target & POS_TARGET_HISTORY) != 0)
        {
            List<OrderBook.Fill> fills = book.fills(query.accounts);
            for (OrderBook.Fill fill : fills)
            {
                if (changed != null && (query.byOrder ? !sharesSymbol(fill.order, changed) : fill.order != changed))
                {
                    continue;
                }
                // a multi-leg order's fill is a row a leg (see StrategyOrders)
                for (WireMessage data : book.reports(fill.order, fill))
                {
                    if (!matches(query.criteria, data))
                    {
                        continue;
                    }
                    WireMessage row = new WireMessage(24589, query.clientId).addAll(data);
                    row.setInt(24607, query.serverId).setInt(25, OrderBook.ACT_COMPLETE).setInt(24638, data.getInt(36, 0));
                    row.setString(24585, data.getString(17) + ":" + fill.id);
                    // the order's percent filled, which Analyze Order reads
                    row.setInt(24640, fill.order.filled * 100 / fill.order.quantity);
                    // one trade, a buy (24839) or a sell (24841), which the account summary counts
                    row.setInt(OrderBook.buys(data.getInt(26, 1)) ? 24839 : 24841, 1);
                    // its shares: what the fill traded, or, when the row stands for the order's
                    // position, what the order has filled, with what of it the order still holds (the
                    // client keeps an order's last row, and an order's history rows come last)
                    shares(row, data.getInt(query.byOrder ? 38 : 36, 0));
                    if (charged(data))
                    {
                        // the Commission column's (24590) and the trade manager's (65309)
                        double commission = commission(row);
                        row.setDouble(24590, commission).setDouble(65309, commission);
                    }
                    send(POSITION_SERVICE, query.byOrder ? orderPosition(row, held.get(data.getString(17))) : row);
                }
            }
        }
    }

    /**
     * A price roll-up (24647) of the accounts' fills under each key the query names (24654), built
     * as the program builds it from a row of the fill: currency, exchange, symbol and side, then
     * the destination (kind 24649, in the type field) or the user data (24650), or nothing more
     * (24657, of the orders named, 253). The fills of a key are summed by price, a row (24652) a
     * price with the key, the price (62, and 68 as the shares' average) and the shares (36), between
     * a begin (24651) and an end (24653), all with the client's query id (24581). The
     * roll-up of the day a view shows (25092, on 1017) names the view's position query (24607),
     * whose day it rolls up: the book holds only today's fills, so another day, or a query not
     * known, has none.
     */
    private void rollup(WireMessage message) throws IOException
    {
        PositionQuery shown;
        synchronized (this)
        {
            shown = positionQueries.get(message.getInt(24607, 0));
        }
        boolean none = message.getType() == 25092
                && (shown == null || shown.otherDay());
        int clientId = message.getInt(24581, 0);
        int kind = message.getTypeValue();
        List<String> keys = message.getAll(24654).stream().map(WireMessage::text).toList();
        List<String> orderIds = message.getAll(253).stream().map(WireMessage::text).toList();
        Map<String, Map<Double, Integer>> rolled = new LinkedHashMap<>();
        for (OrderBook.Fill fill : none ? List.<OrderBook.Fill>of() : server.book().fills(queryAccounts(message)))
        {
            for (WireMessage data : server.book().reports(fill.order, fill))
            {
                String key = data.getString(348) + ":" + data.getInt(29, 0) + ":" + data.getString(19) + ":" + data.getInt(26, 0)
                        + (kind == 24649 ? ":" + data.getString(42) : kind == 24650 ? ":" + data.getString(104) : "");
                if (keys.contains(key) && (orderIds.isEmpty() || orderIds.contains(data.getString(253))))
                {
                    rolled.computeIfAbsent(key, k -> new TreeMap<>()).merge(data.getDouble(62, 0), data.getInt(36, 0), Integer::sum);
                }
            }
        }
        send(POSITION_SERVICE, new WireMessage(24651, clientId).setInt(24581, clientId));
        for (Map.Entry<String, Map<Double, Integer>> key : rolled.entrySet())
        {
            for (Map.Entry<Double, Integer> price : key.getValue().entrySet())
            {
                send(POSITION_SERVICE, new WireMessage(24652, clientId).setInt(24581, clientId).setString(24654, key.getKey())
                        .setDouble(62, price.getKey()).setDouble(68, price.getKey()).setInt(36, price.getValue()));
            }
        }
        send(POSITION_SERVICE, new WireMessage(24653, clientId).setInt(24581, clientId));
    }

    /**
     * Sets what the trade manager values a by-order row's position by: what the order still holds
     * (see orderPositions), open long (65388) or short (65389) in the unit of 65284, the P&L its
     * closes realized (24597), in money, and the price of the shares traded today (24620), the
     * order's average (24601), as every order here is today's.
     */
    private static WireMessage orderPosition(WireMessage row, OrderBook.Position held)
    {
        int size = contractSize(row);
        int shares = Math.abs(held.quantity) * size;
        row.setInt(65388, held.quantity > 0 ? shares : 0).setInt(65389, held.quantity < 0 ? shares : 0);
        row.setDouble(24597, held.realized * size);
        return row.setDouble(24620, row.getDouble(24601, 0));
    }

    /**
     * What each filled order (or leg of a multi-leg order), by its id, holds of what it traded once
     * the account's later orders in the symbol closed it, the oldest first: a close takes the
     * earlier orders' open shares, realizes on its own row each closed share at its price less the
     * price of the share it closed, and opens what it leaves over on the other side.
     */
    private static Map<String, OrderBook.Position> orderPositions(List<OrderBook.Fill> fills)
    {
        Map<String, OrderBook.Position> held = new LinkedHashMap<>();
        for (OrderBook.Fill fill : fills)
        {
            for (OrderBook.Order part : fill.order.parts())
            {
                OrderBook.Position own = new OrderBook.Position(part.account, part.symbol());
                own.quantity = part.sign() * part.filled;
                own.averagePrice = part.averagePrice();
                for (OrderBook.Position open : held.values())
                {
                    if (own.quantity != 0 && open.key().equals(own.key()) && open.quantity * part.sign() < 0)
                    {
                        int closing = Math.min(Math.abs(open.quantity), Math.abs(own.quantity));
                        own.realized -= closing * (own.averagePrice - open.averagePrice) * part.sign();
                        open.quantity += closing * part.sign();
                        own.quantity -= closing * part.sign();
                    }
                }
                held.put(part.id, own);
            }
        }
        return held;
    }

    /** @return whether the order is of the other's account and trades one of its symbols */
    private static boolean sharesSymbol(OrderBook.Order order, OrderBook.Order other)
    {
        return order.account == other.account && order.parts().stream().anyMatch(part -> other.trades(part.symbol()));
    }

    /**
     * The order log of the accounts (24579, or 24629 for an earlier day, which this server keeps
     * none of), less the rows the query's criteria leave out: its size (24578, the size in the type
     * field, the rows sent in 24610), then a page of it, each row the order data (16) as it was
     * sent, all marked with the client's query id (24581).
     */
    private void orderLog(int service, WireMessage message) throws IOException
    {
        int clientId = message.getInt(24581, 0);
        List<WireMessage> log = message.getType() == 24579 ? server.book().log(queryAccounts(message)).stream()
                .filter(row -> matches(message, row)).toList() : List.of();
        int offset = Math.max(0, Math.min(log.size(), message.getInt(24612, 0)));
        int end = Math.min(log.size(), offset + Math.max(0, message.getInt(24608, log.size())));
        send(service, new WireMessage(24578, log.size()).setInt(24581, clientId).setInt(24610, end - offset));
        for (WireMessage row : log.subList(offset, end))
        {
            send(service, new WireMessage(16).addAll(row).setInt(24581, clientId));
        }
    }

    /**
     * Whether the position meets the query's criteria: its row does with one of the orders that
     * filled into it in its last order's place, or, with none, as it is.
     */
    private boolean matches(PositionQuery query, OrderBook.Position position)
    {
        if (position.orders.isEmpty())
        {
            return matches(query.criteria, positionRow(24586, query, position));
        }
        return position.orders.stream().anyMatch(order -> matches(query.criteria, positionRow(24586, query, position, order)));
    }

    private WireMessage positionRow(int type, PositionQuery query, OrderBook.Position position)
    {
        return positionRow(type, query, position, position.lastOrder);
    }

    /** The position's row with the order's id, exchange, destination and user data in it. */
    private WireMessage positionRow(int type, PositionQuery query, OrderBook.Position position, OrderBook.Order order)
    {
        WireMessage row = new WireMessage(type, query.clientId);
        row.setInt(24607, query.serverId).setString(24585, position.key());
        row.setString(19, position.symbol).setString(9, logonName).setString(348, "USD");
        // the account, or each account a sum adds up, with its name and its user's
        for (int number : position.accounts())
        {
            row.add(60, WireMessage.intBytes(number));
        }
        for (Users.User owner : server.users().owners(user))
        {
            for (Users.Account account : owner.accounts)
            {
                if (position.accounts().contains(account.number))
                {
                    row.add(24, WireMessage.stringBytes(account.name)).setString(9, owner.name);
                }
            }
        }
        // the side of the position in 26 (a close takes a part of it to the other side); its size
        // comes last (see shares)
        row.setInt(26, position.quantity < 0 ? 3 : 1).setDouble(24601, position.averagePrice);
        // the day's bought and sold quantities, their net (24842, QuoteWatch's traded net) and
        // their average prices (the Order Update window)
        row.setInt(24839, position.bought).setInt(24841, position.sold).setInt(24842, position.bought - position.sold);
        row.setDouble(24845, position.bought == 0 ? 0 : position.boughtValue / position.bought);
        row.setDouble(24843, position.sold == 0 ? 0 : position.soldValue / position.sold);
        row.setDouble(24597, position.realized);
        if (order != null)
        {
            row.setString(253, order.id);
            // the exchange the orders named, which the close positions dialog filters by, their
            // destination and user data, which a query's criteria name, and an option's security
            // type and contract size
            for (int id : new int[] { 29, 42, 104, 245, 1298 })
            {
                if (order.fields.has(id))
                {
                    row.set(id, order.fields.bytes(id));
                }
            }
        }
        row.setTime(110, ZonedDateTime.now());
        shares(row, Math.abs(position.quantity));
        // the open long and short shares, which the Positions window nets and divides the cost by,
        // in the unit of 65284 (an option's contracts times their size)
        int shares = row.getInt(65284, 0);
        row.setInt(65388, position.quantity > 0 ? shares : 0).setInt(65389, position.quantity < 0 ? shares : 0);
        // what the day's trades closed of a long (sold: 65387, 65416, 65415, 65395) and of a short
        // (covered: 65419, 65418, 65421, 65396): the quantity, in contracts for an option, as the
        // Positions window scales it for its Total Day P&L; its entry and exit prices; and the P&L
        // realized, in money (an option's times its contract size), which the window takes as is
        int size = contractSize(row);
        int[][] ids = { { 65387, 65416, 65415, 65395 }, { 65419, 65418, 65421, 65396 } };
        for (int side = 0; side < 2; side++)
        {
            int closed = position.closed[side];
            if (closed > 0)
            {
                row.setInt(ids[side][0], closed).setDouble(ids[side][1], position.closedCost[side] / closed);
                row.setDouble(ids[side][2], position.closedValue[side] / closed).setDouble(ids[side][3], position.closedRealized[side] * size);
            }
        }
        // the commission of its fills in the symbol, which Average Prices shows and sums into the
        // Summary's Total Commission, and the trade manager shows
        return charge(row, position.accounts(), data -> position.symbol.equals(data.getString(19)));
    }

    /**
     * Sets in the row (65309) the commission of the accounts' fills the test takes whose orders
     * have one set, each worked out as its history row's (see commission); with none, the row has none.
     */
    private WireMessage charge(WireMessage row, Collection<Integer> accounts, Predicate<WireMessage> taken)
    {
        List<WireMessage> charged = new ArrayList<>();
        for (OrderBook.Fill fill : server.book().fills(accounts))
        {
            for (WireMessage data : server.book().reports(fill.order, fill))
            {
                if (taken.test(data) && charged(data))
                {
                    charged.add(data);
                }
            }
        }
        return charged.isEmpty() ? row.remove(65309) : row.setDouble(65309, charged.stream().mapToDouble(Session::commission).sum());
    }

    /**
     * Sets a row's shares (65284). An option's (245 = 2) are its contracts times their size (1298,
     * else 100), which the account windows value it by, and its contracts go in 65369, which they
     * show as its quantity and sum as the contracts traded.
     */
    private static WireMessage shares(WireMessage row, int quantity)
    {
        if (row.getInt(245, 0) != 2)
        {
            return row.setInt(65284, quantity);
        }
        return row.setInt(65369, quantity).setInt(65284, quantity * contractSize(row));
    }

    /** @return whether the order of the data has a commission set: cents a share (92), a flat fee (93) or basis points (894) */
    private static boolean charged(WireMessage data)
    {
        return data.has(92) || data.has(93) || data.has(894);
    }

    /**
     * The commission of a row as the program works it out from the order's (OrderMessages.computeCommission):
     * cents a share (92) on the row's shares (36), else basis points (894) of their value at the
     * stop, limit or trade price, else the flat fee (93).
     */
    private static double commission(WireMessage row)
    {
        int shares = row.getInt(36, 0);
        double price = row.getDouble(row.has(63) ? 63 : row.has(61) ? 61 : 62, 0);
        return row.has(92) ? shares * row.getDouble(92, 0) / 100
                : row.has(894) ? shares * price * 0.0001 * row.getDouble(894, 0) : row.getDouble(93, 0);
    }

    /** @return the shares a row's quantity stands for each: an option's (245 = 2) size (1298, else 100), else 1 */
    private static int contractSize(WireMessage row)
    {
        return row.getInt(245, 0) == 2 ? row.getInt(1298, 100) : 1;
    }

    /* the wire */

    synchronized void send(int service, WireMessage message) throws IOException
    {
        log.debug("-> " + service + " " + message);
        byte[] payload = message.toBytes();
        int bodyLength = 2 + 6 + payload.length;
        if (bodyLength > 0xFFFF)
        {
            throw new IOException("message too long for one packet: " + message.getType());
        }
        byte[] packet = new byte[4 + 8 + bodyLength + 4];
        int i = marker(packet, 0);
        i = short2(packet, i, 1);
        i = short2(packet, i, bodyLength);
        i = short2(packet, i, 1);
        i = short2(packet, i, sequence++);
        i = short2(packet, i, 1);
        i = short2(packet, i, 2106);
        i = short2(packet, i, 2);
        i = short2(packet, i, service);
        System.arraycopy(payload, 0, packet, i, payload.length);
        marker(packet, i + payload.length);
        out.write(packet);
        out.flush();
    }

    private static int marker(byte[] packet, int index)
    {
        packet[index] = (byte) 0xBE;
        packet[index + 1] = (byte) 0xB0;
        packet[index + 2] = (byte) 0xBE;
        packet[index + 3] = (byte) 0xBA;
        return index + 4;
    }

    private static int short2(byte[] packet, int index, int value)
    {
        packet[index] = (byte) value;
        packet[index + 1] = (byte) (value >> 8);
        return index + 2;
    }
}

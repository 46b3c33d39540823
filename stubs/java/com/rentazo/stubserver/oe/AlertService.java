/*
 * Part of the stand-in for the order-entry server (see OrderServer): the alert service (service
 * 1028 of the order connection), which the program's Alerts windows talk to
 * (com.rentazo.fa.data.alert.AlertServerMessageUtil sends, AlertServerMessageService reads).
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.rentazo.stubserver.md.SymbolPrices;

/**
 * The alert service. From the file {@code alerts.txt} beside the users file (its top tells the
 * lines) it offers the fields, the alert-on kinds and the templates; it keeps each user's alerts
 * and settings while it runs. Once a session starts alerting (49157), an active alert on a symbol
 * is checked each second against the symbol's quote, computed from the market-data stand-in's
 * price series of the symbols file the alert file names; an alert on orders is checked against
 * each changed order of an account the user holds that it is put on (49178, as 49166 lists), and so
 * an alert on no order never fires. An alert whose expression holds fires (49180) to the user's
 * sessions, at most once in its interval (49201), and turns inactive after its most fires (49200,
 * 0 for no limit).
 * <p>
 * The client's requests: 49152 the data dictionary (answered with fields 49153, alert-on kinds
 * 49155 and done 49156), 49173 templates (49168 each, then done), 49165 alerts (49164 each, then
 * done), 49250 user settings (49252, then done), 49157 start, 49158 stop, 49159 add, 49162 modify,
 * 49160 delete, 49161 delete all, 49176/49177 activate and deactivate, 49178/49179 put alerts on
 * orders and take them off, 49166 the alerts on orders (one 49210 "order,alert,..." per order that
 * has any), 49248 flags, 49251 save settings and 49253 away from desk, each answered with its own
 * type.
 */
final class AlertService
{
    private static final Logger log = LoggerFactory.getLogger(AlertService.class);

    static final int SERVICE = 1028;
    private static final int ON_SYMBOL = 1;
    private static final int ON_ORDER = 2;

    private final List<WireMessage> fields = new ArrayList<>();
    private final List<WireMessage> onTypes = new ArrayList<>();
    private final List<WireMessage> templates = new ArrayList<>();
    private final OrderServer server;
    private final SymbolPrices prices;
    private final JexlEngine jexl = new JexlEngine();
    private final Thread checker = new Thread(this::checkPrices, "AlertService prices");

    /** alerts by user name, then by alert id */
    private final Map<String, Map<String, Stored>> alerts = new ConcurrentHashMap<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Set<Session> started = ConcurrentHashMap.newKeySet();
    /** the sessions that asked for the data dictionary, to which the service is no longer announced */
    private final Set<Session> joined = ConcurrentHashMap.newKeySet();

    /** An alert of a user, with its firing so far. */
    private static final class Stored
    {
        WireMessage alert;
        int fires;
        long lastFire;
        /** the orders (253) the alert is put on (49178), listed by 49166 */
        final Set<String> orders = new HashSet<>();

        Stored(WireMessage alert)
        {
            this.alert = alert;
        }
    }

    AlertService(OrderServer server, Path file) throws IOException
    {
        this.server = server;
        SymbolPrices symbolPrices = null;
        if (Files.exists(file))
        {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
            {
                String[] part = line.split("\\s*\\|\\s*", -1);
                switch (part[0].trim())
                {
                    case "symbols":
                        symbolPrices = new SymbolPrices(file.resolveSibling(part[1]));
                        break;
                    case "on":
                        WireMessage on = new WireMessage(49155).setInt(49194, Integer.parseInt(part[1])).setString(49195, part[2]);
                        for (String group : part[3].split(","))
                        {
                            on.add(49185, WireMessage.stringBytes(group.trim()));
                        }
                        onTypes.add(on);
                        break;
                    case "field":
                        WireMessage field = new WireMessage(49153).setString(49185, part[1]).setString(49187, part[2])
                                .setInt(49189, Integer.parseInt(part[3])).setInt(49190, 1);
                        for (String choice : part.length > 4 ? part[4].split(",") : new String[0])
                        {
                            if (!choice.trim().isEmpty())
                            {
                                field.add(49191, WireMessage.stringBytes(choice.trim()));
                            }
                        }
                        fields.add(field);
                        break;
                    case "template":
                        templates.add(new WireMessage(49168).setString(49186, part[1]).setInt(49194, Integer.parseInt(part[2]))
                                .setString(49293, part[3]).setString(49187, part[4]).setString(49198, part[5])
                                .setString(49197, part[6]).setString(49188, part[7]).setInt(49200, 1).setInt(49201, 10));
                        break;
                    default:
                        break;
                }
            }
        }
        this.prices = symbolPrices;
        checker.setDaemon(true);
        checker.start();
    }

    /** Stops checking the alerts, when the server closes. */
    /** @return the quotes of the symbols file the alert file names, or null when it names none */
    SymbolPrices prices()
    {
        return prices;
    }

    void close()
    {
        checker.interrupt();
    }

    /**
     * @return true if the message was one of the alert service's
     */
    boolean handle(Session session, int service, WireMessage message) throws IOException
    {
        int type = message.getType();
        if (service != SERVICE || type < 49152 || type > 49280 || session.user == null)
        {
            return false;
        }
        Map<String, Stored> mine = alerts.computeIfAbsent(session.user.name, u -> new LinkedHashMap<>());
        switch (type)
        {
            case 49152:
                joined.add(session);
                for (WireMessage field : fields)
                {
                    session.send(SERVICE, field);
                }
                for (WireMessage on : onTypes)
                {
                    session.send(SERVICE, on);
                }
                done(session, type);
                break;
            case 49173:
                for (WireMessage template : templates)
                {
                    session.send(SERVICE, template);
                }
                done(session, type);
                break;
            case 49165:
                for (WireMessage alert : snapshot(mine))
                {
                    session.send(SERVICE, new WireMessage(49164).addAll(alert));
                }
                done(session, type);
                break;
            case 49250:
                session.send(SERVICE, new WireMessage(49252).setString(49214, settings.getOrDefault(session.user.name, "")));
                done(session, type);
                break;
            case 49251:
                settings.put(session.user.name, message.getString(49214) == null ? "" : message.getString(49214));
                session.send(SERVICE, new WireMessage(49251).setString(49214, settings.get(session.user.name)));
                break;
            case 49157:
                started.add(session);
                session.send(SERVICE, new WireMessage(49157));
                break;
            case 49158:
                started.remove(session);
                session.send(SERVICE, new WireMessage(49158));
                break;
            case 49159:
            case 49162:
            {
                WireMessage alert = withoutLogon(message);
                if (alert.getString(49198) == null || alert.getString(49198).trim().isEmpty())
                {
                    session.send(SERVICE, error(type, alert, "The alert has no expression."));
                    break;
                }
                synchronized (mine)
                {
                    Stored stored = mine.get(alert.getString(49186));
                    if (stored == null)
                    {
                        mine.put(alert.getString(49186), new Stored(alert));
                    }
                    else
                    {
                        stored.alert = alert;
                        stored.fires = 0;
                    }
                }
                toUser(session.user.name, new WireMessage(type).addAll(alert));
                break;
            }
            case 49160:
            {
                String id = message.getString(49186);
                synchronized (mine)
                {
                    mine.remove(id);
                }
                toUser(session.user.name, new WireMessage(49160).setString(49186, id == null ? "" : id));
                break;
            }
            case 49161:
                synchronized (mine)
                {
                    mine.clear();
                }
                session.send(SERVICE, new WireMessage(49161));
                break;
            case 49176:
            case 49177:
            {
                Stored stored;
                synchronized (mine)
                {
                    stored = mine.get(message.getString(49186));
                    if (stored != null)
                    {
                        stored.alert.setInt(49199, type == 49176 ? 1 : 0);
                        stored.fires = 0;
                    }
                }
                if (stored != null)
                {
                    toUser(session.user.name, new WireMessage(type).addAll(stored.alert));
                }
                break;
            }
            case 49166:
            {
                WireMessage answer = new WireMessage(49166);
                for (byte[] field : message.getAll(253))
                {
                    String order = WireMessage.text(field);
                    StringBuilder line = new StringBuilder(order);
                    synchronized (mine)
                    {
                        for (Stored stored : mine.values())
                        {
                            if (stored.orders.contains(order))
                            {
                                line.append(',').append(stored.alert.getString(49186));
                            }
                        }
                    }
                    if (line.length() > order.length())
                    {
                        answer.add(49210, WireMessage.stringBytes(line.toString()));
                    }
                }
                session.send(SERVICE, answer);
                break;
            }
            case 49178:
            case 49179:
                for (byte[] field : message.getAll(49211))
                {
                    String[] ids = WireMessage.text(field).split(",");
                    synchronized (mine)
                    {
                        Stored stored = mine.get(ids[0]);
                        for (int i = 1; stored != null && i < ids.length; i++)
                        {
                            if (type == 49178)
                            {
                                stored.orders.add(ids[i]);
                            }
                            else
                            {
                                stored.orders.remove(ids[i]);
                            }
                        }
                    }
                }
                session.send(SERVICE, new WireMessage(type));
                break;
            case 49248:
                session.send(SERVICE, new WireMessage(49248).setInt(49212, 1));
                break;
            case 49253:
                session.send(SERVICE, new WireMessage(49253).setInt(49213, message.getInt(49213, 0)));
                break;
            default:
                session.send(SERVICE, new WireMessage(type).setInt(49184, 1).setString(45, "Not served by the stand-in."));
                break;
        }
        return true;
    }

    /**
     * Checks the active order alerts put on the changed order (49178, as 49166 lists them) against
     * it, for each user of its account.
     */
    void orderChanged(OrderBook.Order order)
    {
        if (order == null)
        {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put("Status", status(order));
        values.put("Side", order.sign() > 0 ? "Buy" : "Sell");
        values.put("Symbol", order.symbol());
        values.put("Account", order.account);
        values.put("Qty", order.quantity);
        values.put("ExecutedQty", order.filled);
        values.put("LvsQty", order.leaves());
        values.put("Price", order.filled > 0 ? order.averagePrice() : order.price());
        for (Users.User user : server.users().users())
        {
            if (server.users().held(user).contains(order.account))
            {
                check(user.name, ON_ORDER, "Order", values, order.symbol(), order.id);
            }
        }
    }

    private static String status(OrderBook.Order order)
    {
        if (order.action == OrderBook.ACT_REJECTED)
        {
            return "Rejected";
        }
        if (order.action == OrderBook.ACT_CANCELED)
        {
            return "Canceled";
        }
        if (order.filled > 0 && order.filled >= order.quantity)
        {
            return "Filled";
        }
        return order.filled > 0 ? "Partial" : "Working";
    }

    /**
     * Each second, the symbol alerts of the users with a started session; every ten seconds, the
     * service's availability (535) to the logged-on sessions that have not asked for its data yet,
     * as the router announces its services.
     */
    private void checkPrices()
    {
        for (long tick = 0;; tick++)
        {
            try
            {
                Thread.sleep(1000);
                for (Session session : server.sessions())
                {
                    if (tick % 10 == 0 && session.isLoggedOn() && !joined.contains(session))
                    {
                        session.send(Session.ORDER_SERVICE, new WireMessage(535).setInt(179, SERVICE).setInt(190, 1)
                                .setString(50, "ALERTS"));
                    }
                }
                for (Session session : started)
                {
                    if (session.user != null && prices != null)
                    {
                        check(session.user.name, ON_SYMBOL, "Symbol", null, null, null);
                    }
                }
            }
            catch (IOException e)
            {
                log.debug("announce: " + e.getLocalizedMessage());
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (RuntimeException e)
            {
                log.info("price check: " + e);
            }
        }
    }

    /**
     * Fires the user's active alerts of the kind whose expression holds for the values (for symbol
     * alerts, null: the quote of each alert's symbol); for an order, only the alerts put on it.
     */
    private void check(String user, int onType, String group, Map<String, Object> values, String symbol, String order)
    {
        Map<String, Stored> mine = alerts.get(user);
        if (mine == null)
        {
            return;
        }
        List<WireMessage> fired = new ArrayList<>();
        synchronized (mine)
        {
            long now = System.currentTimeMillis();
            for (Stored stored : mine.values())
            {
                WireMessage alert = stored.alert;
                if (alert.getInt(49194, 0) != onType || alert.getInt(49199, 1) != 1
                        || now - stored.lastFire < 1000L * alert.getInt(49201, 0)
                        || (order != null && !stored.orders.contains(order)))
                {
                    continue;
                }
                String on = symbol;
                Map<String, Object> fieldValues = values;
                if (values == null)
                {
                    on = alert.getString(19);
                    fieldValues = on == null ? null : prices.quote(on);
                }
                if (fieldValues == null || !holds(alert.getString(49198), group, fieldValues))
                {
                    continue;
                }
                stored.fires++;
                stored.lastFire = now;
                int most = alert.getInt(49200, 0);
                if (most > 0 && stored.fires >= most)
                {
                    alert.setInt(49199, 0);
                }
                WireMessage fire = new WireMessage(49180).setString(49186, alert.getString(49186))
                        .setString(49197, text(alert.getString(49197), group, fieldValues)).setLong(49329, now)
                        .setInt(49199, alert.getInt(49199, 1)).setInt(49328, stored.fires);
                if (on != null)
                {
                    fire.setString(19, on);
                }
                if (alert.getString(49331) != null)
                {
                    fire.setString(49331, alert.getString(49331));
                }
                fired.add(fire);
            }
        }
        for (WireMessage fire : fired)
        {
            toUser(user, fire);
        }
    }

    private boolean holds(String expression, String group, Map<String, Object> values)
    {
        if (expression == null)
        {
            return false;
        }
        MapContext context = new MapContext();
        for (Map.Entry<String, Object> value : values.entrySet())
        {
            context.set(group + "." + value.getKey(), value.getValue());
        }
        try
        {
            Expression parsed = jexl.createExpression(expression);
            return Boolean.TRUE.equals(parsed.evaluate(context));
        }
        catch (RuntimeException e)
        {
            log.debug("alert expression " + expression + ": " + e.getLocalizedMessage());
            return false;
        }
    }

    /** The alert's message, or the values it fired on when it has none. */
    private static String text(String message, String group, Map<String, Object> values)
    {
        if (message != null && !message.trim().isEmpty())
        {
            return message;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> value : values.entrySet())
        {
            text.append(text.length() == 0 ? "" : ", ").append(group).append('.').append(value.getKey()).append(' ')
                    .append(value.getValue());
        }
        return text.toString();
    }

    private void done(Session session, int request) throws IOException
    {
        session.send(SERVICE, new WireMessage(49156).setInt(49209, request));
    }

    private static WireMessage error(int type, WireMessage alert, String text)
    {
        return new WireMessage(type).addAll(alert).setInt(49184, 3).setString(45, text);
    }

    /** the alert as the client defined it, without the logon fields the request carries */
    private static WireMessage withoutLogon(WireMessage message)
    {
        return new WireMessage(message.getType()).addAll(message).remove(688).remove(689).remove(9);
    }

    private static List<WireMessage> snapshot(Map<String, Stored> mine)
    {
        List<WireMessage> list = new ArrayList<>();
        synchronized (mine)
        {
            for (Stored stored : mine.values())
            {
                list.add(stored.alert);
            }
        }
        return list;
    }

    /** Sends the message to every session of the user. */
    private void toUser(String user, WireMessage message)
    {
        for (Session session : server.sessions())
        {
            if (session.user != null && session.user.name.equals(user))
            {
                try
                {
                    session.send(SERVICE, message);
                }
                catch (IOException e)
                {
                    started.remove(session);
                }
            }
        }
    }
}

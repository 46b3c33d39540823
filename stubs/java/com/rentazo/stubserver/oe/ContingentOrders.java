/*
 * Part of the stand-in for the order-entry server (see OrderServer): the strategy server behind it
 * that carries out the Contingent Orders window's strategies (com.rentazo.fa.data.cos).
 */
package com.rentazo.stubserver.oe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.rentazo.stubserver.md.SymbolPrices;

/**
 * A strategy reaches the server as an order routed to "COStrategy" (321) whose field 462 holds the
 * strategy's XML, deflated (COSModel.publish). While that order works, the strategy is watched
 * once a second: from its start time (and until its duration has passed, unless GTC) its triggers
 * are checked against the quotes of the price source (the symbols file named in alerts.txt), each
 * with the trigger before it by AND or OR; once they hold, the order messages of its action are
 * placed in the book as the user's own orders, keeping the strategy's mark (321, 280), and each is
 * also reported open (25 = 3), which the client's strategy monitor reads as placed; their fills
 * complete the strategy there. The strategy's own order then ends (canceled, with the reason).
 * <p>
 * A strategy passthrough (340) from a user's local strategy client (277, its connection) to this
 * strategy (321) is answered with what the strategy's triggers read of each symbol the data (251)
 * names (Last, Bid, Ask and Volume, a line a symbol); a passthrough to a strategy the server
 * doesn't have is refused with the reason. Either goes back as a 340 to the same connection.
 */
final class ContingentOrders
{
    private static final Logger log = LoggerFactory.getLogger(ContingentOrders.class);

    static final String ROUTE = "COStrategy";
    private static final int ACT_OPEN = 3;
    private static final int PASSTHROUGH = 340;
    private static final String[] TRIGGER_FIELDS = { "Last", "Bid", "Ask", "Volume" };

    /** A strategy with an action, and its triggers. */
    private static final class Leg
    {
        final Element strategy;
        final List<Element> triggers = new ArrayList<>();
        /** per trigger, the checks in a row it was met, as the client counts for its threshold */
        final List<Integer> counts = new ArrayList<>();
        Element action;

        Leg(Element strategy)
        {
            this.strategy = strategy;
        }
    }

    private static final class Watched
    {
        final String orderId;
        final long start;
        final long end;
        final List<Leg> legs = new ArrayList<>();

        Watched(String orderId, long start, long end)
        {
            this.orderId = orderId;
            this.start = start;
            this.end = end;
        }
    }

    private final OrderServer server;
    private final SymbolPrices prices;
    private final Map<String, Watched> watched = new ConcurrentHashMap<>();
    private final Thread checker = new Thread(this::check, "ContingentOrders");
    private int childIds;

    /**
     * @param prices the quotes the triggers are checked against (the alert service's), or null
     */
    ContingentOrders(OrderServer server, SymbolPrices prices)
    {
        this.server = server;
        this.prices = prices;
        checker.setDaemon(true);
        checker.start();
    }

    void close()
    {
        checker.interrupt();
    }

    /** @return whether the message was a strategy passthrough, which is answered */
    boolean handle(Session session, WireMessage message) throws IOException
    {
        if (message.getType() != PASSTHROUGH)
        {
            return false;
        }
        String strategy = message.getString(321);
        StringBuilder answer = new StringBuilder();
        if (!ROUTE.equals(strategy))
        {
            answer.append("No strategy ").append(strategy).append(" on this server.");
        }
        else
        {
            for (String symbol : WireMessage.text(message.bytes(251)).trim().split("[\\s,]+"))
            {
                Map<String, Object> quote = prices == null ? null : prices.quote(symbol);
                answer.append(symbol).append(quote == null ? " unknown" : "");
                for (String field : quote == null ? new String[0] : TRIGGER_FIELDS)
                {
                    answer.append(' ').append(field).append('=').append(quote.get(field));
                }
                answer.append('\n');
            }
        }
        session.send(Session.ORDER_SERVICE, new WireMessage(PASSTHROUGH).setString(277, message.getString(277))
                .setString(321, strategy).set(251, answer.toString().getBytes(StandardCharsets.UTF_8)));
        return true;
    }

    /**
     * Called with every order that changed: a working strategy order is (re)read, any other
     * strategy order is no longer watched.
     */
    void orderChanged(OrderBook.Order order)
    {
        if (order == null || !ROUTE.equals(order.fields.getString(321)) || !order.fields.has(462))
        {
            return;
        }
        if (!order.isWorking())
        {
            watched.remove(order.id);
            return;
        }
        try
        {
            watched.put(order.id, read(order.id, inflate(order.fields.bytes(462))));
        }
        catch (Exception e)
        {
            log.warn("strategy of order " + order.id + " not read: " + e);
            watched.remove(order.id);
        }
    }

    private static String inflate(byte[] data) throws IOException
    {
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data)))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString();
        }
    }

    private static Watched read(String orderId, String xml) throws Exception
    {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
        long start;
        try
        {
            // written with the client's default locale and long date and time (COStrategy)
            start = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).parse(value(root, "startTime")).getTime();
        }
        catch (ParseException | NullPointerException e)
        {
            start = 0;
        }
        long end = Long.MAX_VALUE;
        String durationType = value(root, "durationType");
        if (durationType != null && !durationType.equals("GTC"))
        {
            long duration = Long.parseLong(value(root, "duration"));
            long unit = durationType.equals("Seconds") ? 1000 : durationType.equals("Minute(s)") ? 60_000
                    : durationType.equals("Hour(s)") ? 3_600_000 : durationType.equals("Day(s)") ? 86_400_000 : 1;
            // the start is written to the second: the window passes at the end of its last second
            end = start + duration * unit + 999;
        }
        Watched strategy = new Watched(orderId, start, end);
        addLegs(root, strategy.legs);
        return strategy;
    }

    /** The strategy and its child strategies that have an action, each with its own triggers. */
    private static void addLegs(Element strategy, List<Leg> legs)
    {
        Leg leg = new Leg(strategy);
        for (Node node = strategy.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (!(node instanceof Element))
            {
                continue;
            }
            Element child = (Element) node;
            switch (child.getTagName())
            {
                case "COSTrigger":
                    leg.triggers.add(child);
                    leg.counts.add(0);
                    break;
                case "COSAction":
                    leg.action = child;
                    break;
                case "COStrategy":
                    addLegs(child, legs);
                    break;
                default:
                    break;
            }
        }
        if (leg.action != null)
        {
            legs.add(leg);
        }
    }

    private static String value(Element e, String name)
    {
        for (Node node = e.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node instanceof Element && ((Element) node).getTagName().equals(name))
            {
                return node.getTextContent().trim();
            }
        }
        return null;
    }

    private void check()
    {
        for (;;)
        {
            try
            {
                Thread.sleep(1000);
                long now = System.currentTimeMillis();
                for (Watched strategy : watched.values())
                {
                    if (now >= strategy.start)
                    {
                        step(strategy, now);
                    }
                }
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (RuntimeException e)
            {
                log.warn("strategy check failed", e);
            }
        }
    }

    private void step(Watched strategy, long now)
    {
        OrderBook.Order order = server.book().order(strategy.orderId);
        if (order == null || !order.isWorking())
        {
            watched.remove(strategy.orderId);
            return;
        }
        if (now > strategy.end)
        {
            end(order, "Time interval has passed, trigger(s) were not met.");
            return;
        }
        List<Leg> met = new ArrayList<>();
        for (Leg leg : strategy.legs)
        {
            if (isMet(leg))
            {
                met.add(leg);
            }
        }
        if (met.size() < strategy.legs.size())
        {
            return;
        }
        end(order, "Strategy carried out: its orders were sent.");
        for (Leg leg : met)
        {
            send(order, leg.action);
        }
    }

    /** The triggers, each joined to those before it by its conjunction (AND unless OR). */
    private boolean isMet(Leg leg)
    {
        boolean result = true;
        for (int i = 0; i < leg.triggers.size(); i++)
        {
            Element trigger = leg.triggers.get(i);
            boolean met = isMet(trigger);
            int threshold = Math.max(1, Integer.parseInt(orDefault(value(trigger, "threshold"), "1")));
            int count = met ? leg.counts.get(i) + 1 : Math.max(0, leg.counts.get(i) - 1);
            leg.counts.set(i, count);
            met &= count >= threshold;
            result = i == 0 ? met : "OR".equals(trigger.getAttribute("conjunction")) ? result || met : result && met;
        }
        return result;
    }

    /** One trigger as COSTrigger.isMet reads it: field 1 against its values, or against field 2. */
    private boolean isMet(Element trigger)
    {
        Double field1 = field(value(trigger, "symbol1"), value(trigger, "dataElement1"));
        String math1 = math(value(trigger, "math1"));
        String math2 = math(value(trigger, "math2"));
        double value1 = number(value(trigger, "value1"));
        if (field1 == null || math1 == null)
        {
            return false;
        }
        if (value(trigger, "dataElement2") == null)
        {
            return compare(math1, field1, value1) && (math2 == null || compare(math2, field1, number(value(trigger, "value2"))));
        }
        Double field2 = field(value(trigger, "symbol2"), value(trigger, "dataElement2"));
        if (field2 == null)
        {
            return false;
        }
        if (math2 != null)
        {
            field2 = math2.equals("+") ? field2 + value1 : math2.equals("-") ? field2 - value1
                    : math2.equals("*") ? field2 * value1 : field2 / value1;
        }
        return compare(math1, field1, field2);
    }

    /** A market data element (COSModel's names) of a symbol, from the price source. */
    private Double field(String symbol, String dataElement)
    {
        Map<String, Object> quote = symbol == null || dataElement == null || prices == null ? null : prices.quote(symbol);
        if (quote == null)
        {
            return null;
        }
        Object value = quote.get(dataElement.replace(" Price", ""));
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    private static String math(String math)
    {
        if (math == null || math.isEmpty())
        {
            return null;
        }
        return math.replace("&gt;", ">").replace("&lt;", "<");
    }

    private static double number(String text)
    {
        try
        {
            return text == null ? 0 : Double.parseDouble(text.replace(",", ""));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    private static String orDefault(String text, String absent)
    {
        return text == null || text.isEmpty() ? absent : text;
    }

    private static boolean compare(String math, double value, double condition)
    {
        switch (math)
        {
            case ">":
                return value > condition;
            case "<":
                return value < condition;
            case ">=":
                return value >= condition;
            case "<=":
                return value <= condition;
            case "=":
                return value == condition;
            case "<>":
                return value != condition;
            default:
                return false;
        }
    }

    /** Ends the strategy's own order, with the reason. */
    private void end(OrderBook.Order order, String reason)
    {
        watched.remove(order.id);
        Users.User user = server.users().user(order.user);
        List<WireMessage> reports = server.book().cancel(order.user, server.users().held(user),
                new WireMessage(23).setString(17, order.id));
        order.text = reason;
        for (WireMessage report : reports)
        {
            report.setString(45, reason);
        }
        server.publish(order.account, reports);
    }

    /**
     * Places the order messages of the action as the strategy's user would, with the action's size
     * and limit price when it overrides them, and a market order priced at the last trade.
     */
    private void send(OrderBook.Order strategy, Element action)
    {
        Users.User user = server.users().user(strategy.user);
        for (Node node = action.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (!(node instanceof Element) || !((Element) node).getTagName().equals("oeMessage"))
            {
                continue;
            }
            byte[] bytes = Base64.getDecoder().decode(node.getTextContent().trim());
            WireMessage order = WireMessage.parse(bytes, 0, bytes.length);
            synchronized (this)
            {
                order.setString(17, strategy.id + "-" + (++childIds));
            }
            order.setInt(25, OrderBook.ACT_NEW).setString(321, ROUTE);
            if ("true".equals(value(action, "useSize")))
            {
                order.setInt(22, (int) number(value(action, "size")));
            }
            if ("true".equals(value(action, "useLimitPrice")))
            {
                order.setDouble(61, number(value(action, "limitPrice")));
            }
            for (Users.Account account : server.users().accounts(user))
            {
                if (!order.has(60) && account.name.equals(order.getString(24)))
                {
                    order.setInt(60, account.number);
                }
                if (account.number == order.getInt(60, 0) && !order.has(87))
                {
                    order.setInt(87, account.type);
                }
            }
            if (!order.has(348))
            {
                order.setString(348, "USD");
            }
            Double last = field(order.getString(19), "Last");
            if (order.getInt(27, OrderBook.TYPE_LIMIT) == OrderBook.TYPE_MARKET && order.getDouble(61, 0) <= 0 && last != null)
            {
                order.setDouble(61, last);
            }
            List<WireMessage> reports = new ArrayList<>(server.book().place(strategy.user, server.users().held(user), order));
            if (reports.get(1).getInt(25, 0) == OrderBook.ACT_ACK)
            {
                reports.add(2, new WireMessage(16).addAll(reports.get(1)).setInt(25, ACT_OPEN));
            }
            log.info("strategy " + strategy.id + " sent order " + order.getString(17) + ": "
                    + reports.get(reports.size() - 1).getInt(25, 0));
            server.publish(order.getInt(60, strategy.account), reports);
        }
    }
}

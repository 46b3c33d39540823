/*
 * Part of the stand-in for the order-entry server (see OrderServer): the report service (1024) of
 * the Reports window, its templates read from report-templates.xml beside the users file, its
 * reports run on the order book.
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers the Reports window:
 * <ul>
 * <li>920 the templates: a 920 for each, its XML in 902;</li>
 * <li>921 run the report 903 of the template 912 on the accounts 60 (all held by the user),
 * between 930 and 931 ("yyyy-MM-dd HH:mm:ss.SSS" in New York) and within the template's day limit,
 * for the sides 911 (b, s, bc, ss) and, when given, the symbols 916, destinations 917 and users
 * 918: its rows are the orders placed (or, for a template of fills, the fills made) then, one a
 * line, sent to the e-mail addresses 908 (this stand-in has no mail: the log shows them). Answered
 * with 921: 903, the state 900 (4 complete, with the rows in 928; 2 rejected, with the reason in
 * 909);</li>
 * <li>922 cancel the report 903: a report here runs to its end at once, so the answer (922) gives
 * the state it ended in, or error (5) for a report never run.</li>
 * </ul>
 */
final class ReportService
{
    private static final Logger log = LoggerFactory.getLogger(ReportService.class);

    private static final int REPORT_SERVICE = 1024;
    private static final int REJECTED = 2;
    private static final int COMPLETE = 4;
    private static final int ERROR = 5;
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final OrderServer server;
    /** the templates by id, and each one's XML as the window reads it */
    private final Map<Integer, Element> templates = new LinkedHashMap<>();
    private final Map<Integer, String> templateXml = new LinkedHashMap<>();
    /** the state each report run ended in, by report id */
    private final Map<String, Integer> states = new LinkedHashMap<>();

    /**
     * @param file the templates; when it is missing the service has none
     */
    ReportService(OrderServer server, Path file) throws IOException
    {
        this.server = server;
        if (!Files.exists(file))
        {
            return;
        }
        try
        {
            NodeList reports = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile())
                    .getElementsByTagName("report");
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            for (int i = 0; i < reports.getLength(); i++)
            {
                Element report = (Element) reports.item(i);
                StringWriter xml = new StringWriter();
                transformer.transform(new DOMSource(report), new StreamResult(xml));
                templates.put(Integer.parseInt(report.getAttribute("id")), report);
                templateXml.put(Integer.parseInt(report.getAttribute("id")), xml.toString());
            }
        }
        catch (Exception e)
        {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
    }

    /**
     * @return false when the message is none of the report service's
     */
    synchronized boolean handle(Session session, WireMessage message) throws IOException
    {
        switch (message.getType())
        {
            case 920:
                for (String xml : templateXml.values())
                {
                    session.send(REPORT_SERVICE, new WireMessage(920).setString(902, xml));
                }
                return true;
            case 921:
                run(session, message);
                return true;
            case 922:
                String id = message.getString(903);
                session.send(REPORT_SERVICE, new WireMessage(922).setString(903, id).setInt(900, states.getOrDefault(id, ERROR)));
                return true;
            default:
                return false;
        }
    }

    private void run(Session session, WireMessage request) throws IOException
    {
        String id = request.getString(903);
        WireMessage answer = new WireMessage(921).setString(903, id);
        try
        {
            List<String> rows = rows(session, request);
            log.info("report " + request.getString(901) + " (" + id + ") to " + strings(request, 908) + ":\n"
                    + String.join("\n", rows));
            // the rows less the heading
            answer.setInt(900, COMPLETE).setInt(928, rows.size() - 1);
        }
        catch (IllegalArgumentException e)
        {
            answer.setInt(900, REJECTED).setString(909, e.getMessage());
        }
        states.put(id, answer.getInt(900, ERROR));
        session.send(REPORT_SERVICE, answer);
    }

    /**
     * @return the report's heading and rows
     * @throws IllegalArgumentException with the reason the report is refused
     */
    private List<String> rows(Session session, WireMessage request)
    {
        Element template = templates.get(request.getInt(912, -1));
        if (template == null)
        {
            throw new IllegalArgumentException("There is no template " + request.getInt(912, -1) + ".");
        }
        NodeList attributes = template.getElementsByTagName("attribute");
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Element attribute = (Element) attributes.item(i);
            if (Boolean.parseBoolean(attribute.getAttribute("required"))
                    && strings(request, Integer.parseInt(attribute.getAttribute("fieldvalue"))).isEmpty())
            {
                throw new IllegalArgumentException(attribute.getAttribute("name") + " is required.");
            }
        }
        Set<Integer> accounts = Set.copyOf(request.getInts(60));
        if (accounts.isEmpty() || !server.users().held(session.user).containsAll(accounts))
        {
            throw new IllegalArgumentException("The report needs accounts, all of them the user's.");
        }
        ZonedDateTime start = time(request.getString(930));
        ZonedDateTime stop = time(request.getString(931));
        if (start == null || stop == null || stop.isBefore(start))
        {
            throw new IllegalArgumentException("The report needs a start and a later end.");
        }
        int days = Integer.parseInt(template.getAttribute("days"));
        if (ChronoUnit.DAYS.between(start, stop) >= days)
        {
            throw new IllegalArgumentException(template.getAttribute("name") + " reports " + days + " days at most.");
        }
        List<String> rows = new ArrayList<>();
        OrderBook book = server.book();
        if (template.getAttribute("rows").equals("fills"))
        {
            rows.add("time,order,account,user,symbol,side,shares,price");
            for (OrderBook.Fill fill : book.fills(accounts))
            {
                if (!fill.time.isBefore(start) && !fill.time.isAfter(stop) && wanted(request, fill.order))
                {
                    rows.add(DATE_TIME.format(fill.time.withZoneSameInstant(WireMessage.NEW_YORK)) + "," + fill.order.id + ","
                            + fill.order.account + "," + fill.order.user + "," + fill.order.symbol() + ","
                            + fill.order.fields.getInt(26, 1) + "," + fill.quantity + "," + fill.price);
                }
            }
            return rows;
        }
        rows.add("placed,order,account,user,symbol,side,shares,price,filled,average price,action");
        for (OrderBook.Order order : book.orders(accounts))
        {
            ZonedDateTime placed = WireMessage.dateTime(order.fields.bytes(789));
            if (!placed.isBefore(start) && !placed.isAfter(stop) && wanted(request, order))
            {
                rows.add(DATE_TIME.format(placed) + "," + order.id + "," + order.account + "," + order.user + ","
                        + order.symbol() + "," + order.fields.getInt(26, 1) + "," + order.quantity + "," + order.price()
                        + "," + order.filled + "," + order.averagePrice() + "," + order.action);
            }
        }
        return rows;
    }

    /** Whether the order is of the sides (911) and, when the report names them, symbols, destinations and users. */
    private static boolean wanted(WireMessage request, OrderBook.Order order)
    {
        int side = order.fields.getInt(26, 1);
        String code = side == 99 ? "bc" : OrderBook.buys(side) ? "b" : side == 3 || side == 6 ? "ss" : "s";
        return strings(request, 911).contains(code) && named(request, 916, order.symbol())
                && named(request, 917, order.fields.getString(42)) && named(request, 918, order.user);
    }

    private static boolean named(WireMessage request, int id, String value)
    {
        List<String> names = strings(request, id);
        return names.isEmpty() || names.stream().anyMatch(name -> name.equalsIgnoreCase(value));
    }

    private static List<String> strings(WireMessage request, int id)
    {
        return request.getAll(id).stream().map(WireMessage::text).collect(Collectors.toList());
    }

    private static ZonedDateTime time(String text)
    {
        return text == null ? null : LocalDateTime.parse(text, DATE_TIME).atZone(WireMessage.NEW_YORK);
    }
}

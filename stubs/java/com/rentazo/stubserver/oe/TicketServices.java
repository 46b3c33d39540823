/*
 * Part of the stand-in for the order-entry server (see OrderServer): what the order tickets ask
 * of the server beside orders, read from the "tickets" folder beside its users file:
 *
 *     destinations.txt    destinations beside those of the users file, one a line:
 *                         destination <name> <third capability word, hex> <exchanges> <ex-destinations> [<IOI brokers>]
 *                         (0xC0: pairs destinations; lists separated by |, "-" for none; the
 *                         ex-destinations name their strategies; an IOI from one of the IOI
 *                         brokers is traded at the destination)
 *     <destination>.xml   the destination's FIXatdl strategies, sent in answer to the strategy
 *                         request (1093); ticketType="1" makes them pairs strategies
 *     iois.txt            the indications of interest of the IOI service (1011), one a line:
 *                         ioi <id> <broker> buy|sell <symbol> <quantity> <price>
 *                         sector <name>
 *     libraries.txt       the order libraries (302, between a start 313 and a ready 314) the
 *                         order actions are built from, one entry a line, every field of the
 *                         entry open to the user: library <name> <destination> <order type>
 *                         (the order type 27 of its orders: 0 market, 1 limit)
 *
 * and, beside the users file, easy-to-borrow.txt: the symbols the users may sell short, sent in
 * answer to the shortable list request (1079); and stock-loan.txt: each company's auto borrow
 * providers (1210), the destinations that locate automatically and the traders' names and phones
 * (both in the connected message, see addStockLoan), and the shares of each symbol the locate
 * requests (951 new, 952 amend; 953 cancel) may borrow.
 *
 * It also serves the tickets' cancels of many orders (Cxl Sym, Cxl All: actions 7 and 8).
 */
package com.rentazo.stubserver.oe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The extra destinations, the FIXatdl strategies of the destinations and the IOI service. The
 * IOIs are sent on each refresh request as new indications (transaction type N) stamped now and
 * valid for the rest of the day.
 */
final class TicketServices
{
    private static final int ORDER_SERVICE = 17;
    private static final int IOI_SERVICE = 1011;

    private static final int STRATEGIES = 1093;
    private static final int IOI_REFRESH = 652;
    private static final int IOI_DONE = 653;
    private static final int IOI_BROKERS = 656;
    private static final int IOI_SECTORS = 658;
    private static final int IOI = 675;
    private static final int ORDER_LIBRARY = 302;
    private static final int SHORTABLE_LIST = 1079;
    private static final int AUTO_BORROW_DATA = 1210;

    static final int CANCEL_SYMBOL = 7;
    static final int CANCEL_ALL = 8;

    /** An indication of interest of the IOI service. */
    private static final class Ioi
    {
        final String id;
        final String broker;
        final int side;
        final String symbol;
        final int quantity;
        final double price;

        Ioi(String[] words)
        {
            id = words[1];
            broker = words[2];
            side = words[3].equalsIgnoreCase("sell") ? 2 : 1;
            symbol = words[4];
            quantity = Integer.parseInt(words[5]);
            price = Double.parseDouble(words[6]);
        }
    }

    /** the extra destinations: name, third capability word, exchanges, ex-destinations */
    private final List<String[]> destinations = new ArrayList<>();
    private final Map<String, String> strategies = new LinkedHashMap<>();
    private final List<Ioi> iois = new ArrayList<>();
    private final List<String> sectors = new ArrayList<>();
    /** the order library entries: library name, destination, order type */
    private final List<String[]> libraries = new ArrayList<>();
    /** the easy-to-borrow symbols, each as the program names a symbol on its exchange (T|IBM||13|||) */
    private final List<String> easyToBorrow = new ArrayList<>();
    private DestinationExtraInfo extraInfo;
    /** stock-loan.txt: the auto borrow providers by company, the automatic locate destinations,
     * the traders' name and phone by user and the shares, rate indicator and rate each symbol may
     * borrow */
    private final Map<Integer, List<String>> providers = new LinkedHashMap<>();
    private final List<String> autoLocate = new ArrayList<>();
    private final Map<String, String[]> traders = new LinkedHashMap<>();
    private final Map<String, String[]> available = new LinkedHashMap<>();

    /**
     * @param folder the tickets folder; when it is missing the server serves none of this
     */
    TicketServices(Path folder) throws IOException
    {
        for (String[] words : lines(folder.resolveSibling("easy-to-borrow.txt")))
        {
            if (words.length >= 2)
            {
                easyToBorrow.add("T|" + words[0] + "||" + words[1] + "|||");
            }
        }
        for (String[] words : lines(folder.resolveSibling("stock-loan.txt")))
        {
            if (words[0].equals("provider") && words.length >= 3)
            {
                providers.computeIfAbsent(Integer.parseInt(words[1]), company -> new ArrayList<>())
                        .add(String.join(" ", List.of(words).subList(2, words.length)));
            }
            else if (words[0].equals("autolocate") && words.length >= 2)
            {
                autoLocate.add(words[1]);
            }
            else if (words[0].equals("trader") && words.length >= 4)
            {
                traders.put(words[1], new String[] { String.join(" ", List.of(words).subList(3, words.length)), words[2] });
            }
            else if (words[0].equals("available") && words.length >= 5)
            {
                available.put(words[1], new String[] { words[2], words[3], words[4] });
            }
        }
        if (!Files.isDirectory(folder))
        {
            return;
        }
        extraInfo = new DestinationExtraInfo(folder);
        for (String[] words : lines(folder.resolve("destinations.txt")))
        {
            if (words[0].equals("destination") && words.length >= 5)
            {
                destinations.add(new String[] { words[1], words[2], list(words[3]), list(words[4]),
                        words.length > 5 ? list(words[5]) : "" });
            }
        }
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.xml"))
        {
            for (Path xml : files)
            {
                String name = xml.getFileName().toString();
                strategies.put(name.substring(0, name.length() - 4), new String(Files.readAllBytes(xml), StandardCharsets.UTF_8));
            }
        }
        for (String[] words : lines(folder.resolve("iois.txt")))
        {
            if (words[0].equals("ioi") && words.length >= 7)
            {
                iois.add(new Ioi(words));
            }
            else if (words[0].equals("sector") && words.length >= 2)
            {
                sectors.add(words[1]);
            }
        }
        for (String[] words : lines(folder.resolve("libraries.txt")))
        {
            if (words[0].equals("library") && words.length >= 4)
            {
                libraries.add(new String[] { words[1], words[2], words[3] });
            }
        }
    }

    private static String list(String items)
    {
        return items.equals("-") ? "" : items;
    }

    private static List<String[]> lines(Path file) throws IOException
    {
        List<String[]> lines = new ArrayList<>();
        if (Files.isRegularFile(file))
        {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8))
            {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#"))
                {
                    lines.add(line.split("\\s+"));
                }
            }
        }
        return lines;
    }

    /**
     * A destination field (142): its name, its four capability words and its lists (exchanges,
     * listed and OTC sub-destinations, ex-destinations and, when it has them, instructions,
     * currencies, id sources and IOI brokers), each zero terminated.
     */
    private static byte[] destination(String name, long flags, long flags2, long flags3, String exchanges,
            String exDestinations, String ioiBrokers)
    {
        byte[] nameBytes = WireMessage.stringBytes(name);
        byte[] lists = (exchanges + "\0\0\0" + exDestinations + "\0"
                + (ioiBrokers.isEmpty() ? "" : "\0\0\0" + ioiBrokers + "\0")).getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[nameBytes.length + 32 + lists.length];
        System.arraycopy(nameBytes, 0, data, 0, nameBytes.length);
        long[] words = { flags, flags2, flags3, 0 };
        for (int i = 0; i < words.length; i++)
        {
            System.arraycopy(WireMessage.longBytes(words[i]), 0, data, nameBytes.length + 8 * i, 8);
        }
        System.arraycopy(lists, 0, data, nameBytes.length + 32, lists.length);
        return data;
    }

    /**
     * Adds the extra destinations to the service message (52); they take the stock orders the
     * users file's destinations take (the first capability word), but no options, futures or
     * option strategies (the second), so the Spreads ticket does not offer them.
     */
    void addDestinations(WireMessage service, long flags)
    {
        for (String[] destination : destinations)
        {
            service.add(142, destination(destination[0], flags, 0, Long.decode(destination[1]), destination[2],
                    destination[3], destination[4]));
        }
    }

    /** Sends the extra information (366) of the destinations that have it, after the service. */
    void sendExtraInfo(Session session) throws IOException
    {
        if (extraInfo != null)
        {
            extraInfo.send(session, ORDER_SERVICE);
        }
    }

    /**
     * Adds to the connected message (6) the destinations that locate automatically (6789) and the
     * user's name (5889) and phone (5897) when stock-loan.txt names them.
     */
    void addStockLoan(WireMessage connected, String user)
    {
        connected.setString(6789, String.join(",", autoLocate));
        if (traders.containsKey(user))
        {
            connected.setString(5889, traders.get(user)[0]).setString(5897, traders.get(user)[1]);
        }
    }

    /**
     * The answer (955) to a new or amended locate (951, 952) of its shares (22) of its symbol (19):
     * approved when the symbol's shares cover them, approved in part (the shares there are, 329)
     * when it accepts part (976), else rejected with the reason (987). An approval carries the loan
     * reference (984), the rate indicator (985) and the rate (986).
     */
    private static WireMessage locate(WireMessage request, String[] symbolLoan)
    {
        int shares = request.getInt(22, 0);
        int lent = Math.min(shares, symbolLoan == null ? 0 : Integer.parseInt(symbolLoan[0]));
        String status = lent == shares ? "approved" : lent > 0 && request.getInt(976, 0) == 1 ? "partial" : "rejected";
        WireMessage answer = new WireMessage(955).setString(983, request.getString(983)).setString(990, status)
                .setInt(329, status.equals("rejected") ? 0 : lent).setString(19, request.getString(19));
        if (status.equals("rejected"))
        {
            return answer.setString(987, "Only " + lent + " of the " + shares + " " + request.getString(19)
                    + " asked for can be borrowed.");
        }
        return answer.setString(984, "SL" + request.getString(983)).setString(985, symbolLoan[1]).setString(986, symbolLoan[2]);
    }

    /**
     * Cancels many orders at once: action 7 the working orders of the request's account (60) in its
     * symbol (19), of its trade type (26) when it names one; action 8 all the account's working
     * orders. Each is canceled and reported as a cancel (action 4) of it alone would be.
     */
    static void cancelMany(OrderServer server, String user, List<Integer> accounts, WireMessage request)
    {
        int account = request.getInt(60, Integer.MIN_VALUE);
        if (!accounts.contains(account))
        {
            return;
        }
        boolean all = request.getInt(25, 0) == CANCEL_ALL;
        int side = request.getInt(26, 0);
        OrderBook book = server.book();
        for (OrderBook.Order order : book.orders(List.of(account)))
        {
            if (order.isWorking() && (all || order.symbol().equals(request.getString(19)))
                    && (side == 0 || order.fields.getInt(26, 0) == side))
            {
                server.publish(account, book.cancel(user, accounts, new WireMessage(23).setString(17, order.id)));
            }
        }
    }

    /**
     * Answers the ticket requests: the strategies (1093), the order libraries (302), the shortable
     * list (1079), the company auto borrow data (1210) and the locate requests (951 new, 952
     * amend: see locate; 953 cancel, answered with 956), and the IOI refresh (652), broker list
     * (656) and sector list (658).
     *
     * @return false when the message is none of these
     */
    boolean handle(Session session, int service, WireMessage message) throws IOException
    {
        switch (message.getType())
        {
            case STRATEGIES:
                for (Map.Entry<String, String> entry : strategies.entrySet())
                {
                    session.send(ORDER_SERVICE, new WireMessage(STRATEGIES).setString(42, entry.getKey())
                            .setString(1095, entry.getValue()).setInt(91, 1));
                }
                session.send(ORDER_SERVICE, new WireMessage(STRATEGIES));
                return true;
            case IOI_REFRESH:
                ZonedDateTime now = ZonedDateTime.now();
                for (Ioi ioi : iois)
                {
                    session.send(IOI_SERVICE, new WireMessage(IOI).setString(618, "Broker").setInt(619, ioi.side)
                            .setString(620, ioi.id).setString(621, ioi.id).setString(622, "N")
                            .setString(623, ioi.symbol).setDouble(624, ioi.price).setString(625, ioi.broker)
                            .setString(626, "Indicative").setString(627, "Y").setString(663, "Y")
                            .setInt(638, ioi.quantity).setTime(629, now).setTime(630, now.plusHours(12)));
                }
                session.send(IOI_SERVICE, new WireMessage(IOI_DONE));
                return true;
            case IOI_BROKERS:
                WireMessage brokers = new WireMessage(IOI_BROKERS);
                Set<String> names = new LinkedHashSet<>();
                for (Ioi ioi : iois)
                {
                    names.add(ioi.broker);
                }
                for (String name : names)
                {
                    brokers.add(625, WireMessage.stringBytes(name));
                }
                session.send(IOI_SERVICE, brokers);
                return true;
            case IOI_SECTORS:
                WireMessage list = new WireMessage(IOI_SECTORS);
                for (String sector : sectors)
                {
                    list.add(644, WireMessage.stringBytes(sector));
                }
                session.send(IOI_SERVICE, list);
                return true;
            case ORDER_LIBRARY:
                session.send(ORDER_SERVICE, new WireMessage(313));
                for (String[] library : libraries)
                {
                    session.send(ORDER_SERVICE, new WireMessage(ORDER_LIBRARY).setString(315, library[0])
                            .setString(42, library[1]).setInt(27, Integer.parseInt(library[2])).setInt(303, -1).setInt(305, -1));
                }
                session.send(ORDER_SERVICE, new WireMessage(314));
                return true;
            case SHORTABLE_LIST:
                // the users' company (type 5), then its list: start (0), the symbols (1) and end (2)
                session.send(ORDER_SERVICE, new WireMessage(SHORTABLE_LIST, 5).setInt(4354, session.user.companyId));
                session.send(ORDER_SERVICE, new WireMessage(SHORTABLE_LIST, 0).setInt(4354, session.user.companyId));
                WireMessage symbols = new WireMessage(SHORTABLE_LIST, 1);
                for (String symbol : easyToBorrow)
                {
                    symbols.add(571, WireMessage.stringBytes(symbol));
                }
                session.send(ORDER_SERVICE, symbols);
                session.send(ORDER_SERVICE, new WireMessage(SHORTABLE_LIST, 2));
                return true;
            case AUTO_BORROW_DATA:
                // start (0), the user's company with its providers (1) and end (2)
                session.send(ORDER_SERVICE, new WireMessage(AUTO_BORROW_DATA, 0));
                session.send(ORDER_SERVICE, new WireMessage(AUTO_BORROW_DATA, 1).setInt(4354, session.user.companyId)
                        .setString(11, session.user.company)
                        .setString(1211, String.join(",", providers.getOrDefault(session.user.companyId, List.of()))));
                session.send(ORDER_SERVICE, new WireMessage(AUTO_BORROW_DATA, 2));
                return true;
            case 951:
            case 952:
                session.send(service, locate(message, available.get(message.getString(19))));
                return true;
            case 953:
                session.send(service, new WireMessage(956).setString(983, message.getString(983))
                        .setString(977, message.getString(977)).setString(978, message.getString(978)).setString(990, "canceled"));
                return true;
            default:
                return false;
        }
    }
}

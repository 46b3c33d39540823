/*
 * Stand-in for com.bloomberglp.blpapi.Session (the client library of a market data server that
 * cannot be had here), written for this project from its callers.
 */
package com.bloomberglp.blpapi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A session that answers reference data requests, intraday tick requests and market data
 * subscriptions from a local data file instead of a server. The file is named by the system
 * property {@value #DATA_FILE_PROPERTY} (for example {@code -Dblpapi.dataFile=/path/bbg.txt});
 * without it, or when the file cannot be read, the session reports SessionStartupFailure.
 *
 * <h2>Data file</h2>
 * Plain UTF-8 text, one entry a line. Blank lines and lines starting with {@code #} are skipped.
 * A line {@code [security]} starts the entries of that security, named as the program asks for
 * it (matched without regard to case). Under it:
 * <ul>
 * <li>{@code FIELD = value} gives a field's value: text up to the end of the line, trimmed;
 * numbers as plain decimals, booleans as true/false or Y/N;</li>
 * <li>{@code tick = time type value size} adds an intraday tick: an ISO-8601 UTC time, a tick
 * type (TRADE, BID, ASK, BID_BEST, ASK_BEST, BEST_BID, BEST_ASK), a price and a size.</li>
 * </ul>
 *
 * <pre>
 * # prices for the Bloomberg paths
 * [IBM US Equity]
 * SECURITY_TYP = Common Stock
 * MARKET_SECTOR_DES = Equity
 * TICKER = IBM
 * PX_DISP_FORMAT_MAX_NUM_DEC = 2
 * LAST_PRICE = 140.25
 * BID = 140.20
 * ASK = 140.30
 * tick = 2024-05-01T13:30:00Z TRADE 140.10 200
 * tick = 2024-05-01T13:30:01Z BID 140.05 300
 * </pre>
 *
 * <h2>Answers</h2>
 * <ul>
 * <li>ReferenceDataRequest: for each security a securityData entry with the requested fields the
 * file has; a security the file lacks gets a securityError of category BAD_SEC.</li>
 * <li>IntradayTickRequest: the security's ticks of the requested types between startDateTime and
 * endDateTime; an unknown security gets a responseError of category BAD_SEC.</li>
 * <li>subscribe: SubscriptionStarted, then a MarketDataEvents message of type SUMMARY with the
 * subscribed fields the file has; an unknown security gets SubscriptionFailure (BAD_SEC).
 * resubscribe sends a new SUMMARY with the new fields.</li>
 * <li>While the session runs, the file is read again whenever it changes; each subscription then
 * gets a MarketDataEvents message (type TRADE when LAST_PRICE changed, QUOTE otherwise) with
 * those of its fields whose values changed.</li>
 * </ul>
 */
public class Session
{
    /** The system property naming the data file. */
    public static final String DATA_FILE_PROPERTY = "blpapi.dataFile";

    private static final List<String> SERVICES = Arrays.asList("//blp/refdata", "//blp/mktdata", "//blp/apiflds");
    private static final long WATCH_INTERVAL_MILLIS = 1000;
    private static final String SOURCE = "local data file";

    private final SessionOptions options;
    private final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final Map<CorrelationID, Subscription> subscriptions = new LinkedHashMap<CorrelationID, Subscription>();
    private File file;
    private long fileStamp;
    private Map<String, SecurityData> data = new HashMap<String, SecurityData>();
    private boolean started;
    private boolean stopped;
    private Thread watcher;

    public Session(SessionOptions options)
    {
        this.options = options;
    }

    /**
     * Starts the session: reads the data file and queues SessionConnectionUp and SessionStarted,
     * or SessionStartupFailure when there is no readable file.
     */
    public synchronized void startAsync() throws IOException
    {
        if (started || stopped)
        {
            throw new IllegalStateException("Session already started");
        }
        String path = System.getProperty(DATA_FILE_PROPERTY);
        if (path == null || path.trim().isEmpty())
        {
            startupFailure("no data file: set the system property " + DATA_FILE_PROPERTY);
            return;
        }
        file = new File(path.trim());
        try
        {
            fileStamp = stamp(file);
            data = read(file);
        }
        catch (IOException e)
        {
            startupFailure("cannot read " + file + ": " + e.getMessage());
            return;
        }
        started = true;
        events.add(new Event(Event.EventType.SESSION_STATUS, status("SessionConnectionUp", "server", file.toString())));
        events.add(new Event(Event.EventType.SESSION_STATUS, new Message("SessionStarted", null)));
        watcher = new Thread(this::watch, "blpapi-data-file-watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Stops the session; a SessionTerminated event follows. */
    public synchronized void stop()
    {
        if (stopped)
        {
            return;
        }
        stopped = true;
        started = false;
        subscriptions.clear();
        services.clear();
        if (watcher != null)
        {
            watcher.interrupt();
        }
        events.add(new Event(Event.EventType.SESSION_STATUS, new Message("SessionTerminated", null)));
    }

    /** Waits for and returns the next event. */
    public Event nextEvent() throws InterruptedException
    {
        return events.take();
    }

    /** Opens one of //blp/refdata, //blp/mktdata and //blp/apiflds; false for any other or before start. */
    public synchronized boolean openService(String uri) throws InterruptedException, IOException
    {
        if (!started || !SERVICES.contains(uri))
        {
            return false;
        }
        services.computeIfAbsent(uri, Service::new);
        return true;
    }

    /** @throws NotFoundException for a service that is not open */
    public synchronized Service getService(String uri)
    {
        Service service = services.get(uri);
        if (service == null)
        {
            throw new NotFoundException("service " + uri + " is not open");
        }
        return service;
    }

    /** Queues the response to a request, under the given correlation ID. */
    public synchronized void sendRequest(Request request, CorrelationID correlationID) throws IOException
    {
        requireStarted();
        Message response;
        if ("ReferenceDataRequest".equals(request.operation()))
        {
            response = referenceData(request, correlationID);
        }
        else if ("IntradayTickRequest".equals(request.operation()))
        {
            response = intradayTicks(request, correlationID);
        }
        else
        {
            response = new Message(request.operation().replace("Request", "Response"), correlationID);
            response.content().add(error("responseError", "BAD_ARGS", "UNKNOWN_OPERATION",
                "operation " + request.operation() + " is not answered from the data file"));
        }
        events.add(new Event(Event.EventType.RESPONSE, response));
    }

    /**
     * Starts subscriptions.
     *
     * @throws DuplicateCorrelationIDException when an active subscription has the same correlation
     *             ID; then none of the list is started
     */
    public synchronized void subscribe(SubscriptionList list) throws IOException
    {
        requireStarted();
        for (Subscription subscription : list.list())
        {
            if (subscriptions.containsKey(subscription.correlationID()))
            {
                throw new DuplicateCorrelationIDException("correlation ID " + subscription.correlationID() + " is in use");
            }
        }
        for (Subscription subscription : list.list())
        {
            SecurityData security = data.get(key(subscription.security()));
            if (security == null)
            {
                Message failure = new Message("SubscriptionFailure", subscription.correlationID());
                failure.content().add(error("reason", "BAD_SEC", "INVALID_SECURITY",
                    "security " + subscription.security() + " is not in the data file"));
                events.add(new Event(Event.EventType.SUBSCRIPTION_STATUS, failure));
                continue;
            }
            subscriptions.put(subscription.correlationID(), subscription);
            events.add(new Event(Event.EventType.SUBSCRIPTION_STATUS,
                new Message("SubscriptionStarted", subscription.correlationID())));
            events.add(new Event(Event.EventType.SUBSCRIPTION_DATA, summary(subscription, security)));
        }
    }

    /**
     * Changes the fields of active subscriptions, found by correlation ID, and sends each a new
     * SUMMARY.
     *
     * @throws NotFoundException when no active subscription has the correlation ID
     */
    public synchronized void resubscribe(SubscriptionList list) throws IOException
    {
        requireStarted();
        for (Subscription subscription : list.list())
        {
            if (!subscriptions.containsKey(subscription.correlationID()))
            {
                throw new NotFoundException("no subscription with correlation ID " + subscription.correlationID());
            }
        }
        for (Subscription subscription : list.list())
        {
            subscriptions.put(subscription.correlationID(), subscription);
            SecurityData security = data.get(key(subscription.security()));
            if (security != null)
            {
                events.add(new Event(Event.EventType.SUBSCRIPTION_DATA, summary(subscription, security)));
            }
        }
    }

    /** Ends the subscriptions with these correlation IDs; each gets SubscriptionTerminated. */
    public synchronized void unsubscribe(SubscriptionList list) throws IOException
    {
        requireStarted();
        for (Subscription subscription : list.list())
        {
            if (subscriptions.remove(subscription.correlationID()) != null)
            {
                events.add(new Event(Event.EventType.SUBSCRIPTION_STATUS, status("SubscriptionTerminated",
                    "description", "subscription cancelled", subscription.correlationID())));
            }
        }
    }

    @Override
    public String toString()
    {
        return "Session[" + DATA_FILE_PROPERTY + "=" + file + ", " + options + "]";
    }

    // ------------------------------------------------------------------ answers

    private Message referenceData(Request request, CorrelationID correlationID)
    {
        Message response = new Message("ReferenceDataResponse", correlationID);
        Element securityDataArray = response.content().add(Element.array("securityData"));
        List<Object> securities = request.getElement(new Name("securities")).values();
        List<Object> fields = request.getElement(new Name("fields")).values();
        for (int i = 0; i < securities.size(); i++)
        {
            String name = String.valueOf(securities.get(i));
            Element securityData = Element.sequence("securityData");
            securityData.add("security", name);
            securityData.add("sequenceNumber", i);
            SecurityData security = data.get(key(name));
            if (security == null)
            {
                securityData.add(error("securityError", "BAD_SEC", "INVALID_SECURITY", "Unknown/Invalid security [" + name + "]"));
            }
            Element fieldData = securityData.add(Element.sequence("fieldData"));
            if (security != null)
            {
                for (Object field : fields)
                {
                    String value = security.fields.get(String.valueOf(field));
                    if (value != null)
                    {
                        fieldData.add(String.valueOf(field), value);
                    }
                }
            }
            securityDataArray.values().add(securityData);
        }
        return response;
    }

    private Message intradayTicks(Request request, CorrelationID correlationID)
    {
        Message response = new Message("IntradayTickResponse", correlationID);
        Element root = request.root();
        String name = root.getElementAsString(new Name("security"));
        SecurityData security = data.get(key(name));
        if (security == null)
        {
            response.content().add(error("responseError", "BAD_SEC", "INVALID_SECURITY", "Unknown/Invalid security [" + name + "]"));
            return response;
        }
        long start = root.hasElement(new Name("startDateTime"))
            ? root.getElementAsDate(new Name("startDateTime")).millis() : Long.MIN_VALUE;
        long end = root.hasElement(new Name("endDateTime"))
            ? root.getElementAsDate(new Name("endDateTime")).millis() : Long.MAX_VALUE;
        List<Object> types = root.hasElement(new Name("eventTypes"))
            ? root.getElement(new Name("eventTypes")).values() : new ArrayList<Object>();
        Element outer = response.content().add(Element.sequence("tickData"));
        Element tickArray = outer.add(Element.array("tickData"));
        for (Tick tick : security.ticks)
        {
            long time = tick.time.toEpochMilli();
            if (time >= start && time <= end && (types.isEmpty() || types.contains(tick.type)))
            {
                Element tickData = Element.sequence("tickData");
                tickData.add("time", new Datetime(tick.time));
                tickData.add("type", tick.type);
                tickData.add("value", tick.value);
                tickData.add("size", tick.size);
                tickArray.values().add(tickData);
            }
        }
        return response;
    }

    private Message summary(Subscription subscription, SecurityData security)
    {
        Message message = new Message("MarketDataEvents", subscription.correlationID());
        message.content().add("MKTDATA_EVENT_TYPE", "SUMMARY");
        message.content().add("MKTDATA_EVENT_SUBTYPE", "INITPAINT");
        for (String field : subscription.fields())
        {
            String value = security.fields.get(field);
            if (value != null)
            {
                message.content().add(field, value);
            }
        }
        return message;
    }

    /** Reads the file again when it changed and streams the changed subscribed fields. */
    private void watch()
    {
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                Thread.sleep(WATCH_INTERVAL_MILLIS);
                long newStamp = stamp(file);
                if (newStamp != fileStamp)
                {
                    Map<String, SecurityData> newData = read(file);
                    publishChanges(newStamp, newData);
                }
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (IOException e)
            {
                // a file caught half written is read again on the next round
            }
        }
    }

    private synchronized void publishChanges(long newStamp, Map<String, SecurityData> newData)
    {
        if (!started)
        {
            return;
        }
        Map<String, SecurityData> oldData = data;
        data = newData;
        fileStamp = newStamp;
        for (Subscription subscription : subscriptions.values())
        {
            SecurityData before = oldData.get(key(subscription.security()));
            SecurityData after = newData.get(key(subscription.security()));
            if (after == null)
            {
                continue;
            }
            Message update = new Message("MarketDataEvents", subscription.correlationID());
            Element type = update.content().add(Element.value("MKTDATA_EVENT_TYPE", "QUOTE"));
            boolean changed = false;
            for (String field : subscription.fields())
            {
                String value = after.fields.get(field);
                if (value != null && (before == null || !value.equals(before.fields.get(field))))
                {
                    update.content().add(field, value);
                    changed = true;
                    if (field.equals("LAST_PRICE"))
                    {
                        type.values().set(0, "TRADE");
                    }
                }
            }
            if (changed)
            {
                events.add(new Event(Event.EventType.SUBSCRIPTION_DATA, update));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private void requireStarted()
    {
        if (!started)
        {
            throw new IllegalStateException("Session not started");
        }
    }

    private void startupFailure(String description)
    {
        Message failure = new Message("SessionStartupFailure", null);
        failure.content().add(error("reason", "IO_ERROR", "", description));
        events.add(new Event(Event.EventType.SESSION_STATUS, failure));
    }

    private static Message status(String type, String element, String value)
    {
        return status(type, element, value, null);
    }

    private static Message status(String type, String element, String value, CorrelationID correlationID)
    {
        Message message = new Message(type, correlationID);
        message.content().add(element, value);
        return message;
    }

    /** An error element as the program reads them: source, code, category, subcategory, message and description. */
    private static Element error(String name, String category, String subcategory, String text)
    {
        Element error = Element.sequence(name);
        error.add("source", SOURCE);
        error.add("code", "BAD_SEC".equals(category) ? 15 : 1);
        error.add("category", category);
        error.add("subcategory", subcategory);
        error.add("message", text);
        error.add("description", text);
        return error;
    }

    private static String key(String security)
    {
        return security.trim().toUpperCase(Locale.ROOT);
    }

    private static long stamp(File file) throws IOException
    {
        if (!file.isFile())
        {
            throw new IOException("no such file");
        }
        return file.lastModified() * 31 + file.length();
    }

    /** Parses the data file; see the class comment for its format. */
    private static Map<String, SecurityData> read(File file) throws IOException
    {
        Map<String, SecurityData> result = new HashMap<String, SecurityData>();
        SecurityData current = null;
        int lineNumber = 0;
        for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
            lineNumber++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]"))
            {
                String name = line.substring(1, line.length() - 1).trim();
                current = result.computeIfAbsent(key(name), k -> new SecurityData());
                continue;
            }
            int equals = line.indexOf('=');
            if (current == null || equals <= 0)
            {
                throw new IOException(file + " line " + lineNumber + ": expected [security], FIELD = value or tick = ...");
            }
            String field = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();
            if (field.equals("tick"))
            {
                current.ticks.add(parseTick(file, lineNumber, value));
            }
            else
            {
                current.fields.put(field, value);
            }
        }
        return result;
    }

    private static Tick parseTick(File file, int lineNumber, String text) throws IOException
    {
        String[] parts = text.split("\\s+");
        try
        {
            if (parts.length == 4)
            {
                return new Tick(Instant.parse(parts[0]), parts[1].toUpperCase(Locale.ROOT), Double.parseDouble(parts[2]),
                    Integer.parseInt(parts[3]));
            }
        }
        catch (DateTimeParseException | NumberFormatException e)
        {
            // reported below
        }
        throw new IOException(file + " line " + lineNumber + ": expected tick = <ISO time> <type> <value> <size>");
    }

    /** The fields and ticks of one security in the data file. */
    private static final class SecurityData
    {
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final List<Tick> ticks = new ArrayList<Tick>();
    }

    private static final class Tick
    {
        final Instant time;
        final String type;
        final double value;
        final int size;

        Tick(Instant time, String type, double value, int size)
        {
            this.time = time;
            this.type = type;
            this.value = value;
            this.size = size;
        }
    }
}

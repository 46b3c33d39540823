/*
 * Tracks pending-server queries for the client, keyed by PendingQuery, and routes server replies
 * to the PendingDataSubCollection that owns each query. A query is sent only when it is first
 * submitted; later callers with an equal query just add listeners. The query's hashCode doubles as
 * the client id that comes back in each reply, so handleMessage can find the query through
 * queryMap. Three event listeners and two background workers share the static maps. Log-off and
 * connection messages clear or reissue queries, and a fixed-rate keep alive task sends the active
 * query keys, then pairs with the reply-handling thread through an Exchanger to get the answer.
 * getInstance creates and wires the singleton; cleanup tears it down.
 */
package com.rentazo.fa.data.oe.pending.server;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEPendingServerMessageReceivedEvent;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Exchanger;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class PendingDataCollection implements OEMessageReceivedHandler<OEPendingServerMessageReceivedEvent> {

    /**
     * Marker key appended last to every outgoing keep alive. A server keep alive carrying it in
     * either of its two key lists is taken as the reply to this client's own keep alive.
     */
    private static final int MYKEY = 20729999;

    /**
     * Holds one subcollection per distinct query; compound check-then-act steps synchronize on
     * this map. It is static, so entries outlive resetInstance unless jettisonStoredData clears
     * them.
     */
    final static ConcurrentMap<PendingQuery, PendingDataSubCollection> pendingData = new ConcurrentHashMap<>();

    private static PendingDataCollection dataCollection = null;

    /**
     * Maps a query's hashCode, the client id sent with the query, back to the query. Every add and
     * remove in this class updates it together with pendingData.
     */
    final static ConcurrentMap<Integer, PendingQuery> queryMap = new ConcurrentHashMap<>();

    /**
     * Both values are in seconds; the static block below may override them from the psPing system
     * property.
     */
    protected static int pingIntervalSeconds = 60; // interval we send client
    // keep alive
    protected static int pingTimeOut = 30; // timeout if server doesn't reply to
    // ping

    static AtomicInteger syncCounter = new AtomicInteger(0);
    /**
     * When true, sendMessage drops every outbound message from this class.
     */
    static boolean dummySend = false;
    /**
     * Lazily creates the singleton under the class lock. Construction registers the listeners,
     * starts the log-off worker thread and schedules the keep alive.
     */
    public synchronized static PendingDataCollection getInstance() {
        if (dataCollection == null) {
            dataCollection = new PendingDataCollection();
        }

        return dataCollection;
    }

    /**
     * Only drops the reference; listeners and threads stay active, so use cleanup to tear them
     * down as well.
     */
    public synchronized static void resetInstance() {
        dataCollection = null;
    }

    /**
     * Sends a clear for one server query. A clientID of -122 is resolved by scanning for the
     * subcollection holding queryKey and taking its query's hashCode; if none matches, -122 is
     * sent as it is. Only positive keys produce a message, so zero and negative keys send nothing.
     */
    protected static void clearQuery(int clientID, int queryKey) {
        StringOut.println("PendingDC: clearQuery (" + queryKey + ")");

        if (queryKey == -122) {
            // Query was never submitted with server, nothing to clear.
        } else {
            if (clientID == -122) {
                // Use the query key to find a clientID (aka PendingQuery
                // hashcode)
                for (PendingQuery pendingQuery : pendingData.keySet()) {
                    PendingDataSubCollection subCollection = pendingData.get(pendingQuery);
                    if (subCollection.getQueryKey() == queryKey) {
                        // This is what we wanted.
                        clientID = pendingQuery.hashCode();
                        break;
                    }
                }
            }

            if (queryKey > 0) {
                OEMessage clearMessage = OEMessageFactory.createPendingClearQueryMessage(queryKey, clientID);
                PendingDataCollection.sendMessage(clearMessage, 1021);
            }
        }
    }

    private OEMessageReceivedListener<OEPendingServerMessageReceivedEvent> messageListener;
    private OEMessageReceivedListener<OEMessageReceivedEvent> loggedOffListener;
    private LogOffHandler logOffHandler;
    private OEMessageReceivedListener<OEMessageReceivedEvent> oeMessageListener;
    private OEMessageHandler oeMessageHandler;
    private ScheduledExecutorService keepAliveService;
    private ScheduledFuture<?> keepAliveHandler;
    private Exchanger<OEMessage> keepAliveExchanger = new Exchanger<>();

    static {
        // Example: -DpsPing=10 is raised to the floor of 15, and integer division gives a timeout
        // of 7; -DpsPing=61 gives 61 and 30. Without the property the defaults of 60 and 30 stay.
        Integer tempInt = Integer.getInteger("psPing");
        if (tempInt != null) {
            pingIntervalSeconds = tempInt;
            if (pingIntervalSeconds < 15) {
                pingIntervalSeconds = 15;
            }
            pingTimeOut = pingIntervalSeconds / 2;
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private PendingDataCollection() {
        installListeners();
    }

    /**
     * Unregisters the listeners, stops the log-off thread and the keep alive, then forgets the
     * singleton. The next getInstance builds a fresh instance that works on the same static maps.
     */
    public void cleanup() {
        uninstallListeners();
        PendingDataCollection.resetInstance();
    }

    private void installListeners() {
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEPendingServerMessageReceivedEvent", messageListener);

        logOffHandler = new LogOffHandler();
        loggedOffListener = OEMessageReceivedListener.newListener(logOffHandler, this);
        EventRegistry.addListener("OEMessageReceivedEvent", loggedOffListener);

        this.oeMessageHandler = new OEMessageHandler();
        oeMessageListener = OEMessageReceivedListener.newListener(this.oeMessageHandler, this.oeMessageHandler);
        EventRegistry.addListener("OEMessageReceivedEvent", oeMessageListener);

        initKeepAlive();
    }

    private void initKeepAlive() {
        // The executor has a single thread, so keep alive runs never overlap; with
        // scheduleAtFixedRate, a run that outlasts the interval delays the next one rather than
        // running beside it. The first run starts one full interval after startup. Each run may
        // block for up to pingTimeOut waiting for a reply, which by default is half the interval.
        keepAliveService = Executors.newSingleThreadScheduledExecutor(ThreadFactories.newFactory(getClass().getSimpleName() + " KeepAlive"));

        QueryKeepAliveTask queryKeepAlive = new QueryKeepAliveTask();
        keepAliveHandler = keepAliveService.scheduleAtFixedRate(queryKeepAlive, pingIntervalSeconds, pingIntervalSeconds, TimeUnit.SECONDS);
    }

    /**
     * Expects the listeners made by installListeners and nulls each field, so it runs once per
     * instance. cancel(true) interrupts a keep alive run blocked in its exchange, which then ends
     * through its InterruptedException branch.
     */
    private void uninstallListeners() {
        EventRegistry.removeListener("OEPendingServerMessageReceivedEvent", messageListener.getTarget());
        messageListener = null;

        EventRegistry.removeListener("OEMessageReceivedEvent", loggedOffListener.getTarget());
        loggedOffListener = null;
        // The interrupt ends the worker's take loop through its InterruptedException return.
        logOffHandler.eventThread.interrupt();

        EventRegistry.removeListener("OEMessageReceivedEvent", oeMessageListener.getTarget());
        oeMessageListener = null;
        this.oeMessageHandler = null;

        keepAliveHandler.cancel(true);

        keepAliveService.shutdown();
    }

    /**
     * Under the map lock, this either attaches the listener to the subcollection of an existing
     * equal query, sending nothing to the server, or creates a subcollection, records it in both
     * maps and sends the query. Matching uses PendingQuery equals and hashCode, so two separately
     * built but equal queries share one server query.
     */
    public PendingDataSubCollection submitQuery(PendingQuery query, PendingDataListener listener) {
        synchronized (pendingData) {
            PendingDataSubCollection subCollection = null;
            if (pendingData.containsKey(query)) {
                // query exists, just add listener
                subCollection = pendingData.get(query);
                subCollection.attachListener(listener, query);
                int queryID = subCollection.getQueryKey();
                StringOut.println("PendingDC: submitQuery updating PendingDataSubCollection for Query Id: " + queryID + ", Pending Query: " + query.hashCode());
            } else {
                // new query, subcollection w/ listener to be created
                StringOut.println("PendingDC: submitQuery adding new PendingDataSubCollection for Pending Query: " + query.hashCode());
                subCollection = new PendingDataSubCollection(listener);
                pendingData.put(query, subCollection);
                queryMap.put(query.hashCode(), query);
                issueQuery(query);
            }
            return subCollection;
        }
    }

    /**
     * Same as the single-listener form, but attaches the whole list at once.
     */
    public PendingDataSubCollection submitQuery(PendingQuery pendingQuery, List<PendingDataListener> pendingListeners) {
        synchronized (pendingData) {
            PendingDataSubCollection subCollection = null;
            if (pendingData.containsKey(pendingQuery)) {
                // query exists, just add listener
                subCollection = pendingData.get(pendingQuery);
                subCollection.attachListeners(pendingListeners, pendingQuery);
                int queryID = subCollection.getQueryKey();
                StringOut.println("PendingDC: submitQuery updating PendingDataSubCollection for Query Id: " + queryID + ", Pending Query: " + pendingQuery.hashCode());
            } else {
                // new query, subcollection w/ listener to be created
                StringOut.println("PendingDC: submitQuery adding new PendingDataSubCollection for Pending Query: " + pendingQuery.hashCode());
                subCollection = new PendingDataSubCollection(pendingListeners);
                pendingData.put(pendingQuery, subCollection);
                queryMap.put(pendingQuery.hashCode(), pendingQuery);
                issueQuery(pendingQuery);
            }
            return subCollection;
        }
    }

    /**
     * Sends the query's own message through sendMessage, so nothing leaves while dummySend is set.
     */
    protected void issueQuery(PendingQuery query) {
        StringOut.println("PendingDC: issueQuery " + query);

        if (OEDebug.debug > 1) {
            StringOut.stackTrace("PendingDC: issueQuery stack");
        } else {
            StringOut.println("PendingDC: issueQuery: " + query);
        }

        PendingDataCollection.sendMessage(query.getQueryMessage(), 1021);
    }

    public static void setDummySend(boolean ps) {
        dummySend = ps;
    }

    /**
     * Every server-bound message in this class passes through here, so dummySend silences queries,
     * clears and keep alives alike.
     */
    static void sendMessage(OEMessage msg, int modid) {
        if (!dummySend) {
            OEServerConnection.sendMessage(msg, modid);
        }
    }

    /**
     * The keep alive task and the reply runnable both read this field at each exchange. A
     * replacement therefore only pairs later exchanges, and both sides must see the same instance.
     */
    void setKeepAliveExchanger(Exchanger<OEMessage> altExchanger) {
        this.keepAliveExchanger = altExchanger;
    }


    /**
     * Returns the first query whose subcollection holds every given listener, or null. Map order
     * is unspecified, so with several matches any of them may come back, and an empty list matches
     * the first query seen. The map lock is not taken here.
     */
    public PendingQuery getQuery(List<PendingDataListener> pendingDataListeners) {
        for (PendingQuery query : pendingData.keySet()) {
            PendingDataSubCollection subCollection = pendingData.get(query);
            if (subCollection != null) {
                if (subCollection.getPendingDataListeners().containsAll(pendingDataListeners)) {
                    return query;
                }
            }
        }

        return null;
    }

    /**
     * Under the map lock, resolves the query from the client id in the message's type field, then
     * dispatches on the message id. The re-query case runs before the known-query check, so it
     * applies whether or not the id resolves; reissueQuery only logs for a null query. Every later
     * branch except the known-query one runs only when the client id matches no query.
     */
    @Override
    public void handleMessage(OEPendingServerMessageReceivedEvent event) {
        synchronized (pendingData) {
            OEMessage msg = event.getMessage();

            // Note: queryKey doesn't mean shit here. You need the PendingQuery instance.
            int messageType = msg.getID();
            // Use the clientId to find this the pending query, which will enable us to find the PendingDataSubCollection
            int clientId = msg.getType().getDataAsInt();
            PendingQuery pendingQuery = queryMap.get(clientId);

            // >> START OE SPECIAL HANDLERS

            // First, handle special, prioritized messages that need to be handled first

            // pending server wants a re-query but this should be ignored if this is an order exchange update
            if (messageType == 26945) {
                // When the reason equals 26948, the message is dropped and nothing is reissued. A
                // missing reason, or any other reason, reissues just this query.
                OEFieldLong reason = msg.getLong(26947);
                if (reason != null) {
                    if (reason.getInteger() == 26948) {
                        StringOut.println("PendingDataCollection: Ignoring PENDING_REQUERY.  " +
                                "REQUERY_REASON_EXCHANGE_CLEARED.  Waiting for PENDING_CLEAR_EXCHANGES.");
                        return;
                    }
                }
                reissueQuery(pendingQuery);
                return;
            }

            // message for a known query
            if (pendingQuery != null) {
                // Null when pendingData no longer holds the query; the message is then dropped.
                PendingDataSubCollection subCollection = pendingData.get(pendingQuery);
                if (subCollection != null) {
                    subCollection.handleMessage(event);
                }
            } else if (messageType == 26924) {
                // special status message. pending server wants to know if we've still got the query
                // keep alive message from pending server
                respondToQueryKeepAlive(msg);
            } else if (messageType == 26946) {
                // send to all sub collections
                pendingData.values().stream().filter(Objects::nonNull).forEach(c -> c.handleMessage(event));
            } else if (messageType == 1843) {
                // send to all sub collections
                pendingData.values().stream().filter(Objects::nonNull).forEach(c -> c.handleMessage(event));
            } else if (messageType == 535) {
                // check to see if its a 'stop' to our source
                OEFieldLong longField = msg.getLong(179);
                // Acts only when field 179 equals 1021 and field 190 is present. False tells the
                // listeners the connection is lost but keeps the queries; true reissues all of
                // them.
                if (longField != null) {
                    if (longField.getDataAsInt() == 1021) {
                        OEFieldBoolean booleanField = msg.getBoolean(190);
                        if (booleanField != null) {
                            if (!booleanField.getBoolean()) {
                                //// We just logged off
                                jettisonStoredData(false);
                            } else {
                                reissueAllQueries();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands off only a keep alive that carries MYKEY in field 26937 or 26936, that is, one
     * answering this client's own keep alive; others are ignored. A new thread does the handoff
     * because the exchange can block for up to pingTimeOut. That wait would otherwise hold the
     * event thread and the pendingData lock that handleMessage holds while calling this.
     */
    private void respondToQueryKeepAlive(OEMessage message) {
        boolean hasAnyOfMyKeys = false;
        List<OEField> responseFields = Lists.newArrayList(message.findFieldsVector(26937));
        responseFields.addAll(message.findFieldsVector(26936));

        hasAnyOfMyKeys = responseFields.stream()
                        .anyMatch(field -> field.getDataAsInt() == MYKEY);
        if (hasAnyOfMyKeys) {
            new Thread(new HandleKeepAliveRunnable(message), "handleKeepAliveThread").start();
        }
    }

    /**
     * Passes the server's reply to the waiting QueryKeepAliveTask through the exchanger. If no
     * task is waiting within pingTimeOut, the reply is logged and dropped.
     */
    class HandleKeepAliveRunnable implements Runnable {

        OEMessage message;

        public HandleKeepAliveRunnable(OEMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                StringOut.println("OE_MSG", "respondToQuery, " + message.toString(2));
                // The writer raises the counter to an odd value before it waits, and this side
                // expects to see it odd. Example: after the writer's increment the counter is 1,
                // so getAndDecrement returns 1 and leaves 0. A reply with no write pending reads
                // 0, logs the mismatch and resets to 0. A negative value also fails, since Java's
                // remainder keeps the sign (-1 % 2 is -1).
                int counter = syncCounter.getAndDecrement();
                if (counter % 2 != 1) {
                    StringOut.println("OE_MSG", "Read out of sync, " + counter);
                    syncCounter.set(0);
                }
                keepAliveExchanger.exchange(message, pingTimeOut, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                StringOut.printException(e);
            } catch (TimeoutException e) {
                StringOut.println("OE_MSG", "printing exception for message " + message.toString());
                StringOut.printException(e);
            }
        }
    }

    /**
     * Clears the old server query, marks the subcollection as having no server key, then sends the
     * query again; a null or unknown query only logs. While the key stays -122, clearQuery skips
     * it and createKeepAliveMessage leaves it out.
     */
    public void reissueQuery(PendingQuery pendingQuery) {
        PendingDataSubCollection pdsc = pendingQuery == null ? null : pendingData.get(pendingQuery);
        if (pdsc != null) {
            StringOut.println("PendingDC: reissueQuery (" + pendingQuery.hashCode() + ")");

            clearQuery(pendingQuery.hashCode(), pdsc.getQueryKey());

            // Ensure that if a query is currently pending one isn't reissued
            pdsc.setQueryKey(-122);

            issueQuery(pendingQuery);
        } else {
            StringOut.println("PendingDC: reissueQuery PendingDataSubCollection not found for: " + pendingQuery);
        }
    }

    /**
     * Runs reissueQuery for each query and takes no lock of its own. handleMessage calls it under
     * the map lock, while the log-off worker and the keep alive task call it without that lock.
     */
    public void reissueAllQueries() {
        StringOut.println("PendingDC: reissueAllQueries");
        for (PendingQuery pendingQuery : pendingData.keySet()) {
            reissueQuery(pendingQuery);
        }
    }

    /**
     * Works in two passes under the map lock. The first strips the listeners from every
     * subcollection and collects those left empty; the second sends a clear for each collected
     * query and drops it from both maps. Example: query A has listeners L1 and L2. Removing L1
     * leaves A active; removing L2 later empties it, clears it on the server and removes it.
     */
    public void removeListeners(List<PendingDataListener> pendingListeners) {

        synchronized (pendingData) {
            Map<PendingQuery, PendingDataSubCollection> obsoleteQueries = new Hashtable<PendingQuery, PendingDataSubCollection>();
            for (PendingQuery query : pendingData.keySet()) {
                PendingDataSubCollection subCollection = pendingData.get(query);

                // Remove the listeners
                subCollection.removePendingDataListeners(pendingListeners);

                // Check to see if we have 0 listeners left
                if (subCollection.getPendingDataListeners().size() <= 0) {
                    // This subcollection needs to be tossed.
                    // Set aside and deal with it below.
                    obsoleteQueries.put(query, subCollection);
                }
            }

            // Unpack all our goodies.
            for (Map.Entry<PendingQuery, PendingDataSubCollection> entry : obsoleteQueries.entrySet()) {
                PendingQuery pendingQuery = entry.getKey();
                PendingDataSubCollection subCollection = entry.getValue();

                clearQuery(pendingQuery.hashCode(), subCollection.getQueryKey());
                pendingData.remove(pendingQuery);
                queryMap.remove(pendingQuery.hashCode());
            }
        }
    }

    /**
     * Wraps the one listener in a list so it goes through the shared removal path.
     */
    public void removeListener(PendingDataListener pendingListener) {
        List<PendingDataListener> listenerList = new ArrayList<PendingDataListener>();
        listenerList.add(pendingListener);

        removeListeners(listenerList);
    }

    /**
     * Builds a text dump of every subcollection, indenting each line of its query with a tab, then
     * writes it to the log and returns it. The map lock is not taken here.
     */
    public String dumpCollection() {
        StringBuilder strBld = new StringBuilder();
        strBld.append("======================== Pending Data Collection ======================== \n\n");

        for (PendingQuery query : pendingData.keySet()) {
            PendingDataSubCollection subCollection = pendingData.get(query);
            strBld.append("SubCollection " + subCollection.getQueryKey()).append(" start --------------------\n");

            strBld.append(subCollection.toStringSuper());

            String queryStr = query.toString();

            // tabify the query so it looks better in the logs.
            queryStr = queryStr.replace("\n", "\n\t");
            strBld.append("\n\n").append(queryStr);

            // Sub collection extras
            strBld.append(subCollection.dumpDebug());

            strBld.append("SubCollection " + subCollection.getQueryKey()).append(" end ----------------------\n\n");
        }

        String str = strBld.toString();
        StringOut.println(str);
        return str;
    }

    /**
     * Turns log-off and reconnect messages into clear or reissue requests and runs them on its own
     * worker thread, so the event caller only enqueues.
     */
    private class LogOffHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
        private ClearOrReissuePendingThread eventThread;

        public LogOffHandler() {
            eventThread = new ClearOrReissuePendingThread();
            eventThread.start();
        }

        /**
         * One queued request. isClear true means forward the event to every subcollection, then
         * drop all queries; false means reissue every query.
         */
        class ClearOrReissuePending {
            private OEMessageReceivedEvent event;
            private boolean isClear;

            public ClearOrReissuePending(boolean isClear, OEMessageReceivedEvent event) {
                this.isClear = isClear;
                this.setEvent(event);
            }

            public OEMessageReceivedEvent getEvent() {
                return event;

            }

            public void setEvent(OEMessageReceivedEvent event) {
                this.event = event;
            }

            public boolean isClear() {
                return this.isClear;
            }
        }

        /**
         * Started in the LogOffHandler constructor and stopped by the interrupt from
         * uninstallListeners.
         */
        private class ClearOrReissuePendingThread extends Thread {
            private BlockingQueue<ClearOrReissuePending> eventList;

            ClearOrReissuePendingThread() {
                eventList = new LinkedBlockingQueue<ClearOrReissuePending>();
                setName(getClass().getSimpleName());
            }

            public void put(ClearOrReissuePending clearOrReissuePending) {
                // A clear makes every earlier queued request moot, so the queue is emptied first.
                // Example: with two reissues queued, a clear leaves only itself in the queue.
                if (clearOrReissuePending.isClear()) {
                    eventList.clear();// Just remove all.  They are uninteresting
                }

                try {
                    // LinkedBlockingQueue built with no capacity is unbounded, so put does not
                    // wait for space.
                    eventList.put(clearOrReissuePending);
                } catch (InterruptedException e) {
                    StringOut.printException(e);
                }
            }

            @Override
            public void run() {
                while (true) {
                    try {
                        // take() blocks until a request arrives. Exceptions are logged so that
                        // this loop survives a failed request; an interrupt ends it.
                        ClearOrReissuePending anUpdate = eventList.take();

                        if (anUpdate != null) {
                            // A clear first lets each subcollection see the log-off event, then
                            // empties both maps; jettisonStoredData takes the map lock itself.
                            if (anUpdate.isClear()) {
                                for (PendingQuery pendingQuery : pendingData.keySet()) {
                                    PendingDataSubCollection subCollection = pendingData.get(pendingQuery);
                                    subCollection.handleMessage(anUpdate.getEvent());
                                }
                                jettisonStoredData();
                            } else {
                                reissueAllQueries();
                            }
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        StringOut.printException(e);
                    }
                }
            }

        }

        @Override
        public void handleMessage(OEMessageReceivedEvent event) {
            // Message ids 12 and 7 queue a clear; id 65 queues a reissue unless field 508 reads
            // "AlreadyConnected". Other ids, and null events or messages, are ignored.
            if (event != null) {
                OEMessage message = event.getMessage();
                if (message != null) {
                    if (message.getID() == 12 || message.getID() == 7) {
                        eventThread.put(new ClearOrReissuePending(true, event));
                    } else if (message.getID() == 65) {
                        String description = message.getString(508);
                        if (description != null && description.equals("AlreadyConnected")) {
                            // ignore this case.
                        } else {
                            eventThread.put(new ClearOrReissuePending(false, event));
                        }
                    }
                }
            }

        }
    }

    /**
     * Watches general server messages for connection state changes and router errors.
     */
    private class OEMessageHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

        @Override
        public void handleMessage(OEMessageReceivedEvent event) {
            OEMessage message = event.getMessage();

            // Makes the same decision as the matching branch in handleMessage, but for messages
            // arriving as general OE events, and outside the map lock.
            if (message.getID() == 535) {
                OEFieldLong longField = message.getLong(179);
                if (longField != null) {
                    if (longField.getDataAsInt() == 1021) {
                        OEFieldBoolean bField = message.getBoolean(190);
                        if (bField != null) {
                            if (!bField.getBoolean()) {
                                //// We just hung up!
                                jettisonStoredData(false);
                            } else {
                                reissueAllQueries();
                            }
                        }
                    }
                }
            } else if (message.getID() == 20480) {
                // The log text gets a prefix for error types 1 and 2 and otherwise stays the
                // formatted message. Events are posted only for service type 1021, or for type 17
                // with error type 4; any other combination is neither logged nor posted. Messages
                // without field 179 or field 65435 are ignored.
                OEFieldLong serviceTypeField = message.getLong(179);
                if (serviceTypeField != null) {
                    int sType = serviceTypeField.getDataAsInt();
                    String mesg = OEServerMessageFormatter.formatMessage(message, 45);
                    OEFieldLong routerErrorTypeField = message.getLong(65435);
                    if (routerErrorTypeField != null) {
                        int routerErrorType = routerErrorTypeField.getDataAsInt();
                        String logMessage = mesg;
                        switch (routerErrorType) {
                            case 1:
                                logMessage = "Pending Server Timeout: " + Strings.nullToEmpty(mesg);
                                break;
                            case 2:
                                logMessage = "Pending Server Unavailable: " + Strings.nullToEmpty(mesg);
                                break;
                        }

                        // Show all router error messages as warnings
                        if (sType == 1021) {
                            StringOut.println("Warn [PendingDataCollection]: " + logMessage);
                            OEServerConnectionImpl.postServerMessageEvent(11, 30, mesg);
                        } else if (sType == 17 && routerErrorType == 4) {
                            StringOut.println("Warn [PendingDataCollection]: " + logMessage);
                            OEServerConnectionImpl.postServerMessageEvent(8, 40, mesg);
                        }
                    }
                }
            }
        }
    }

    /**
     * like hangup -- all subcollections forget the clientId and query where appropriate
     */

    private void jettisonStoredData() {
        jettisonStoredData(true);
    }

    /**
     * @param clearQueries -- pass false in cases where we might actually be logged on again.
     */
    private void jettisonStoredData(boolean clearQueries) {
        // Under the map lock, every subcollection is told the connection is lost. With
        // clearQueries false the queries stay, so reissueAllQueries can restart them; with true
        // both maps are emptied and nothing is left to reissue.
        synchronized (pendingData) {
            for (PendingDataSubCollection pendingDataSubCollection : pendingData.values()) {
                pendingDataSubCollection.notifyListenersOfLostConnection();
            }

            // None of this data is still relevant
            if (clearQueries) {
                pendingData.clear();
                queryMap.clear();
            }
        }
    }

    /**
     * Fixed-rate job that builds a keep alive from the active server keys, sends it and waits for
     * the reply through the exchanger. It then reissues queries the server reports in field 26937
     * and tells the server to clear reported keys that no subcollection holds.
     */
    class QueryKeepAliveTask implements Runnable {

        /**
         * Example: subcollections with keys 5, -122 and 9 give fields 5 and 9, then MYKEY last.
         * With no positive key the result is null and nothing is sent, so MYKEY never goes out
         * alone.
         */
        public OEMessage createKeepAliveMessage() {

            OEMessage oeMsg = OEMessageFactory.createOEMessage(26924);

            for (int query : queryMap.keySet()) {
                PendingQuery pendingQuery = queryMap.get(query);
                if (pendingQuery == null) {
                    continue;
                }

                PendingDataSubCollection subCollection = pendingData.get(pendingQuery);
                if (subCollection == null) {
                    continue;
                }

                int queryID = subCollection.getQueryKey();
                if (queryID > 0) {
                    oeMsg.addField(new OEFieldLong(26925, queryID));
                }
            }

            if (oeMsg.findField(26925) == null) {
                // we have no queries, no need to send the keep alive
                oeMsg = null;
            } else {
                oeMsg.addField(new OEFieldLong(26925, MYKEY));
            }

            return oeMsg;
        }

        public void sendKeepAlive(OEMessage oeMsg) {
            StringOut.println("send query keep alive :" + oeMsg.toString(1));
            PendingDataCollection.sendMessage(oeMsg, 1021);
        }

        public void restartQueries(OEMessage oeMsg) {
            reissueAllQueries();
        }

        @Override
        public void run() {
            OEMessage message = null;
            message = createKeepAliveMessage();
            if (message != null) {
                try {
                    sendKeepAlive(message);
                    // From 0 this gives 1, an odd value; the reply runnable decrements it back to
                    // 0. A mismatch is logged and the counter forced to 1.
                    int counter = syncCounter.incrementAndGet();
                    if (counter % 2 != 1) {
                        StringOut.println("OE_MSG", "Write out of sync, " + counter);
                        syncCounter.set(1);
                    }
                    // Blocks until the reply thread hands over the server's answer or pingTimeOut
                    // passes; a timeout lands in the TimeoutException branch. The interrupt from
                    // cancel(true) during cleanup lands in the InterruptedException branch.
                    OEMessage score = keepAliveExchanger.exchange(message, pingTimeOut, TimeUnit.SECONDS);

                    StringOut.println("reply query keep alive :" + score.toString(1));
                    // Each reported key is matched against the current subcollection keys, and a
                    // match reissues that query. An unmatched key, MYKEY included when no
                    // subcollection holds it, gets a message with id 26923 naming the key; for
                    // MYKEY only the log line is skipped.
                    for (OEField bad : score.findFieldsVector(26937)) {
                        boolean found = false;
                        for (int query : queryMap.keySet()) {

                            PendingQuery pendingQuery = queryMap.get(query);

                            if (pendingQuery == null) {
                                continue;
                            }

                            PendingDataSubCollection subCollection = pendingData.get(pendingQuery);
                            if (subCollection == null) {
                                continue;
                            }

                            int queryID = subCollection.getQueryKey();

                            if (queryID == bad.getDataAsInt()) {
                                StringOut.println("PendingDC: processing iQUERY_BAD - PendingDataSubCollection found, try reissueQuery:" + queryID);
                                reissueQuery(pendingQuery);
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            // issue clear to Pending Server to clear the Query, since we don't have it
                            if (bad.getDataAsInt() != MYKEY) {
                                // only print if its not my key
                                StringOut.println("PendingDC: processing iQUERY_BAD - query not found, tell server to clear it: " + bad.toString());
                            }

                            OEMessage oeMsg = OEMessageFactory.createOEMessage(26923);
                            oeMsg.addField(new OEFieldLong(26925, bad.getDataAsInt()));
                            PendingDataCollection.sendMessage(oeMsg, 1021);
                        }
                    }
                } catch (InterruptedException iEx) {
                    // we've probably been disconnected
                    StringOut.println("QueryKeepAliveTask");
                } catch (TimeoutException tEx) {
                    // no reply to the keep alive within the timeout
                    boolean clientIsBusy = UserData.getMasterUser().isClientBusy();

                    // On timeout, a busy client only posts a notice. Otherwise a notice is posted,
                    // and unless the cancelTimedOutQueries system property is "true", every query
                    // is reissued. Boolean.getBoolean reads that system property, so leaving it
                    // unset means the queries restart.
                    String mesg = OEServerMessageFormatter.formatMessage(message, 45);
                    if (clientIsBusy) { // if user is too busy
                        mesg = "Pending Data Collection timeout will not requery.";
                        OEServerConnectionImpl.postServerMessageEvent(11, 20, mesg);
                        StringOut.println("Pending Data Collection timeout will not requery.");
                    } else {
                        mesg = "Pending Data Collection timeout will requery.";
                        OEServerConnectionImpl.postServerMessageEvent(11, 50, mesg);
                        StringOut.println("Pending Data Collection timeout will requery.");
                        if (!Boolean.getBoolean("cancelTimedOutQueries")) {
                            mesg = "QueryKeepAliveTask - time out, no response from server";
                            OEServerConnectionImpl.postServerMessageEvent(11, 20, mesg);
                            StringOut.println("QueryKeepAliveTask - time out, no response from server");
                            mesg = "Re-starting queries";
                            OEServerConnectionImpl.postServerMessageEvent(11, 50, mesg);
                            StringOut.println("Re-starting queries");
                            restartQueries(message);
                        }
                    }
                }
            }
        }
    }

}

/*
 * Keeps one shared registry of live position queries, each mapped to a sub-collection that holds
 * the listeners attached to it. The class sends each query to the server and routes every incoming
 * position message by the client id carried in its type field. It reissues queries when the server
 * asks for a requery, when a keep-alive round goes unanswered or does not match, or after a
 * reconnect. A scheduled keep-alive task and the message handler meet at an Exchanger, so each
 * keep-alive sent is paired with the server's reply. Submitting queries, handling messages and
 * dropping stored data all synchronize on the sub-collection map.
 */
package com.rentazo.fa.data.oe.positions;

import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OMSPositionMessageReceivedEvent;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Exchanger;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Built once through getInstance. Its constructor registers this object as the handler of position
 * message events, so handleMessage below receives every OMSPositionMessageReceivedEvent.
 */
public class PositionDataCollection implements
        OEMessageReceivedHandler<OMSPositionMessageReceivedEvent> {
    /**
     * Keyed by the query itself, so equal queries share one entry. Static, so the instance and the
     * static clearQuery see the same map. It is also the lock for submitQuery, handleMessage and
     * jettisonStoredData.
     */
    private static final ConcurrentMap<PositionQuery, PositionDataSubCollection> positionData =
            new ConcurrentHashMap<>();

    /**
     * Holds collection ids from history acknowledgements (type 24628) until a completion (24613)
     * or a result count (24578) arrives with the same id. Either of those removes the id.
     */
    private ArrayList<Integer> historyQueryKeys = new ArrayList<>();
    /**
     * Listeners told about each stage of a history query: submitted, acknowledged, complete or
     * timed out.
     */
    private ArrayList<PositionHistoryDataListener> positionHistoryDataListener =
            new ArrayList<PositionHistoryDataListener>();

    /**
     * Client ids (query hash codes) whose query was cleared while its key still held the -122
     * placeholder. A later in-range message that carries a query key for such an id takes the id
     * off this list.
     */
    private static CopyOnWriteArrayList<Integer> orphanedQueries = new CopyOnWriteArrayList<>();

    /**
     * Collection id given to requery listeners when the acknowledging message is type 24606, which
     * carries no id.
     */
    public static final int NO_COLLECTION_ID = 0;
    /**
     * Sent to requery listeners when a new listener joins a query that is already running, so the
     * collection id stays as it was.
     */
    public static final int UNCHANGED_COLLECTION_ID = Integer.MAX_VALUE;

    /**
     * Seconds between keep-alive rounds, and seconds to wait for each reply. The static block may
     * replace both from the psPing property before the singleton is built.
     */
    protected static int pingIntervalSeconds = 60;
    protected static int pingTimeOut = 30;
    /**
     * Delay before a requested forced refresh runs. A repeat request inside this window restarts
     * the wait.
     */
    protected static int freshRestartStartDelayMilliSeconds = 15000;

    /**
     * Loaded only on the first getInstance call, after the outer class's static block has run. So
     * the constructor sees the created maps and the final ping interval.
     */
    private static final class LazyInitializationHolder {
        private static final PositionDataCollection dataCollection = new PositionDataCollection();
    }

    /**
     * Maps a query's hashCode to the query. The hashCode doubles as the client id that is sent
     * with the query and echoed back by the server, so incoming messages find their query here.
     */
    private static final ConcurrentMap<Integer, PositionQuery> queryMap;
    /**
     * Keyed by computeHashCode over account names and date, not by query identity. Listeners can
     * therefore register before any matching query exists.
     */
    private static final ConcurrentMap<Integer, Collection<PositionRequeryListener>> requeryListenerMap;

    private final OEMessageReceivedListener<OMSPositionMessageReceivedEvent> messageListener;
    private final OEMessageReceivedListener<OEMessageReceivedEvent> loggedOffListener;
    private final OEMessageReceivedListener<OEMessageReceivedEvent> oeMessageListener;
    private final OEMessageHandler oeMessageHandler;

    private final ScheduledExecutorService keepAliveService;
    private final ScheduledFuture<?> keepAliveTask;

    private RefreshQueryService refreshQueryService;

    /**
     * Debounces forced refreshes: each query has at most one pending RefreshThread.
     * synchronizeObject makes the check and the update of refreshPool one step.
     */
    class RefreshQueryService {
        ConcurrentMap<PositionQuery, RefreshThread> refreshPool =
            new ConcurrentHashMap<PositionQuery, RefreshThread>();
        Object synchronizeObject = new Object();

        private RefreshQueryService() {
        }

        /**
         * Example with the 15000 ms default: requests at 0 s and at 5 s give a single refresh at
         * 20 s. A request that arrives while the refresh task is running is dropped. The task
         * removes its own pool entry when it finishes, so the next request after that creates a
         * fresh RefreshThread.
         */
        private void refresh(OEMessage message, PositionQuery positionQuery) {
            synchronized (synchronizeObject) {
                if (refreshPool.containsKey(positionQuery)) {
                    RefreshThread stagedThread = refreshPool.get(positionQuery);
                    if (stagedThread.isRunning()) {
                        StringOut
                                .println("Received a request to refresh query yet one is running, this request will be ignored "
                                        + positionQuery.hashCode());
                    } else {
                        StringOut
                                .println("Received a request to refresh query, not running yet, rest delay "
                                        + positionQuery.hashCode());
                        stagedThread
                                .resetDelay(freshRestartStartDelayMilliSeconds);
                    }
                } else {
                    RefreshThread t =
                        new RefreshThread(
                            new ForcedRefreshTask(message, positionQuery),
                            freshRestartStartDelayMilliSeconds);
                    refreshPool.put(positionQuery, t);
                }
            }
        }

        /**
         * Called by ForcedRefreshTask at the end of its run, so a later requery for the same query
         * starts a new cycle instead of touching the finished one.
         */
        private void cleanup(PositionQuery positionQuery) {
            synchronized (synchronizeObject) {
                if (refreshPool.containsKey(positionQuery)) {
                    refreshPool.remove(positionQuery);
                }
            }
        }
    }

    /**
     * Wraps a one-shot java.util.Timer that starts the ForcedRefreshTask after the current delay.
     * A cancelled Timer cannot schedule again, so each reschedule cancels the old timer and builds
     * a new one.
     */
    class RefreshThread {
        Timer timer;
        TimerTask timerTask;
        ForcedRefreshTask delegateTask;
        private AtomicLong delay =
            new AtomicLong(freshRestartStartDelayMilliSeconds);

        public RefreshThread(ForcedRefreshTask runnable, long delayInMillis) {
            delegateTask = runnable;
            delay.set(delayInMillis);
            timerTask = getNewTimerTask();
            restartTimer(timerTask);
        }

        private TimerTask getNewTimerTask() {
            return new TimerTask() {
                @Override
                public void run() {
                    // Runs the refresh on its own thread, named with the query's hash code (its
                    // client id), so the timer thread is not held. Cancelling the timer afterwards
                    // ends that timer's background thread once this task returns.
                    new Thread(delegateTask, "ForceRefresh_"
                            + delegateTask.rfPositionQuery.hashCode()).start();
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            };
        }

        public boolean isRunning() {
            return delegateTask.isRunning();
        }

        /**
         * Stores the new delay and schedules a new TimerTask counted from now. Has no effect once
         * the refresh task is running.
         */
        public void resetDelay(long delayInMillis) {
            delay.set(delayInMillis);
            restartTimer(getNewTimerTask());
        }

        /**
         * Skipped while the refresh is running. Otherwise any earlier schedule is cancelled first,
         * so only the latest task can fire.
         */
        private void restartTimer(TimerTask timerTask) {
            if (!isRunning()) {
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(timerTask, delay.get());
            }
        }
    }

    /**
     * The forced refresh itself. It posts a server message event, clears the query's stored data,
     * reissues the query, tells requery listeners and frees the pool slot. The running flag covers
     * exactly this span, and RefreshQueryService reads it to drop overlapping requests.
     */
    class ForcedRefreshTask implements Runnable {
        OEMessage rfMessage;
        PositionQuery rfPositionQuery;
        private AtomicBoolean running = new AtomicBoolean(false);

        public ForcedRefreshTask(OEMessage message,
                PositionQuery positionQuery) {
            rfMessage = message;
            rfPositionQuery = positionQuery;
        }

        public boolean isRunning() {
            return running.get();
        }

        @Override
        public void run() {
            running.set(true);
            String testServerMessage = "Automatic Refresh Request from Position Data Server.  Possible Reason: Data is out of Sync with Server";
            OEServerConnectionImpl.postServerMessageEvent(
                8,
                30,
                testServerMessage);
            PositionDataSubCollection subCollection =
                positionData.get(rfPositionQuery);
            subCollection.clear(rfMessage);
            reissueQuery(rfPositionQuery);
            notifyRequeryListenersOfRequery(rfPositionQuery);
            // Frees the pool slot before the running flag drops, so a request arriving now builds
            // a new RefreshThread rather than resetting this spent one.
            refreshQueryService.cleanup(rfPositionQuery);
            running.set(false);
        }
    }

    /**
     * The position listener delivers OMSPositionMessageReceivedEvent to this object. LogOffHandler
     * and OEMessageHandler both listen to the general OEMessageReceivedEvent. Constructing
     * LogOffHandler also starts its worker thread.
     */
    private PositionDataCollection() {
        messageListener =
            OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener(
            "OMSPositionMessageReceivedEvent",
            messageListener);

        loggedOffListener =
            OEMessageReceivedListener.newListener(new LogOffHandler(), this);
        EventRegistry.addListener(
            "OEMessageReceivedEvent", loggedOffListener);

        oeMessageHandler = new OEMessageHandler();
        oeMessageListener =
            OEMessageReceivedListener.newListener(oeMessageHandler,
                oeMessageHandler);
        EventRegistry.addListener(
            "OEMessageReceivedEvent", oeMessageListener);

        // Single-thread executor named after the class. The first keep-alive runs one interval
        // after construction and then once every interval, until uninstallListeners cancels it.
        keepAliveService =
            Executors
                    .newSingleThreadScheduledExecutor(ThreadFactories
                            .newFactory(this.getClass().getSimpleName()
                                    + " KeepAlive"));

        QueryKeepAliveTask queryKeepAlive = new QueryKeepAliveTask();
        keepAliveTask =
            keepAliveService.scheduleAtFixedRate(queryKeepAlive,
                pingIntervalSeconds, pingIntervalSeconds, TimeUnit.SECONDS);

        refreshQueryService = new RefreshQueryService();
    }

    static {
        /*
         * the ping interval can be overridden with the psPing system
         * property, with a minimum of 15 seconds.
         */
        Integer tempInt = Integer.getInteger("psPing");
        // Example: psPing=10 is raised to 15 and gives a 7 second timeout through integer
        // division. psPing=90 gives 45. Without the property, the defaults of 60 and 30 stay.
        if (tempInt != null) {
            pingIntervalSeconds = tempInt;
            if (pingIntervalSeconds < 15)
                pingIntervalSeconds = 15;
            pingTimeOut = pingIntervalSeconds / 2;
        }
        queryMap = new ConcurrentHashMap<>();
        requeryListenerMap = new ConcurrentHashMap<>();
    }

    /**
     * The JVM initializes the holder class once, so every caller gets the same instance without
     * explicit locking.
     */
    public static PositionDataCollection getInstance() {
        return LazyInitializationHolder.dataCollection;
    }

    /**
     * -122 is the placeholder key that reissueQuery stores before resending a query. With a real
     * key nothing is orphaned: the server is told to drop the key. With the placeholder nothing is
     * sent, and the client id is only recorded as orphaned.
     */
    protected static void clearQuery(int clientID, int queryKey) {
        StringOut.println(" PDC:  clearQuery (" + queryKey + ")");
        if (queryKey != -122) {
            // A client id of -122 means "unknown". It is recovered by finding the query whose
            // sub-collection holds this key and taking that query's hash code. Example:
            // clearQuery(-122, 57) sends the client id of the query holding key 57.
            if (clientID == -122) {
                for (PositionQuery positionQuery : positionData.keySet()) {
                    if (positionData.get(positionQuery).getQueryKey() == queryKey) {
                        clientID = positionQuery.hashCode();
                        break;
                    }
                }
            }
            // Positive keys get a clear-query message that carries the client id. A key of 0 or
            // below gets a clear-history message that carries only the key.
            if(queryKey > 0) {
                OEMessage clearMessage =
                    OEMessageFactory.createPositionClearQueryMessage(queryKey,
                        clientID);
                OEServerConnection.sendMessage(clearMessage, 1003);
            } else {
                OEMessage clearMessage =
                    OEMessageFactory.createPositionClearHistoryQueryMessage(queryKey);
                OEServerConnection.sendMessage(clearMessage, 1003);
            }
            StringOut.println("clear query key: clientID=" + clientID
                    + ", queryKey=" + queryKey);
        } else {
            // Recorded once per client id. Removing the id from queryMap means later messages
            // echoing it no longer route to any query, and reach the orphan branch of
            // handleMessage instead.
            if (!orphanedQueries.contains(clientID)) {
                orphanedQueries.add(clientID);

                if (queryMap.containsKey(clientID)) {
                    queryMap.remove(clientID);
                }

                StringOut.println("Orphaned position query key: clientID="
                        + clientID + ", queryKey=" + queryKey);
            }
        }
    }

    /**
     * Listeners are removed by their targets. The keep-alive task is cancelled with interruption,
     * so a task waiting at the exchanger gets InterruptedException.
     */
    protected void uninstallListeners() {
        EventRegistry.removeListener(
            "OMSPositionMessageReceivedEvent",
            messageListener.getTarget());
        EventRegistry.removeListener(
            "OEMessageReceivedEvent",
            loggedOffListener.getTarget());
        EventRegistry.removeListener(
            "OEMessageReceivedEvent",
            oeMessageListener.getTarget());
        keepAliveTask.cancel(true);
        keepAliveService.shutdown();
    }

    /**
     * submit a query for positions
     *
     * @param query - the query to send to the server
     * @param listener - the listener to attach to this query
     * @return the PositionDataSubCollection.
     */
    public PositionDataSubCollection submitQuery(PositionQuery query,
            PositionDataListener listener) {
        /**
         * if the query is other than request response then we check to see if a
         * like query is already being serviced. If so we share it with the
         * first one.
         */
        synchronized (positionData) {
            // Request-response queries never share. An entry for an equal query is replaced and
            // the query is sent again. Other queries reuse an equal query's sub-collection, only
            // adding the listener and sending nothing. queryMap changes only when a new
            // sub-collection is created.
            PositionDataSubCollection subCollection = null;
            if (query.isRequestResponse()) {
                if (positionData.containsKey(query)) {
                    positionData.remove(query);
                }

                subCollection = new PositionDataSubCollection(listener);
                positionData.put(query, subCollection);
                queryMap.put(query.hashCode(), query);
                // Both maps hold the query before it is sent. handleMessage takes the same lock,
                // so the reply waits until the query is registered and then finds it.
                issueQuery(query);
            } else {
                if (positionData.containsKey(query)) {
                    subCollection = positionData.get(query);
                    subCollection.attachListener(listener);
                } else {
                    subCollection = new PositionDataSubCollection(listener);
                    positionData.put(query, subCollection);
                    queryMap.put(query.hashCode(), query);
                    issueQuery(query);
                }
            }
            return subCollection;
        }
    }

    /**
     * submit a query for positions
     *
     * @param positionQuery - the query to send to the server
     * @param positionListeners - the listeners to attach to this query
     * @return the PositionDataSubCollection.
     */
    public PositionDataSubCollection submitQuery(PositionQuery positionQuery,
            List<PositionDataListener> positionListeners) {
        /**
         * if the query is other than request response then we check to see if a
         * like query is already being serviced. If so we share it with the
         * first one.
         */
        synchronized (positionData) {
            PositionDataSubCollection subCollection = null;
            if (positionQuery.isRequestResponse()) {
                if (positionData.containsKey(positionQuery)) {
                    positionData.remove(positionQuery);
                }

                subCollection = new PositionDataSubCollection(positionListeners);
                positionData.put(positionQuery, subCollection);
                queryMap.put(positionQuery.hashCode(), positionQuery);
                issueQuery(positionQuery);
            } else {
                if (positionData.containsKey(positionQuery)) {
                    subCollection = positionData.get(positionQuery);
                    subCollection.attachListeners(positionListeners);
                    // Unlike the single-listener overload, joining a running query here also sends
                    // UNCHANGED_COLLECTION_ID (Integer.MAX_VALUE) to the matching requery
                    // listeners.
                    notifyRequeryListenersOfCollectionID(positionQuery,
                        Integer.MAX_VALUE);
                } else {
                    subCollection =
                        new PositionDataSubCollection(positionListeners);
                    positionData.put(positionQuery, subCollection);
                    queryMap.put(positionQuery.hashCode(), positionQuery);
                    issueQuery(positionQuery);
                }
            }
            return subCollection;
        }
    }

    /**
     * send the query to the server
     */
    protected void issueQuery(PositionQuery query) {
        // Above debug level 1, a stack trace is logged to show the caller. The query message
        // always goes with 1003, the same value used on every send in this class.
        if (OEDebug.debug > 1) {
            StringOut.stackTrace("PDC: issueQuery: " + query);

        } else {
            StringOut.println("PDC: issueQuery: " + query);

        }
        OEServerConnection.sendMessage(query.getQueryMessage(),
            1003);
    }

    @Override
    public void handleMessage(OMSPositionMessageReceivedEvent event) {
        synchronized (positionData) {
            OEMessage message = event.getMessage();
            int messageType = message.getID();
            int intendedClientField = message.getType().getDataAsInt();

            PositionQuery positionQuery = queryMap.get(intendedClientField);
            if(positionQuery != null) {
                if (messageType == 24630) {

                    OEFieldLong reasonField =
                        message.getLong(26947);

                    if (reasonField != null
                            && reasonField.getInteger() == 26948) {
                        /*
                         * We are going to ignore this one and wait for the POS
                         * CLEAR EXCHANGES message.
                         */
                        StringOut
                                .println("PositionDataCollection: Ignoring POS_CLIENT_REQUERY.  REQUERY_REASON_EXCHANGE_CLEARED.  Waiting for POS_CLEAR_EXCHANGES.");
                        return;
                    }
                    // Any other reason, or no reason field at all, schedules a debounced forced
                    // refresh. The message is not passed on to the sub-collection.
                    refreshQueryService.refresh(message, positionQuery);
                } else {
                    if (messageType == 24628 || messageType == 24606) {
                        // Type 24606 carries no id and uses NO_COLLECTION_ID. Type 24628 reads the
                        // id from field 24607. Either way, requery listeners with a matching
                        // account/date key learn the id.
                        int collectionID = NO_COLLECTION_ID;
                        if (messageType == 24628) {
                            collectionID =
                                message.getLong(24607).getInteger();
                        }
                        notifyRequeryListenersOfCollectionID(positionQuery,
                            collectionID);

                        if (messageType == 24628) {
                        	// Remembered so the later completion or count message with this id is
                        	// recognised as answering a history query.
                        	historyQueryKeys.add(collectionID);

                            for (PositionHistoryDataListener posHistoryListener : positionHistoryDataListener) {
                            	posHistoryListener.setHistoryQueryAcknowledged();
                            }
                            String historyQueryAcknowledgedServerMessage = "History query acknowledged.";
                            OEServerConnectionImpl.postServerMessageEvent(
                                    8, 10, historyQueryAcknowledgedServerMessage);
                        }
                    } else if (messageType == 24613) {
                    	int collectionID =
                        		message.getLong(24607).getInteger();
                    	String historyQueryCompletedServerMessage = "";
                    	// An id not recorded here is ignored by this branch, but the message still
                    	// goes on to the sub-collection below.
                    	if (historyQueryKeys.contains(collectionID)) {
                            for (PositionHistoryDataListener posHistoryListener : positionHistoryDataListener) {
                            	posHistoryListener.setHistoryQueryComplete();
                            }
                            historyQueryCompletedServerMessage = "History query completed successfully.";
                            OEServerConnectionImpl.postServerMessageEvent(
                                    8, 10, historyQueryCompletedServerMessage);
                            historyQueryKeys.remove((Integer) collectionID);
                    	}
                    }
                    else if(messageType == 24578) {
                    	int collectionID =
                        		message.getLong(24607).getInteger();
                    	if(historyQueryKeys.contains(collectionID)) {
                            int totalNumberMessagesReturned =
                            		message.getOEFieldLong(24578).getInteger();
                            // A count of zero is reported as a time-out. Any count drops the id,
                            // so later messages carrying it are not treated as history answers.
                            if (totalNumberMessagesReturned == 0) {
                                for (PositionHistoryDataListener posHistoryListener : positionHistoryDataListener) {
                                	posHistoryListener.setHistoryQueryTimedOut();
                                }

                                String historyQueryTimeOutServerMessage = "History query timed out.";
                                OEServerConnectionImpl.postServerMessageEvent(
                                        8, 10, historyQueryTimeOutServerMessage);
                            }
                            historyQueryKeys.remove((Integer) collectionID);
                    	}
                    }
                    // isValidMessage returns true for every message, so the message reaches the
                    // query's sub-collection whenever one exists.
                    if (isValidMessage(message, positionQuery)) {
                        PositionDataSubCollection subCollection =
                            positionData.get(positionQuery);
                        if (subCollection != null) {
                            subCollection.handleMessage(event);
                        }
                    }
                }
            }
            else if (messageType == 24666) {
                // Sent to every sub-collection, because routing cannot pick one query for it.
                positionData.values().stream().filter(Objects::nonNull).forEach(c -> c.handleMessage(event));
            }
            else if (messageType == 24632) {
                // Reached only when the type field names no registered query. The reply's own key
                // fields decide whether it belongs to this client.
                respondToQueryKeepAlive(message);
            }
            else if (messageType == 24646) {
            	reissueAllQueries();
            }
            else {
                // Inside this range, the listed types are left alone. For any other type, a
                // message with a query key field whose type field holds an orphaned client id
                // removes that id from the orphan list.
                if (messageType >= 24576 && messageType <= 24846) {
                    switch (messageType) {
                        case 24578:
                        case 24608:
                        case 24609:
                        case 24610:
                        case 24611:
                        case 24612:
                        case 24623:
                        case 24636:
                            break;
                        default:
                            OEFieldLong queryKeyField = message.getLong(24607);
                            if(queryKeyField != null) {
                                int incomingQueryKey = queryKeyField.getInteger();
                    			Integer clientQueryId = intendedClientField;
                                int index =
                                    orphanedQueries.indexOf(clientQueryId);
                                // The bounds check and the catch cover the list changing between
                                // indexOf and remove. clearQuery adds to it without taking this
                                // lock.
                                if (index >= 0 && index < orphanedQueries.size()) {
                                    try {
                                        orphanedQueries.remove(index);
                                    } catch (Exception e) {
                                        StringOut.printException(e);
                                    }
                                    StringOut
                                        .println("remove orphaned Query: clientID:"
                                                + intendedClientField
                                                + ", queryID: "
                                                + incomingQueryKey);
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Each 24633 field holds "serverKey|clientId". For example, "57|-1208" gives server key 57 and
     * client id -1208; fields without exactly two parts are skipped. One client id found in
     * queryMap is enough to accept the whole reply. The hand-off runs on a new thread because the
     * exchanger blocks until QueryKeepAliveTask arrives, and this code runs under the positionData
     * lock.
     */
    private void respondToQueryKeepAlive(OEMessage message) {
        boolean hasAnyOfMyKeys = false;

        Splitter splitter = Splitter.on('|');

        Iterable<OEField> queryKeys = message.findFieldsVector(24633);
        for (OEField queryKey : queryKeys) {
            String key = queryKey.toString();
            Iterable<String> parts = splitter.split(key);
            if (Iterables.size(parts) != 2) {
                continue;
            }

            // if we find one client key that matches, regardless of the
            // server id, we asyncly respond to the entire keep alive.
            Integer serverQueryId = Integer.valueOf(Iterables.getFirst(parts, "-1"));
            StringOut.println("OE_MSG", "respondToQueryKeepAlive for serverQueryId: " + serverQueryId);
            Integer clientQueryId = Integer.valueOf(Iterables.getLast(parts, "-1"));
            PositionQuery positionQuery = queryMap.get(clientQueryId);
            if (positionQuery != null) {
                hasAnyOfMyKeys = true;        // we found one of our keys, respond, break.
                break;
            }
        }
        if (hasAnyOfMyKeys) {
            new Thread(new HandleKeepAliveRunnable(message)).start();
        }
    }

    private boolean isValidMessage(OEMessage message, Query query) {
        // we are not validating messages at this time.
        return true;
    }

    /**
     * Asks the server to drop the old key, stores the -122 placeholder, then sends the query
     * again. If the key is already -122 because an earlier reissue has not been answered,
     * clearQuery takes its orphan branch and removes the client id from queryMap instead of
     * contacting the server. Does nothing for a query no longer held.
     */
    public void reissueQuery(PositionQuery positionQuery) {
        PositionDataSubCollection pdsc = positionData.get(positionQuery);
        if (pdsc != null) {
            /*
             * clear the query key from the server, and issue query.
             */
            clearQuery(positionQuery.hashCode(), pdsc.getQueryKey());
            pdsc.setQueryKey(-122);
            issueQuery(positionQuery);
        }
    }

    /**
     * Walks the live key set of a ConcurrentHashMap, so queries added or removed during the loop
     * may or may not be visited.
     */
    public void reissueAllQueries() {
    	for (PositionQuery positionQuery : positionData.keySet()) {
    		reissueQuery(positionQuery);
    	}
    }

    /**
     * Returns the first query whose sub-collection listeners include every given listener, or null
     * if none do. Iteration order is unspecified, and an empty list matches the first query
     * visited.
     */
    public PositionQuery getQuery(List<PositionDataListener> positionListeners) {
        PositionQuery returnQuery = null;
        for (PositionQuery query : positionData.keySet()) {
            PositionDataSubCollection subCollection =
                positionData.get(query);
            if (subCollection == null) {
                continue;
            }
            if (subCollection.listeners.containsAll(positionListeners)) {
                return query;
            }
        }
        return null;
    }

    /**
     * Works in two passes. Example: removing [A] from sub-collections {A,B} and {A} leaves the
     * first with B; the second becomes empty, so its query is cleared on the server and removed
     * from both maps. A sub-collection whose key is still -122 goes to the orphan list instead.
     */
    public void removeListeners(List<PositionDataListener> positionListeners) {
        Map<PositionQuery, PositionDataSubCollection> obsoleteQueries =
                new Hashtable<>();
        for (PositionQuery query : positionData.keySet()) {
            PositionDataSubCollection subCollection =
                positionData.get(query);
            if (subCollection == null) {
                continue;
            }
            subCollection.listeners.removeAll(positionListeners);
            if (subCollection.listeners.size() <= 0) {
                obsoleteQueries.put(query, subCollection);
            }
        }
        for (Map.Entry<PositionQuery, PositionDataSubCollection> entry : obsoleteQueries
                .entrySet()) {
            PositionQuery positionQuery = entry.getKey();
            PositionDataSubCollection subCollection = entry.getValue();
            clearQuery(positionQuery.hashCode(), subCollection.getQueryKey());
            positionData.remove(positionQuery);
            queryMap.remove(positionQuery.hashCode());
        }
    }

    /**
     * Lists each sub-collection's debug dump, then the client ids with their queries, then the
     * orphaned client ids. The text is printed and also returned.
     */
    public String dumpCollection() {
        StringBuilder builder = new StringBuilder();
        builder.append("======================== Position Data Collection ======================== \n\n");
        for (PositionQuery query : positionData.keySet()) {
            PositionDataSubCollection subCollection =
                positionData.get(query);
            builder.append("subcollection " + subCollection.getQueryKey())
                    .append(" start --------------------")
                    .append(System.lineSeparator());
            builder.append(subCollection.dumpDebug());
            builder.append("subcollection " + subCollection.getQueryKey())
                    .append(" end ----------------------")
                    .append(System.lineSeparator()).append(System.lineSeparator());
            builder.append("");
        }

        builder.append("Queries :\n");
        for (Integer key : queryMap.keySet()) {
            Query q = queryMap.get(key);
            builder.append("active: client id: " + key + ", query key: " + q);
            builder.append("\n");
        }
        for (Integer query : orphanedQueries) {
            builder.append("orphane: " + query);
            builder.append("\n");
        }
        String str = builder.toString();
        StringOut.println(str);
        return str;
    }

    /**
     * Adds day, month and year to 31 times the account-name set's hash, which depends on the names
     * and not their order. Only the sum of the three date parts counts: for year y, day 5 month 3
     * and day 3 month 5 both give 31*h + y + 8. Overflow wraps, as with any int hash.
     */
    private int computeHashCode(Set<String> accountNames, int day, int month, int year) {
        Integer hashCode = accountNames.hashCode();
        hashCode = 31 * hashCode + year + month + day;
        return hashCode;
    }

    /**
     * A field that is not an OEFieldDateTime, including null, counts as day, month and year 0. The
     * key is then just 31 times the names hash.
     */
    private int computeHashCode(Set<String> accountNames, OEField dateField) {
        int day = 0;
        int month = 0;
        int year = 0;
        if (dateField instanceof OEFieldDateTime) {
            day = ((OEFieldDateTime) dateField).getDay();
            month = ((OEFieldDateTime) dateField).getMonth();
            year = ((OEFieldDateTime) dateField).getYear();
        }
        return computeHashCode(accountNames, day, month, year);
    }

    /**
     * Reads date field 110 from the query's own message. Listeners registered with the same
     * account names and an equal date therefore land on the same key as this query.
     */
    private int computeHashCode(PositionQuery positionQuery) {
        Set<String> accountNames = positionQuery.getAccountNames();
        OEField dateField = positionQuery.getQueryMessage().findField(110);
        return computeHashCode(accountNames, dateField);
    }

    /**
     * Only listeners registered under the same account/date key are asked to requery. When no set
     * exists for the key, nothing happens.
     */
    private void notifyRequeryListenersOfRequery(PositionQuery positionQuery) {
        Integer hashCode = computeHashCode(positionQuery);
        Collection<PositionRequeryListener> requeryListenerCollection = requeryListenerMap.get(hashCode);
        if (requeryListenerCollection != null) {
            for (PositionRequeryListener positionRequeryListener : requeryListenerCollection) {
                positionRequeryListener.initiateRequery();
            }
        }
    }

    /**
     * Same key lookup as above, but passes a collection id, which may be NO_COLLECTION_ID or
     * UNCHANGED_COLLECTION_ID.
     */
    private void notifyRequeryListenersOfCollectionID(PositionQuery positionQuery, int collectionID) {
        Integer hashCode = computeHashCode(positionQuery);
        Collection<PositionRequeryListener> requeryListenerCollection = requeryListenerMap.get(hashCode);
        if (requeryListenerCollection != null) {
            for (PositionRequeryListener positionRequeryListener : requeryListenerCollection) {
                positionRequeryListener.setCollectionID(collectionID);
            }
        }
    }

    /**
     * A HashSet per key, so a listener registered twice under the same names and date is kept
     * once.
     */
    public void addRequeryListener(PositionRequeryListener positionRequeryListener,
                                   Set<String> accountNames, OEFieldDateTime dateTimeField) {
        Integer hashCode = computeHashCode(accountNames, dateTimeField);
        Collection<PositionRequeryListener> requeryListenerCollection = requeryListenerMap.get(hashCode);
        if (requeryListenerCollection == null) {
            requeryListenerCollection =
                    new HashSet<PositionRequeryListener>();
        }
        requeryListenerCollection.add(positionRequeryListener);
        requeryListenerMap.put(hashCode, requeryListenerCollection);
    }

    /**
     * Returns whether the listener was present. A set left empty is removed from the map.
     */
    public boolean removeRequeryListener(PositionRequeryListener positionRequeryListener,
                                         Set<String> accountNames, OEFieldDateTime dateTimeField) {
        boolean removed = false;
        Integer hashCode = computeHashCode(accountNames, dateTimeField);
        Collection<PositionRequeryListener> requeryListenerCollection = requeryListenerMap.get(hashCode);
        if (requeryListenerCollection != null) {
            removed = requeryListenerCollection.remove(positionRequeryListener);
            if (requeryListenerCollection.size() == 0) {
                requeryListenerMap.remove(hashCode);
            }
        }
        return removed;
    }


    /**
     * Each round builds a list of this client's live server keys, sends it, waits for the server's
     * echo, and requeries whatever the echo does not confirm.
     */
    class QueryKeepAliveTask implements Runnable {
        /**
         * One 24633 field per query with a positive server key, in the form "serverKey|clientId".
         * For example, key 57 for client id -1208 gives "57|-1208". Returns null when no field was
         * added, so run skips the round.
         */
        public OEMessage createKeepAliveMessage() {
            OEMessage oeMsg =
                OEMessageFactory
                        .createOEMessage(24632);
            for(Iterator iterator = queryMap.keySet().iterator();iterator.hasNext();) {
                Integer integer = (Integer) iterator.next();
                int query = integer;
                PositionQuery positionQuery = queryMap.get(query);
                if (positionQuery == null) {
                    continue;
                }
                PositionDataSubCollection subCollection =
                positionData.get(positionQuery);
                if (subCollection == null) {
                    continue;
                }
                int queryID = subCollection.getQueryKey();
                // Keys of 0 or below, including the -122 placeholder, are left out, so queries
                // awaiting a reissue are not checked.
                if (queryID > 0) {
                    String checkKey =
                        String.valueOf(queryID) + "|" + (query);
                    oeMsg.addField(new OEFieldString(
                                    24633, checkKey));
                }
            }
            if (oeMsg.findField(24633) == null) {
                oeMsg = null;
            }
            return oeMsg;
        }

        public void sendKeepAlive(OEMessage message) {
            StringOut.println("send query keep alive :" + message.toString(1));
            OEServerConnection
                    .sendMessage(message, 1003);
        }

        public void restartQueries(OEMessage message) {
            reissueAllQueries();
        }

        private void compareKeepAliveMessages(OEMessage receivedMessage,
                                              OEMessage message) {

            // The sent keys are cloned so the removeAll and addAll below edit a copy, not the
            // vector returned for the sent message.
            Vector<OEField> receivedKeys =
                    receivedMessage.findFieldsVector(24633);
            Vector<OEField> sentKeys =
                    (Vector<OEField>) message.findFieldsVector(24633).clone();
            Vector<OEField> badKeys =
                    receivedMessage.findFieldsVector(26937);

            // The reply must share at least one key with what was sent. Otherwise it is taken as
            // not answering this client, and nothing is requeried.
            boolean hasAnyOfMyKeys = false;

            // check if the message had any of my keys, if not then no
            // requeries are needed.

            for (OEField receivedKey : receivedKeys) {
                if (hasAnyOfMyKeys) {
                    break;
                }
                for (OEField sentKey : sentKeys) {
                    if (receivedKey.toString().equals(sentKey.toString())) {
                        hasAnyOfMyKeys = true;
                        break;
                    }
                }
            }

            // modify the sent array so we can remove the query keys that
            // were found
            // to be good by the server. The rest should be requeried.
            // also this way if the server missed any, they can be
            // requeried.
            sentKeys.removeAll(receivedKeys);

            // the server can tell us that they know about a query key
            // but it is not correct.
            // we have to kill those too.
            sentKeys.addAll(badKeys);

            // finally let's re-query the rest.
            if (hasAnyOfMyKeys) {
                for (OEField orphanedKey : sentKeys) {
                    requeryOrphanedQueries(orphanedKey);
                }
            }
        }

        /**
         * Keys in "server|client" form resolve through the client id part. Bare 26937 ids are
         * matched against each sub-collection's server key. Resetting positionQuery after each
         * miss keeps it null when nothing matches, so only a found query is reissued.
         */
        private void requeryOrphanedQueries(OEField orphanedKey) {
            StringOut.println(
                "Orphaned Queries: " + orphanedKey);
            PositionQuery positionQuery = null;
            String key = orphanedKey.getDataAsString();
            String[] keyParts = key.split("\\|");
            if (keyParts.length >= 2) {
                int queryNum = Integer.valueOf(keyParts[1]);
                positionQuery = queryMap.get(queryNum);
            } else if (orphanedKey.getID() == 26937) {
                int queryNum = orphanedKey.getDataAsInt();
                for(Iterator iterator = queryMap.keySet().iterator();iterator.hasNext();) {
                    Integer integer = (Integer) iterator.next();
                    int query = integer;
                    positionQuery = queryMap.get(query);
                    if (positionQuery != null) {
                        PositionDataSubCollection subCollection =
                        positionData.get(positionQuery);
                        int queryID = subCollection.getQueryKey();
                        if(queryID == queryNum)
                            break;
                    }
                    positionQuery = null;
                }
            }
            if (positionQuery != null) {
                reissueQuery(positionQuery);
            }
        }

        /*
         * master timer thread
         */
        @Override
        public void run() {
            // Builds, sends, then waits at the exchanger for the reply that
            // HandleKeepAliveRunnable hands over. The reply is then compared with what was sent.
            // The round is skipped when no query has a server key.
            OEMessage message = createKeepAliveMessage();
            if (message != null) {
                try {
                    sendKeepAlive(message);
                    OEMessage receivedMessage =
                        PositionDataCollection.this.keepAliveExchanger.exchange(message,
                            pingTimeOut, TimeUnit.SECONDS);
                    compareKeepAliveMessages(receivedMessage, message);
                    StringOut
                    .println("reply query keep alive :"+receivedMessage.toString(1));
                } catch (InterruptedException iEx) {
                    StringOut.print("QueryKeepAliveTask");
                    StringOut.println(iEx);
                } catch (TimeoutException tEx) {
                    /*
                     * ping timeout... queries are restarted unless the client
                     * is busy or the cancelTimedOutQueries system property is
                     * set to true.
                     */
                    boolean clientIsBusy = UserData.getMasterUser().isClientBusy();
                    if (clientIsBusy) {
                        StringOut
                                .print("Position Data Collection timeout will not requery.");
                    } else {
                        StringOut
                                .print("Position Data Collection timeout will requery.");
                        // Boolean.getBoolean reads the system property and treats an absent or
                        // non-"true" value as false, so requerying is the default.
                        if (!Boolean.getBoolean("cancelTimedOutQueries")) {
                            StringOut
                                    .println("QueryKeepAliveTask - time out, no response from server");
                            StringOut.println("Re-starting queries");
                            restartQueries(message);
                        }
                    }
                    StringOut.println(tEx);
                }
            }
        }
    }

    /**
     * Turns connection events into work for one background thread, instead of doing it on the
     * thread that delivers the event. Types 12 and 7 ask for a clear; type 65 asks for a reissue
     * unless its description is AlreadyConnected.
     */
    private class LogOffHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
        private ClearOrReissuePositionsThread eventThread;

        public LogOffHandler() {
            eventThread = new ClearOrReissuePositionsThread();
            eventThread.start();
        }

        /**
         * Pairs the triggering event with whether it calls for clearing (true) or reissuing
         * (false).
         */
        class ClearOrReissuePositions {
            private OEMessageReceivedEvent event;
            private boolean isClear;

            public ClearOrReissuePositions(boolean isClear, OEMessageReceivedEvent event) {
                this.isClear = isClear;
                setEvent(event);
            }

            public OEMessageReceivedEvent getEvent() {
                return event;
            }

            public void setEvent(OEMessageReceivedEvent event) {
                this.event = event;
            }

            public boolean isClear() {
                return isClear;
            }
        }

        class ClearOrReissuePositionsThread extends Thread {
            private BlockingQueue<ClearOrReissuePositions> eventList;

            ClearOrReissuePositionsThread() {
                eventList = new LinkedBlockingQueue<ClearOrReissuePositions>();
                setName(this.getClass().getSimpleName());
            }

            /**
             * A clear request empties the queue first, so only the latest clear waits. Requests
             * with isClear false are not queued by this method.
             */
            public void put(ClearOrReissuePositions clearOrReissuePositions) {
                if (clearOrReissuePositions.isClear()) {
                    eventList.clear();
                    try {
                        eventList.put(clearOrReissuePositions);
                    } catch (InterruptedException e) {
                        StringOut.printException(e);
                    }
                }
            }

            @Override
            public void run() {
                // The outer loop logs any exception from one request and goes back to taking the
                // next, so the thread keeps serving for the rest of the process. take blocks while
                // the queue is empty.
                while (true) {
                    try {
                        while (true) {
                            ClearOrReissuePositions anUpdate;
                            anUpdate = eventList.take();
                            if(anUpdate != null) {
                                if (anUpdate.isClear()) {
                                    // Every sub-collection sees the clear event before all stored
                                    // data is dropped and listeners are told of the lost
                                    // connection.
                                    for (PositionQuery positionQuery :
                                                    positionData.keySet()) {
                                        PositionDataSubCollection subCollection =
                                                positionData.get(positionQuery);
                                        subCollection.handleMessage(anUpdate.getEvent());
                                    }
                                    jettisonStoredData();
                                } else {
                                    reissueAllQueries();
                                }
                            }
                        }
                    } catch (Exception e) {
                        StringOut.printException(e);
                    }
                }
            }
        }

        @Override
        public void handleMessage(OEMessageReceivedEvent event) {
            if (event != null) {
                OEMessage message = event.getMessage();
                if (message != null) {
                    if (message.getID() == 12 ||
                            message.getID() == 7) {
                        eventThread.put(new ClearOrReissuePositions(true, event));
                    } else if (message.getID() == 65) {
                        String description =
                                message.getString(508);

                        // an AlreadyConnected description does not reissue the queries.
                        if (description == null ||
                                !description.equals("AlreadyConnected")) {
                            eventThread.put(new ClearOrReissuePositions(false, event));
                        }
                    }
                }
            }
        }
    }

    /**
     * A type 535 message drops all stored data when field 179 equals 1003, the value passed on
     * every send from this class, and its boolean field 190 is false. Every other message is
     * ignored.
     */
    private class OEMessageHandler implements
                                          OEMessageReceivedHandler<OEMessageReceivedEvent> {
        @Override
        public void handleMessage(OEMessageReceivedEvent event) {
            OEMessage message = event.getMessage();
            if (message.getID() == 535) {
                OEFieldLong fieldLong =
                        message.getLong(179);
                if (fieldLong != null && fieldLong.getDataAsInt() == 1003) {
                    OEFieldBoolean fieldBoolean =
                            message.getBoolean(190);
                    if (fieldBoolean != null && !fieldBoolean.getBoolean()) {
                        jettisonStoredData();
                    }
                }
            } else if (message.getID() == 7) {
            }
        }
    }

    /**
     * Each sub-collection first tells its listeners the connection is lost. Then queries, client
     * ids and orphans are all emptied under the same lock as submission and message handling.
     * Nothing is sent to the server, and requery listeners and historyQueryKeys are kept.
     */
    private void jettisonStoredData() {
        synchronized (positionData) {
            for (PositionDataSubCollection positionDataSubCollection : positionData
                    .values()) {
                positionDataSubCollection.notifyListenersOfLostConnection();
            }
            positionData.clear();
            queryMap.clear();
            orphanedQueries.clear();
        }
    }

    /**
     * Meeting point for one keep-alive round. QueryKeepAliveTask offers the message it sent,
     * HandleKeepAliveRunnable offers the server's reply, and each gets the other's. Field
     * initializers run before the constructor body, so it exists before the keep-alive task is
     * scheduled.
     */
    private final Exchanger<OEMessage> keepAliveExchanger =
            new Exchanger<OEMessage>();

    /**
     * Runs on its own thread per reply. If no keep-alive task arrives at the exchanger within
     * pingTimeOut, the reply is logged with the time-out and dropped.
     */
    class HandleKeepAliveRunnable implements Runnable {
        OEMessage message;

        public HandleKeepAliveRunnable(OEMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                keepAliveExchanger.exchange(message,
                        pingTimeOut, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                StringOut.printException(e);
            } catch (TimeoutException e) {
                StringOut
                        .println("printing exception for message "
                                + message.toString());
                StringOut.printException(e);
            }
        }
    }

    /**
     * Listeners are kept in a plain list that the history branches of handleMessage walk in order.
     */
    public void addPositionHistoryDataListener(PositionHistoryDataListener oeAccountView) {
		positionHistoryDataListener.add(oeAccountView);
	}

	/**
	 * Posts a server message event, then tells each history listener. This is the first stage,
	 * before the acknowledged, complete or timed-out calls made from handleMessage.
	 */
	public void setHistoryQuerySubmitted () {
		String historyQueryServerMessage = "History query submitted to server.";
        OEServerConnectionImpl.postServerMessageEvent(
                8, 10, historyQueryServerMessage);

    	for (PositionHistoryDataListener posHistoryListener : positionHistoryDataListener) {
    		posHistoryListener.setHistoryQuerySubmitted();
    	}
	}
}

/*
 * Tracks orders for callers by sending order queries over the OE server connection and turning the
 * replies into OrderTrackingEvents for each caller's listener. Each public call builds a
 * TrackingRequest, files it in requestMap under an OrderTrackingKey, registers it for
 * received-message events and sends a query tagged with a unique request ID. Replies with that ID
 * and type mark the start and end of the initial order list, and order messages are folded into
 * per-order OrderTrackingRecords. The handling work runs on one single-threaded executor, which
 * also calls the listener. Snapshot requests dispose themselves after their first completed
 * notification, while subscriptions stay until unsubscribe or shutdown.
 */
package com.rentazo.api.ordertracking;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;
import com.rentazo.api.account.AccountRecord;
import com.rentazo.api.account.SDKAccountsService;
import com.rentazo.api.orders.OrderStatusRecord;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class OrderTrackingServiceImpl extends BaseServiceImpl implements SDKOrderTrackingService
{
    /**
     * Guards requestMap and the lists inside it; every read or change of them in this class holds
     * this lock.
     */
    private final Object requestLock = new Object();

    /**
     * Several requests can share one key, for example repeated subscribe calls with the same
     * allocated key, so each key maps to a list.
     */
    private final Map<OrderTrackingKey, List<TrackingRequest>> requestMap = new HashMap<OrderTrackingKey, List<TrackingRequest>>();

    /**
     * Work queue of the event executor, kept as a field so shutdown can drop queued tasks before
     * stopping the executor.
     */
    private final LinkedBlockingQueue eventQueue = new LinkedBlockingQueue();

    /**
     * One core and one maximum thread, so start, complete and order tasks for all requests run one
     * at a time in submission order; the queue has no set capacity, so tasks are not refused for
     * lack of room.
     */
    private final ExecutorService eventExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, this.eventQueue,
            ThreadFactories.newFactory(((getClass().getSimpleName() + "PostEvent"))));

    /**
     * Set once by shutdown; the public request methods check it and return without doing any work
     * once it is true.
     */
    private AtomicBoolean shutdown = new AtomicBoolean(false);

    /**
     * Seeded from the low 16 bits of the clock, so the start lies in 0 to 65535; if those bits are
     * 1000, the first ID handed out is 1001.
     */
    private static AtomicInteger requestIDs = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFF));

    public OrderTrackingServiceImpl(SDKServiceFactory factory)
    {
        super(factory);
    }

    /**
     * Shared by all requests; incrementAndGet keeps IDs distinct across threads, and handleMessage
     * uses them to tell this request's replies from those of other requests.
     */
    private static int getUniqueRequestID()
    {
        return requestIDs.incrementAndGet();
    }

    private static void println(String text)
    {
        StringOut.println(("SDKOrderTrackingService - " + text));
    }

    /**
     * Prints only when the OE debug level is at least the given level; handleMessage logs its
     * routing at level 2.
     */
    private static void println(int level, String text)
    {
        if (OEDebug.debug >= level)
        {
            println(text);
        }
    }

    private static void printException(String text, Throwable ex)
    {
        StringOut.println(("SDKOrderTrackingService - " + text));
        StringOut.printException(ex);
    }

    @Override
    public void shutdown()
    {
        // compareAndSet lets the body run only once, even if shutdown is called repeatedly or from
        // several threads.
        if (shutdown.compareAndSet(false, true))
        {
            // Queued tasks are dropped before the executor stops, so pending start, complete or
            // order work does not run after shutdown begins; a task already running may still
            // finish.
            eventQueue.clear();
            eventExecutor.shutdown();

            // Lists are copied out under the lock and disposed after it is released, so the
            // event-registry calls inside dispose do not run while requestLock is held.
            List<List<TrackingRequest>> listOfRequestLists = new ArrayList<List<TrackingRequest>>();

            synchronized (requestLock)
            {
                if (requestMap != null)
                {
                    listOfRequestLists.addAll(requestMap.values());
                    requestMap.clear();
                }
            }

            for (List<TrackingRequest> requestList : listOfRequestLists)
            {
                for (TrackingRequest request : requestList)
                {
                    request.dispose();
                }
            }

            // The base shutdown runs last, after every filed request has been disposed.
            super.shutdown();
        }
    }

    @Override
    public void requestOrders(OrderTrackingFilter queryFilter, OrderTrackingListener listener)
    {
        // After shutdown, calls log a stack trace and return without filing a request or sending
        // anything.
        if (shutdown.get())
        {
            StringOut.stackTrace("requestOrders called after service was shutdown.");
            return;
        }
        // Snapshot queries get a fresh key that the caller never sees; they remove themselves
        // after their first notification instead of through unsubscribe.
        TrackingRequest request = new TrackingRequest(new OrderTrackingKey(), queryFilter, listener);
        // Filed before the query is sent, so the request is already in the map by the time replies
        // arrive and notificationComplete removes it.
        addRequestInternal(request);
        request.requestOrders();
    }

    @Override
    public void subscribeOrders(Object subscriptionKey, OrderTrackingFilter queryFilter,
            OrderTrackingListener listener)
    {
        if (shutdown.get())
        {
            StringOut.stackTrace("subscribeOrders called after service was shutdown.");
            return;
        }
        // A null key passes this check and the request is filed under null; any other object that
        // is not a key from allocateSubscriptionKey is rejected.
        if (subscriptionKey != null && !(subscriptionKey instanceof OrderTrackingKey))
        {
            String error = "subscribeOrders called with invalid subscriptionKey";
            println(error);
            throw new IllegalArgumentException(error);
        }
        TrackingRequest request = new TrackingRequest(((OrderTrackingKey) subscriptionKey), queryFilter, listener);
        addRequestInternal(request);
        request.subscribeOrders();
    }

    @Override
    public void requestOrderByID(String mainOrderID, int accountNumber, OrderTrackingListener listener)
    {
        if (shutdown.get())
        {
            StringOut.stackTrace("requestOrderByID called after service was shutdown.");
            return;
        }
        // No filter is passed because requestOrderID builds its own from the order ID and account
        // number.
        TrackingRequest request = new TrackingRequest(new OrderTrackingKey(), null, listener);
        addRequestInternal(request);
        request.requestOrderID(mainOrderID, accountNumber);
    }

    @Override
    public void subscribeOrderByID(Object subscriptionKey, String mainOrderID, int accountNumber,
            OrderTrackingListener listener)
    {
        if (shutdown.get())
        {
            StringOut.stackTrace("subscribeOrderByID called after service was shutdown.");
            return;
        }
        // Register under the caller's key so unsubscribe(subscriptionKey) can find this request
        OrderTrackingKey key = (subscriptionKey instanceof OrderTrackingKey) ? (OrderTrackingKey) subscriptionKey
                : new OrderTrackingKey();
        // Unlike subscribeOrders, an unusable key is not rejected but replaced by a fresh one that
        // the caller never receives.
        TrackingRequest request = new TrackingRequest(key, null, listener);
        addRequestInternal(request);
        request.subscribeOrderID(mainOrderID, accountNumber);
    }

    @Override
    public void unsubscribe(Object subscriptionKey)
    {
        List<TrackingRequest> requestList = null;
        synchronized (requestLock)
        {
            // An unknown key yields null and the call does nothing; the removed requests are
            // disposed outside the lock, as in shutdown.
            requestList = requestMap.remove(subscriptionKey);
        }
        if (requestList != null && requestList.size() > 0)
        {
            for (TrackingRequest request : requestList)
            {
                request.dispose();
            }
        }
    }

    @Override
    public Object allocateSubscriptionKey()
    {
        // Each call yields a key with a new id, so two allocated keys never compare equal.
        return new OrderTrackingKey();
    }

    /**
     * Appends rather than replaces, so a second request under the same key joins the first instead
     * of hiding it.
     */
    private void addRequestInternal(TrackingRequest request)
    {
        if (request != null)
        {
            OrderTrackingKey key = request.getRequestKey();
            synchronized (requestLock)
            {
                List<TrackingRequest> requestList = requestMap.get(key);
                if (requestList == null)
                {
                    requestList = new ArrayList<TrackingRequest>();
                    requestMap.put(key, requestList);
                }
                requestList.add(request);
            }
        }
    }

    /**
     * Drops the entire entry for the request's key, including any other requests filed under that
     * same key.
     */
    private void removeRequestInternal(TrackingRequest request)
    {
        if (request != null)
        {
            OrderTrackingKey key = request.getRequestKey();
            synchronized (requestLock)
            {
                requestMap.remove(key);
            }
        }
    }

    /**
     * State of one query or subscription: its filter, the IDs its replies must carry, the tracked
     * records, and the phase flags that decide whether an order message is buffered, recorded
     * silently or reported.
     */
    private class TrackingRequest implements OEMessageReceivedHandler<OEMessageReceivedEvent>
    {
        /**
         * Set in requestOrderData to 1 for a single-order query or -100 for a filtered query;
         * replies with message ID 55 or 47 must carry the same type to be accepted.
         */
        private int reqTypeID = 0;

        /**
         * Stored before each query is sent and compared with field 1567 of incoming replies.
         */
        private int requestID = 0;

        /**
         * Keyed by main order ID, or by parent ID when the filter tracks leg orders by parent;
         * concurrent because isTrackingOrder reads it from handleMessage as well as from executor
         * tasks.
         */
        private final ConcurrentHashMap<String, OrderTrackingRecord> trackedOrdersMap = new ConcurrentHashMap<String, OrderTrackingRecord>();

        /**
         * Order messages that arrive after the query is sent but before its start reply is
         * handled; replayed in handleQueryCompleteNow.
         */
        private final List<OEMessage> preRefreshLiveOrders = new ArrayList<OEMessage>();

        private OEMessageReceivedListener<?> messageListener = null;

        private OrderTrackingListener listener = null;

        private OrderTrackingKey subscriptionKey = null;

        /**
         * When true the request removes and disposes itself after its first notification
         * completes.
         */
        private boolean isSnapshotOnly = true;

        private OrderTrackingFilter queryFilter = null;

        private String mainOrderID = null;

        private Integer accountNumber = null;

        /**
         * True from sending the query until the start reply is handled; order messages are
         * buffered during this phase.
         */
        private AtomicBoolean inPreRefresh = new AtomicBoolean(false);

        /**
         * True from the start reply until the complete reply is handled; orders are recorded but
         * no per-order event is posted.
         */
        private AtomicBoolean inRefresh = new AtomicBoolean(false);

        protected AtomicBoolean disposed = new AtomicBoolean(false);

        TrackingRequest(OrderTrackingKey subscriptionKey, OrderTrackingFilter queryFilter, OrderTrackingListener listener)
        {
            this.subscriptionKey = subscriptionKey;
            this.queryFilter = queryFilter;
            this.listener = listener;
        }

        /**
         * Sets snapshot mode and replaces any filter with one matching just this order ID and
         * account before sending.
         */
        public void requestOrderID(String mainOrderID, int accountNumber)
        {
            if (!disposed.get())
            {
                isSnapshotOnly = true;
                this.mainOrderID = mainOrderID;
                this.accountNumber = Integer.valueOf(accountNumber);
                queryFilter = new OrderTrackingFilter();
                queryFilter.addMainOrderID(mainOrderID);
                queryFilter.addAccount(accountNumber);
                requestOrderData();
            }
        }

        /**
         * Same steps as requestOrderID, but the request stays alive after its first event.
         */
        public void subscribeOrderID(String mainOrderID, int accountNumber)
        {
            if (!disposed.get())
            {
                isSnapshotOnly = false;
                this.mainOrderID = mainOrderID;
                this.accountNumber = Integer.valueOf(accountNumber);
                queryFilter = new OrderTrackingFilter();
                queryFilter.addMainOrderID(mainOrderID);
                queryFilter.addAccount(accountNumber);
                requestOrderData();
            }
        }

        public void requestOrders()
        {
            if (!disposed.get())
            {
                isSnapshotOnly = true;
                requestOrderData();
            }
        }

        public void subscribeOrders()
        {
            if (!disposed.get())
            {
                isSnapshotOnly = false;
                requestOrderData();
            }
        }

        public void dispose()
        {
            // getAndSet makes the cleanup run once; afterwards every post and handle method
            // returns early because each checks disposed.
            if (!disposed.getAndSet(true))
            {
                if (messageListener != null)
                {
                    EventRegistry.removeListener("OEMessageReceivedEvent", this);
                    messageListener = null;
                }
                listener = null;
                queryFilter = null;
            }
        }

        /**
         * Resets the phase state, registers for received-message events before sending so no reply
         * can be missed, then builds and sends either a single-order query or a filtered query.
         */
        private void requestOrderData()
        {
            // Set before the listener is registered, so any order message seen before the start
            // reply is buffered rather than reported.
            inPreRefresh.set(true);
            preRefreshLiveOrders.clear();
            messageListener = OEMessageReceivedListener.newListener(this, this);
            EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

            OEMessage requestMessage = OEMessageFactory.createOEMessage();

            requestID = OrderTrackingServiceImpl.getUniqueRequestID();

            requestMessage.addField(new OEFieldLong(1567, requestID));

            if (mainOrderID != null)
            {
                reqTypeID = 1;
                OEFieldLong typeRefID = new OEFieldLong(15, reqTypeID);
                requestMessage.setType(typeRefID);
                AccountRecord accountInfo = getAccountInfo(accountNumber);
                // An unknown account ends the request: it is taken out of its key's list, the key
                // entry is dropped only if that leaves the list empty, and dispose unregisters the
                // message listener just added; the caller's listener gets no event.
                if (accountInfo == null)
                {
                    synchronized (requestLock)
                    {
                        List<TrackingRequest> requestList = requestMap.get(subscriptionKey);
                        if (requestList != null)
                        {
                            requestList.remove(this);
                            if (requestList.isEmpty())
                            {
                                requestMap.remove(subscriptionKey);
                            }
                        }
                    }
                    dispose();
                    return;
                }
                // The account count is one here, matching the single account field that follows.
                requestMessage.addField(new OEFieldLong(248, 1));
                requestMessage.addField(new OEFieldLong(60,
                        accountInfo.getAccountNumber()));
                requestMessage.addOEField(new OEFieldString(17, mainOrderID));
                requestMessage.replaceField(OESettingsData.getIDNum());
                requestMessage
                        .replaceField(new OEFieldLong(51, OEServerConnection
                                .getConnectionID()));
                OrderTrackingServiceImpl.println("Track Order Query\n" + requestMessage.toString(2));
                OEServerConnection.sendMessage(requestMessage);
            }
            else
            {
                reqTypeID = -100;
                OEFieldLong typeRefID = new OEFieldLong(15, reqTypeID);
                requestMessage.setType(typeRefID);
                if (queryFilter.isPendingOrdersOnly())
                {
                    requestMessage.addField(new OEFieldLong(78, 1));
                }
                // Unknown and null account numbers are dropped first, so the count in field 248
                // equals the number of account fields added; with no valid accounts the count is 0
                // and no account field is sent.
                List<AccountRecord> accounts = getValidAccounts(queryFilter.getAccounts());
                requestMessage.addField(new OEFieldLong(248, accounts.size()));
                for (AccountRecord account : accounts)
                {
                    requestMessage.addField(new OEFieldLong(60, account
                            .getAccountNumber()));
                }
                // The days-back field is sent only when the filter sets it.
                if (queryFilter.getHistoricalNumberOfDaysBack() != null)
                {
                    Integer daysBack = queryFilter.getHistoricalNumberOfDaysBack();
                    requestMessage.addField(new OEFieldLong(1399, daysBack
                            .intValue()));
                }
                requestMessage.replaceField(OESettingsData.getIDNum());
                requestMessage
                        .replaceField(new OEFieldLong(51, OEServerConnection
                                .getConnectionID()));
                println("Track Orders Query\n" + requestMessage.toString(2));
                OEServerConnection.sendMessage(requestMessage);
            }
        }

        /**
         * Routes received messages: 55 and 47 must match both the query type and the request ID;
         * 16 is turned away only when it carries a different request ID, so an order message
         * without field 1567 still goes on to the match check.
         */
        @Override
        public void handleMessage(OEMessageReceivedEvent e)
        {
            OEMessage message = e.getMessage();

            if (message.getID() == 55)
            {
                int id = message.getType().getDataAsInt();
                if (id == reqTypeID)
                {
                    OEFieldLong field = message.getLong(1567);
                    if (field != null)
                    {
                        int reqid = field.getInteger();
                        if (requestID == reqid)
                        {
                            println(2, "postQueryStartTask for: " + message.toString(1));
                            postQueryStartTask();
                        }
                    }
                }
            }
            else if (message.getID() == 47)
            {
                int id = message.getType().getDataAsInt();
                if (id == reqTypeID)
                {
                    OEFieldLong field = message.getLong(1567);
                    if (field != null)
                    {
                        int reqid = field.getInteger();
                        if (requestID == reqid)
                        {
                            println(2, "postQueryCompleteTask for: " + message.toString(1));
                            postQueryCompleteTask();
                        }
                    }
                }
            }
            else if (message.getID() == 16)
            {
                OEFieldLong field = message.getLong(1567);
                if (field != null)
                {
                    int reqid = field.getInteger();
                    if (requestID != reqid)
                    {
                        return;
                    }
                }
                // Checked here so unrelated order messages never reach the executor; the task
                // checks again when it runs.
                if (isTrackingOrder(message))
                {
                    println(2, "postOrderMessageReceivedTask for: " + message.toString(1));
                    postOrderMessageReceivedTask(message);
                }
            }
        }

        /**
         * Each post method returns quietly once disposed and otherwise hands the work to the
         * single event thread, logging any exception so the thread keeps serving other requests.
         */
        private void postQueryStartTask()
        {
            if (disposed.get())
            {
                return;
            }
            eventExecutor.execute(new Runnable()
            {
                @Override
                @SuppressWarnings("synthetic-access")
                public void run()
                {
                    try
                    {
                        handleQueryStartNow();
                    }
                    catch (Exception ex)
                    {
                        OrderTrackingServiceImpl.printException(
                                "Error! - Order Tracking query start task exception", ex);
                    }
                }
            });
        }

        private void postQueryCompleteTask()
        {
            if (disposed.get())
            {
                return;
            }
            eventExecutor.execute(new Runnable()
            {
                @Override
                @SuppressWarnings("synthetic-access")
                public void run()
                {
                    try
                    {
                        handleQueryCompleteNow();
                    }
                    catch (Exception ex)
                    {
                        OrderTrackingServiceImpl.printException(
                                "Error! - Order Tracking query complete task exception", ex);
                    }
                }
            });
        }

        /**
         * The message is handed to the task and handled later, in queue order with the other
         * tasks.
         */
        private void postOrderMessageReceivedTask(final OEMessage message)
        {
            if (disposed.get())
            {
                return;
            }
            eventExecutor.execute(new Runnable()
            {
                @Override
                @SuppressWarnings("synthetic-access")
                public void run()
                {
                    try
                    {
                        handleOrderMessageReceivedNow(message);
                    }
                    catch (Exception ex)
                    {
                        OrderTrackingServiceImpl.printException(
                                "Error! - Order Tracking handle order message task exception", ex);
                    }
                }
            });
        }

        private void handleQueryStartNow()
        {
            if (disposed.get())
            {
                return;
            }
            println("handleQueryStartNow (clear current tracked orders)");
            // inRefresh is set before inPreRefresh is cleared, so there is no moment when both are
            // false and a live order would be reported before the initial list.
            inRefresh.set(true);
            inPreRefresh.set(false);
            // The initial list starts from empty, so records from an earlier query by this request
            // are discarded.
            trackedOrdersMap.clear();
        }

        /**
         * Replays buffered messages while inRefresh is still true, so they land in the records
         * without per-order events; then marks each record complete and posts one event carrying
         * the whole list.
         */
        private void handleQueryCompleteNow()
        {
            if (disposed.get())
            {
                return;
            }
            // Copied so the buffer can be emptied before the replay walks it.
            List<OEMessage> preStartMessages = new ArrayList<OEMessage>(preRefreshLiveOrders);
            // Cleared before the replay so replayed messages are recorded instead of being
            // buffered again.
            inPreRefresh.set(false);
            preRefreshLiveOrders.clear();
            for (OEMessage order : preStartMessages)
            {
                handleOrderMessageReceivedNow(order);
            }
            println("handleQueryCompleteNow");
            List<OrderTrackingRecord> records = getOrderTrackingList();
            // Cleared only after the list is taken, so order messages that come later produce
            // per-order events.
            inRefresh.set(false);
            for (OrderTrackingRecord record : records)
            {
                record.setInitialListComplete();
            }
            OrderTrackingEvent event = new OrderTrackingEvent(1, 1, records, queryFilter, subscriptionKey);
            postNotificationTask(event);
        }

        /**
         * Finds or creates the record for the message's order and adds its state; with leg
         * tracking by parent, a message with main ID M2 and parent P1 joins the record under P1,
         * while without that option or without a parent it goes under M2.
         */
        private void handleOrderMessageReceivedNow(OEMessage message)
        {
            if (disposed.get())
            {
                return;
            }
            if (!isTrackingOrder(message))
            {
                return;
            }
            if (inPreRefresh.get())
            {
                println("saving pre-Refresh order message:  " + message.toString(1));
                preRefreshLiveOrders.add(message);
                return;
            }
            OrderTrackingRecord trackingRecord = null;
            OrderStatusRecord statusRecord = null;
            String mainOrderID = message.getString(253);
            String parentOrderID = message.getString(684);
            // Messages without a main order ID are logged but neither stored nor reported.
            if (mainOrderID != null)
            {
                if (parentOrderID != null && queryFilter.isTrackLegOrdersByParentID())
                {
                    trackingRecord = trackedOrdersMap.get(parentOrderID);
                }
                if (trackingRecord == null)
                {
                    trackingRecord = trackedOrdersMap.get(mainOrderID);
                }
                if (trackingRecord == null)
                {
                    trackingRecord = new OrderTrackingRecord(queryFilter);
                    if (parentOrderID != null && queryFilter.isTrackLegOrdersByParentID())
                    {
                        trackedOrdersMap.put(parentOrderID, trackingRecord);
                    }
                    else
                    {
                        trackedOrdersMap.put(mainOrderID, trackingRecord);
                    }
                }
                statusRecord = trackingRecord.addOrderState(message);
            }
            println("tracked order: " + message.toString(1));
            // Per-order events are posted only outside both refresh phases and only when
            // addOrderState returned a status.
            if (!inRefresh.get() && !inPreRefresh.get() && statusRecord != null)
            {
                OrderTrackingEvent event = new OrderTrackingEvent(1, 2, trackingRecord, statusRecord, queryFilter,
                        subscriptionKey);
                postNotificationTask(event);
            }
        }

        /**
         * Matches by an ID already tracked, trying it as given and in upper case, and otherwise
         * falls back to the filter; when leg tracking by parent applies and a parent ID is
         * present, only that ID is looked up, so for parent p1 both p1 and P1 are tried.
         */
        private boolean isTrackingOrder(OEMessage message)
        {
            boolean isTrackingMatch = false;
            if (message != null)
            {
                String mainOrderID = message.getString(253);
                String parentOrderID = message.getString(684);
                boolean checkMainOrderID = true;
                if (parentOrderID != null && queryFilter.isTrackLegOrdersByParentID())
                {
                    checkMainOrderID = false;
                    isTrackingMatch = trackedOrdersMap.containsKey(parentOrderID)
                            || trackedOrdersMap.containsKey(parentOrderID.toUpperCase());
                }
                if (checkMainOrderID)
                {
                    if (mainOrderID != null)
                    {
                        isTrackingMatch = trackedOrdersMap.containsKey(mainOrderID)
                                || trackedOrdersMap.containsKey(mainOrderID.toUpperCase());
                    }
                }
                if (!isTrackingMatch)
                {
                    isTrackingMatch = queryFilter.isMatch(message);
                }
            }
            return isTrackingMatch;
        }

        public OrderTrackingKey getRequestKey()
        {
            return subscriptionKey;
        }

        /**
         * The list is a copy, so later changes to the map do not alter the list handed to the
         * event.
         */
        private List<OrderTrackingRecord> getOrderTrackingList()
        {
            return new ArrayList<OrderTrackingRecord>(trackedOrdersMap.values());
        }

        /**
         * Runs the listener directly on the calling thread, which for both callers here is the
         * event executor, instead of queuing another task.
         */
        private void postNotificationTask(OrderTrackingEvent event)
        {
            if (disposed.get())
            {
                return;
            }
            try
            {
                // The listener is read at this moment, so a dispose that comes afterwards does not
                // stop this notification.
                NotifyEventTask notifyTask = new NotifyEventTask(this, event, listener);
                notifyTask.run();
            }
            catch (Exception ex)
            {
                OrderTrackingServiceImpl.printException("Error! - Order Tracking post notification task exception", ex);
            }
        }

        /**
         * For snapshot requests the first completed notification ends the request: it leaves the
         * map and is disposed, so no further events are sent.
         */
        protected void notificationComplete(OrderTrackingEvent event)
        {
            if (event != null && !disposed.get())
            {
                if (isSnapshotOnly)
                {
                    removeRequestInternal(this);
                    dispose();
                }
            }
        }

        /**
         * Keeps only requested numbers found in the accounts service; for requests 101, null and
         * 999 with only 101 known, it returns the record for 101, skips null and logs 999.
         */
        private List<AccountRecord> getValidAccounts(List<Integer> requestedAccounts)
        {
            List<AccountRecord> accounts = new ArrayList<AccountRecord>();
            if (requestedAccounts != null && requestedAccounts.size() > 0)
            {
                HashMap<Integer, AccountRecord> availAccounts = new HashMap<Integer, AccountRecord>();
                SDKServiceFactory factory = getSDKServiceFactory();
                SDKAccountsService accountsService = factory.getAccountsService();
                List<AccountRecord> allAccounts = accountsService.getAccounts();
                if (allAccounts != null && allAccounts.size() > 0)
                {
                    for (AccountRecord account : allAccounts)
                    {
                        availAccounts.put(Integer.valueOf(account.getAccountNumber()), account);
                    }
                }
                for (Integer acctNum : requestedAccounts)
                {
                    if (acctNum == null)
                    {
                        continue;
                    }
                    AccountRecord record = availAccounts.get(acctNum);
                    if (record == null)
                    {
                        OrderTrackingServiceImpl.println("Order Tracking query for unknown account: " + acctNum);
                    }
                    else
                    {
                        accounts.add(record);
                    }
                }
            }
            return accounts;
        }

        /**
         * Returns null and logs when the account is unknown; requestOrderData treats null as the
         * end of the request.
         */
        private AccountRecord getAccountInfo(int accountNumber)
        {
            SDKServiceFactory factory = getSDKServiceFactory();
            SDKAccountsService accountsService = factory.getAccountsService();
            AccountRecord record = accountsService.getAccountRecordFromNumber(accountNumber);
            if (record == null)
            {
                OrderTrackingServiceImpl.println("Order Tracking query for unknown account: " + accountNumber);
            }
            return record;
        }
    }

    /**
     * Delivers one event to one listener and then tells the source request, so a snapshot request
     * can end itself.
     */
    private class NotifyEventTask implements Runnable
    {
        private TrackingRequest request = null;

        private OrderTrackingEvent event = null;

        private OrderTrackingListener listener = null;

        NotifyEventTask(TrackingRequest sourceRequest, OrderTrackingEvent event, OrderTrackingListener listener)
        {
            this.request = sourceRequest;
            this.event = event;
            this.listener = listener;
        }

        @Override
        public void run()
        {
            // With a null event or listener nothing is delivered and notificationComplete is
            // skipped.
            if (event != null && listener != null)
            {
                doNotify(event);
                if (request != null)
                {
                    request.notificationComplete(event);
                }
            }
        }

        private void doNotify(OrderTrackingEvent event)
        {
            if (event != null && listener != null)
            {
                // Anything the listener throws is logged here, so notificationComplete still runs.
                try
                {
                    listener.handleEvent(event);
                }
                catch (Throwable err)
                {
                    OrderTrackingServiceImpl.printException(("Exception occurred when calling OrderTrackingListener "
                            + "on listener: " + listener.getClass().getSimpleName()), err);
                }
            }
        }
    }

    /**
     * Keys compare by id alone, and each new key gets a new id, so two separately built keys are
     * never equal.
     */
    private static final class OrderTrackingKey
    {
        /**
         * Static and seeded from the clock, so ids rise from the start time, and incrementAndGet
         * keeps them distinct across threads.
         */
        private static AtomicLong subscriptionIds = new AtomicLong(System.currentTimeMillis());

        private final long id = subscriptionIds.incrementAndGet();

        public OrderTrackingKey()
        {
        }

        @Override
        public int hashCode()
        {
            int prime = 31;
            int result = 1;
            // Folds the 64-bit id into an int by xoring its two halves; for id 5 the result is 31
            // + 5 = 36.
            result = prime * result + (int) (id ^ (id >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            // Exact class comparison; since the class is final, this only turns away objects of
            // other types.
            if (getClass() != obj.getClass())
            {
                return false;
            }
            OrderTrackingKey other = (OrderTrackingKey) obj;
            return this.id == other.id;
        }

        @Override
        public String toString()
        {
            return Long.toString(id);
        }
    }
}

/*
 * Keeps a single client-side analytics service that asks the order-entry server for analytics
 * field definitions and values, caches what comes back and passes each value on to the registered
 * AnalyticsListener objects. Callers subscribe by account or by order. Each subscription joins a
 * per-account or per-order ServerSubscription, which merges the field ids of all its subscribers.
 * A per-subscription timer task compares that merged set with what it last sent and sends
 * unsubscribe and subscribe messages when they differ. Replies arrive through one
 * AnalyticsEventListener registered with EventRegistry; it parses them against the cached
 * definitions, stores values in shared static maps and fans them out. A separate request/reply
 * path caches initial values keyed by account, symbol and trade type.
 */
package com.rentazo.fa.data.analytics;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.event.oe.AnalyticsMessageReceivedEvent;
import com.rentazo.util.ThreadFactories;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Exchanger;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyticsImpl implements Analytics
{
    private static final String  BR              = "<br/>";
    /**
     * Posted as a ServerMessage event by the watchdog when no definitions-complete message arrives
     * within TIMEOUT_INTERVAL seconds.
     */
    private static final String  ANALYTICS_SERVICE_FIELD_TIMEOUT = "Request for analytics field definitions timed out.";
    /**
     * The first two parts wrap the account limit in subscribeAccount, for example "Exceeded
     * maximum number of 10 account subscriptions for analytics."; the third part is appended only
     * in the case tested there.
     */
    private static final String  EXCEED_ACCOUNT_SUBSCRIPTIONS_1 = "Exceeded maximum number of ";
    private static final String  EXCEED_ACCOUNT_SUBSCRIPTIONS_2 = " account subscriptions for analytics.";
    private static final String EXCEED_ACCOUNT_SUBSCRIPTIONS_3 =  "\nYou will not be able to request J.P. Morgan Post-Trade Analytics. \nPlease select appropriate number of accounts or \nContact your Rentazo Administrator to increase number of allowed account subscriptions.";
    /**
     * The watchdog multiplies this by 1000L, so it reports a timeout once 65000 ms have passed
     * without the request being fulfilled.
     */
    private static final int     TIMEOUT_INTERVAL = 65; // in seconds

    /**
     * Holder-class idiom: the JVM initializes this class only on first use of getInstance or
     * getEventListener. That builds the singleton, then its event listener, then registers the
     * listener. The first static field must stay first because static initializers run in textual
     * order, and the listener needs a non-null instance.
     */
    private static final class LazyInitializationHolder
    {
        private static final AnalyticsImpl instance = new AnalyticsImpl();  // lazy init static singleton pattern
        private final static Logger log = LoggerFactory.getLogger(AnalyticsImpl.class);
        private final static AnalyticsEventListener eventListener = new AnalyticsEventListener(instance, log);
        static
        {
            // Runs once per class load, so exactly one listener receives every
            // "AnalyticsMessageReceivedEvent" posted after first use; nothing in this class
            // removes it.
            EventRegistry.addListener("AnalyticsMessageReceivedEvent", eventListener);
        };
    }

    /**
     * Sent as field 41010 in every subscribe message; a new value only affects subscribe messages
     * built after the change.
     */
    private static int                      updateInterval                  = 5;
    /**
     * Compared with field 508 of a done message (id 40963) to tell the end of the field definition
     * stream from the end of a subscription reply.
     */
    private static final String             FIELDS_DONE                     = "fieldsDone";
    private static final String             SUBSCRIBE_DONE                  = "subscribeDone";
    /**
     * One ServerSubscription per account number, created on the first subscribeAccount for that
     * account and removed by cleanUpCache once its field id set is empty.
     */
    private static Map<Integer, ServerSubscriptionByAccount> serverSubscriptionsByAccount = new ConcurrentHashMap<>();
    /**
     * Same as the account map but keyed by order id; entries come from subscribeOrder and leave
     * through cleanUpCache.
     */
    private static Map<String, ServerSubscriptionByOrder>    serverSubscriptionsByOrder   = new ConcurrentHashMap<>();
    /**
     * Received values grouped by account and then by order; written only by
     * processFieldDataMessage and pruned by the cleanUpCache methods.
     */
    private static Map<Integer, AnalyticsAccountData>       accountDataCache        = new ConcurrentHashMap<>();
    /**
     * Order id to account number, recorded from the first value seen for each order and never
     * overwritten; used to find an order's account data and to fill in account 0 on incoming
     * messages.
     */
    private static Map<String, Integer>                     accountByOrderId        = new ConcurrentHashMap<>();

    // pending subscription listeners for initial acctno, symbol, trade type data
    private static Map<String, List<OEField>>               accountSymbolTTypeCache  = new ConcurrentHashMap<>();
    /**
     * Listeners waiting for the initial data of a key built by getInitialDataKey; the list is
     * notified once and removed when the matching reply arrives.
     */
    private static Map<String, List<AnalyticsListener>>     accountSymbolTTypeListeners = new ConcurrentHashMap<>();
    /**
     * Keys with a request on the wire, so repeated lookups for the same key do not send duplicate
     * requests; a key leaves when its reply is handled or on reset.
     */
    private static List<String>                             accountSymbolTTypePendingRequests = new ArrayList<>();

    /**
     * Definitions keyed by field id; each id-40966 message adds or replaces one entry before the
     * done marker sets isFieldsComplete.
     */
    private static final Map<Integer, AnalyticsField>       fieldDefinitions        = new ConcurrentHashMap<>();
    /**
     * Lock for the switch to complete, the fieldListeners list and the replay of buffered data, so
     * a caller cannot queue a listener after the list has been published and dropped.
     */
    private static final Object             fieldsCompleteSync              = new Object();
    /**
     * Set true only by the "fieldsDone" handler and false by reset; getField uses it to decide
     * whether data for an unknown field id is buffered or rejected.
     */
    private static Boolean                  isFieldsComplete                = false;
    /**
     * Guarantees one outstanding definitions request; reset clears it so the next
     * getFieldDefinitions sends again.
     */
    private static boolean                  isFieldsRequestSent             = false;
    /**
     * Created lazily when a caller waits for definitions; each entry is called once when they
     * complete, then the list is set to null.
     */
    private static List<AnalyticsListener>  fieldListeners;
    /**
     * Watchdog for the latest definitions request; both reset and the done message stop it with
     * setFulfilled.
     */
    private static AnalyticsTimeoutWatchdogThread timeoutWatchdog;
    /**
     * sendCount, receiveCount and lastReceived are only reported by getStats.
     */
    private static long                     sendCount;
    private static long                     receiveCount;
    private static long                     lastReceived;
    /**
     * Set once in the constructor; while true, the subscription and definition entry points return
     * early without sending anything.
     */
    private static boolean                  isDisabled                      = false;
    private static final DebugId            debug                           = DebugId.fromClass(AnalyticsImpl.class).setTag("####ANALYTICS####").toDebugId();
    /**
     * Checked against the number of account fields in subscribeAccount; Integer.MAX_VALUE means no
     * limit until setMaxNumSubscriptionAccounts is called.
     */
    private static int                      maxNumSubscriptionAccounts      = Integer.MAX_VALUE;
    /**
     * Titles for the buckets returned by getFieldsForSortBoundary; title i describes the range
     * between boundaries[i] and boundaries[i + 1].
     */
    private static final String[]           sortBoundaryTitles              =
        { "A - C", "D - G", "H - K", "L - R", "S", "T - Z" };
    /**
     * Seven bounds for six buckets: bucket i holds names n with boundaries[i] <= n < boundaries[i
     * + 1] by case-sensitive String.compareTo, for example "Fill Rate" lands in bucket 1 because
     * "F" sorts at or after "D" and before "H".
     */
    private static final String[]           boundaries                      =
        { "A", "D", "H", "L", "S", "T", "ZZ" };
    /**
     * Four shared threads run the exchanger wait tasks of every ServerSubscription, both the
     * request side and the completion side.
     */
    private static final ScheduledExecutorService executorService           = Executors.newScheduledThreadPool(4, ThreadFactories.newPoolFactory("Analytics"));
    /**
     * Fields asked for in each initial-data reply; the reply handler builds its list in this
     * order, keeping null where a field is missing, so list positions line up with this array.
     */
    private static Integer[]                acctSymbolSideInitialFieldIds   = new Integer[]
                                                                            { 41012, 41013, 41014, 41015, 41016, 41017, 41018 };
    /**
     * Localized display names; isAccountSymbolTTypeInitialField(String) compares against these
     * exactly.
     */
    private static String[]                 acctSymbolSideInitialFieldNames =
        new String[]
            { OrderEntryStrings.resourceHandler.getString("account.view.label.origInitVWAPNum"),
                OrderEntryStrings.resourceHandler.getString("account.view.label.origInitVWAPDen"),
                OrderEntryStrings.resourceHandler.getString("account.view.label.origInitBid"),
                OrderEntryStrings.resourceHandler.getString("account.view.label.origInitAsk"),
                OrderEntryStrings.resourceHandler.getString("account.view.label.origInitLast"),
                OrderEntryStrings.resourceHandler.getString("account.view.label.origInitMid"),
                OrderEntryStrings.resourceHandler.getString("account.view.label.origInitVol"),
                OrderEntryStrings.resourceHandler.getString("account.view.label.origInitVWAPNum")
            };

    /**
     * One Timer thread runs the aggregation task of every ServerSubscription, so a slow tick
     * delays every other subscription's tick.
     */
    private static Timer                    subscriptionTimer = new Timer();

    private AnalyticsImpl()
    {
        // Any set value other than "false", compared case-insensitively, disables analytics:
        // -DAnalyticsDisabled=true or =yes disables, =FALSE leaves it enabled, and an unset
        // property leaves it enabled.
        String analyticsDisabled = System.getProperty("AnalyticsDisabled");
        if (analyticsDisabled != null && !analyticsDisabled.equalsIgnoreCase(Boolean.FALSE.toString()))
        {
            isDisabled = true;
        }
    }

   static Analytics getInstance()
    {
        // First call triggers LazyInitializationHolder, which also registers the event listener.
        return LazyInitializationHolder.instance;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#subscribeAccount(com.rentazo.fa.data.oe.OEMessageAccount,
     * com.rentazo.fa.data.analytics.AnalyticsListener, java.util.Set)
     */
    @Override
    public synchronized AnalyticsSubscription[] subscribeAccount(OEMessageAccount account, AnalyticsListener listener,
            Set<Integer> fieldIds)
    {
        // Returns null, not an empty array, for every rejected input, so callers must check. Field
        // 60 may occur several times in the account message; each occurrence is one account number
        // and yields one subscription.
        if (isDisabled || account == null || listener == null || fieldIds == null || fieldIds.size() == 0)
        {
            return null;
        }
        List<OEField> accountNumberFields = account.findFieldsVector(60);
        if (accountNumberFields == null)
        {
            return null;
        }
        int numberOfAccounts = accountNumberFields.size();
        // Over the limit, nothing is subscribed and the user is told through a ServerMessage
        // event. For example, with a limit of 0, any message with one account field is refused.
        if(numberOfAccounts > getMaxNumSubscriptionAccounts())
        {
            ServerMessageEvent event = new ServerMessageEvent(AnalyticsImpl.class, 8,
                0, 20, EXCEED_ACCOUNT_SUBSCRIPTIONS_1
                    + getMaxNumSubscriptionAccounts() + EXCEED_ACCOUNT_SUBSCRIPTIONS_2);
            final Integer initTime = 5;
            final Integer compTime = 6;
            // The longer text and the dialog-for-all flag are used only when both field ids 5 and
            // 6 are requested and the master user has feature 110 enabled.
            if(fieldIds.contains(initTime)  && fieldIds.contains(compTime)  && UserData.getMasterUser().isFeatureEnabled(110))
            {
                String eventMsg = event.getMessage() + EXCEED_ACCOUNT_SUBSCRIPTIONS_3;
                event.setMessage(eventMsg);
                event.setShowDialogOnlyForAll(true);
            }
            EventRegistry.postEvent("ServerMessage", event);
            return null;
        }

        // Sized to every account field, but count advances only when an OEFieldLong converts
        // without error, so skipped entries leave null slots at the end. For example, three fields
        // with one non-long field gives a third slot of null. unsubscribe(AnalyticsSubscription[])
        // passes such nulls to unsubscribe(AnalyticsSubscription), which ignores them.
        AnalyticsSubscription[] subscribers = new AnalyticsSubscription[numberOfAccounts];

        int count = 0;
        for (OEField accountField : accountNumberFields)
        {
            if (accountField instanceof OEFieldLong)
            {
                try
                {
                    Integer key = ((OEFieldLong) accountField).getInteger();
                    subscribers[count] = new AnalyticsSubscriptionByAccount(key, listener, fieldIds);
                    // Get-then-put runs under this method's lock. Creating a
                    // ServerSubscriptionByAccount also schedules its polling task on the shared
                    // timer.
                    ServerSubscriptionByAccount acctSub = serverSubscriptionsByAccount.get(key);
                    if (acctSub == null)
                    {
                        acctSub = new ServerSubscriptionByAccount(key);
                        serverSubscriptionsByAccount.put(key, acctSub);
                    }
                    // addSubscriber merges this subscriber's field ids into the account's set and
                    // then replays any cached values to the listener on this thread before
                    // returning.
                    acctSub.addSubscriber(subscribers[count]);
                    count++;
                }
                catch (Exception e)
                {
                    debug.exception("Error getting account number from: " + account, e);
                }
            }
        }
        return subscribers;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#unsubscribe(java.util.List)
     */
    @Override
    public synchronized void unsubscribe(List<AnalyticsSubscription> subscribers)
    {
        // Each element goes to the single-subscription overload, which skips null entries and
        // unknown subscription types.
        if (isDisabled || subscribers == null)
        {
            return;
        }
        for (AnalyticsSubscription sub : subscribers)
        {
            unsubscribe(sub);
        }
    }

    @Override
    public synchronized void unsubscribe(AnalyticsSubscription[] subscribers)
    {
        if (isDisabled || subscribers == null)
        {
            return;
        }
        for (AnalyticsSubscription sub : subscribers)
        {
            unsubscribe(sub);
        }
    }

    @Override
    public AnalyticsSubscription subscribeOrder(String orderId, AnalyticsListener listener, Set<Integer> fieldIds)
    {
        // Same contract as subscribeAccount: returns null on any missing argument or empty field
        // set. Every caller for the same order shares one ServerSubscriptionByOrder.
        if (isDisabled || orderId == null || listener == null || fieldIds == null || fieldIds.isEmpty())
        {
            return null;
        }

        AnalyticsSubscription subscriber = new AnalyticsSubscriptionByOrder(orderId, listener, fieldIds);
        ServerSubscriptionByOrder orderSub = serverSubscriptionsByOrder.get(orderId);
        if (orderSub == null)
        {
            orderSub = new ServerSubscriptionByOrder(orderId);
            serverSubscriptionsByOrder.put(orderId, orderSub);
        }
        // As with accounts, the union of field ids is recomputed and cached values for this order
        // are replayed to the new listener right away.
        orderSub.addSubscriber(subscriber);

        return subscriber;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#unsubscribe(com.rentazo.fa.data.analytics.AnalyticsSubscription)
     */
    @Override
    public void unsubscribe(AnalyticsSubscription subscriber)
    {
        if (isDisabled || subscriber == null)
        {
            return;
        }

        // Dispatches on the runtime subscription type to the map that owns it. removeSubscriber
        // ends in cleanUpCache, which may drop the server subscription and cached values once no
        // field ids remain.
        if (subscriber instanceof AnalyticsSubscriptionByAccount)
        {
            AnalyticsSubscriptionByAccount asub = (AnalyticsSubscriptionByAccount) subscriber;
            ServerSubscriptionByAccount acctSub = serverSubscriptionsByAccount.get(asub.getAccountNumber());
            if (acctSub != null)
            {
                acctSub.removeSubscriber(asub);
            }
        }
        else if (subscriber instanceof AnalyticsSubscriptionByOrder)
        {
            AnalyticsSubscriptionByOrder osub = (AnalyticsSubscriptionByOrder) subscriber;
            ServerSubscriptionByOrder orderSub = serverSubscriptionsByOrder.get(osub.getOrderId());
            if (orderSub != null)
            {
                orderSub.removeSubscriber(osub);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#unsubscribeAll(com.rentazo.fa.data.analytics.AnalyticsListener)
     */
    @Override
    public synchronized void unsubscribeAll(AnalyticsListener listener)
    {
        if (isDisabled || listener == null)
        {
            return;
        }

        // removeListener drops every subscription whose listener equals this one; removing while
        // looping works because the subscriber list is a CopyOnWriteArrayList iterated over a
        // snapshot.
        for (ServerSubscriptionByAccount acctSub : serverSubscriptionsByAccount.values())
        {
            acctSub.removeListener(listener);
        }
        for (ServerSubscriptionByOrder orderSub : serverSubscriptionsByOrder.values())
        {
            orderSub.removeListener(listener);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getFieldDefinitions(com.rentazo.fa.data.analytics.AnalyticsListener)
     */
    @Override
    public Map<Integer, AnalyticsField> getFieldDefinitions(AnalyticsListener listener)
    {
        if (isDisabled)
        {
            return null;
        }

        // Once complete, the live definitions map is returned and the listener is called at once
        // on the caller's thread. Otherwise the listener is queued, one request is sent if none is
        // outstanding, and null is returned; queued listeners are called later from the event
        // listener. A null listener only triggers the request.
        synchronized (fieldsCompleteSync)
        {
            if (isFieldsComplete)
            {
                if (listener != null)
                {
                    listener.analyticsFieldDefinitionsReceived(fieldDefinitions);
                }
                return fieldDefinitions;
            }

            if (fieldListeners == null)
            {
                fieldListeners = new ArrayList<>();
            }
            if (listener != null)
            {
                fieldListeners.add(listener);
            }
            if (!isFieldsRequestSent)
            {
                isFieldsRequestSent = true;
                sendFieldRequest();
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#reset()
     */
    @Override
    public void reset()
    {
        // Clears definitions and all caches but keeps every subscriber. The definitions are not
        // requested here; the next getFieldDefinitions call sends a new request because
        // isFieldsRequestSent is false again.
        isFieldsComplete = false;
        isFieldsRequestSent = false;
        fieldDefinitions.clear();

        // check if timeout thread is running
        if (timeoutWatchdog != null)
            timeoutWatchdog.setFulfilled();

        accountDataCache.clear();
        accountSymbolTTypeCache.clear();
        accountSymbolTTypeListeners.clear();
        accountSymbolTTypePendingRequests.clear();

        // scheduleSubscribe only sets a flag, so each existing subscription resends its field ids
        // on its next timer tick, up to one second later.
        for (ServerSubscriptionByAccount sub : serverSubscriptionsByAccount.values())
        {
            sub.scheduleSubscribe();
        }
        for (ServerSubscriptionByOrder sub : serverSubscriptionsByOrder.values())
        {
            sub.scheduleSubscribe();
        }
    }

    @Override
    public OEField getAccountSymbolTTypeInitialField(int fieldId, OrderMessage message)
    {
        // Fields 60, 19, 29 and 26 must all be present or IllegalArgumentException is thrown;
        // their values go to the overload that takes plain parameters.
        OEField acctNoField = message.findField(60);
        OEField symbolField = message.findField(19);
        OEField exchangeField = message.findField(29);
        OEField ttypeField = message.findField(26);
        if (acctNoField == null || symbolField == null || exchangeField == null || ttypeField == null)
        {
            throw new IllegalArgumentException("OEMEssage or CBEntry requires account, symbol, exchnage id and trade type");
        }
        return getAccountSymbolTTypeInitialField(fieldId, acctNoField.getDataAsInt(), symbolField.getDataAsString(),
                exchangeField.getDataAsInt(), ttypeField.getDataAsInt());
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getAccountSymbolTTypeInitialField(int, int, java.lang.String, int,
     * int)
     */
    @Override
    public OEField getAccountSymbolTTypeInitialField(int fieldId, int accountNumber, String symbol, int exchange,
            int tradeType)
    {
        OEField value = null;
        // A cache miss sends a request without a listener and returns null, so the caller must ask
        // again after the reply has filled the cache.
        String key = getInitialDataKey(accountNumber, symbol, exchange, tradeType);
        List<OEField> fieldList = accountSymbolTTypeCache.get(key);
        if (fieldList == null)
        {
            requestAccountSymbolTTypeInitialFields(accountNumber, symbol, exchange, tradeType, null);
            return null;
        }
        else
        {
            if (fieldList != null)
            {
                for (OEField f : fieldList)
                {
                    // A list entry matches either fieldId itself or fieldId minus 41472; for
                    // example, asking for 82484 finds the 41012 entry because 82484 - 41472 =
                    // 41012. The last match wins.
                    if (f != null && (f.getID() == fieldId || f.getID() == fieldId - 41472))
                    {
                        value = f;
                    }
                    else if (f != null && f.getID() == 41019)
                    {
                        // The reply handler appends field 41019 after the seven initial fields, so
                        // the loop reaches it last; when its value is 1, any match already found
                        // is discarded and null is returned.
                        if (f.getDataAsInt() == 1)
                        {
                            return null;
                        }
                    }
                }
                if (value == null)
                    debug.error("Field id: " + fieldId + " not found in initial account, symbol, trade type values");
            }
            return value;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getAccountSymbolTTypeInitialField(int, int, java.lang.String, int,
     * int, com.rentazo.fa.data.analytics.AnalyticsListener)
     */
    @Override
    public void getAccountSymbolTTypeInitialField(int fieldId, int accountNumber, String symbol, int exchange,
            int tradeType, AnalyticsListener listener)
    {
        String key = getInitialDataKey(accountNumber, symbol, exchange, tradeType);
        List<OEField> fieldList = accountSymbolTTypeCache.get(key);
        // Asynchronous variant: a miss sends a request with this listener, which later receives
        // the whole list; a hit delivers only the matching field. Unlike the synchronous overload,
        // it does not check field 41019.
        if (fieldList == null)
        {
            requestAccountSymbolTTypeInitialFields(accountNumber, symbol, exchange, tradeType, listener);
        }
        else
        {
            // look the field up by its id, the list is not indexed by field id
            OEField field = null;
            for (OEField f : fieldList)
            {
                if (f != null && (f.getID() == fieldId || f.getID() == fieldId - 41472))
                {
                    field = f;
                }
            }
            if (field == null)
            {
                debug.error("Field id: " + fieldId + " not found in initial account, symbol trade type values");
            }
            else
            {
                // Captures the listener and field so the callback can run later on the Swing event
                // dispatch thread.
                class FieldThread implements Runnable
                {
                    AnalyticsListener listener;
                    OEField           field;

                    FieldThread(AnalyticsListener listener, OEField field)
                    {
                        this.listener = listener;
                        this.field = field;
                    }

                    @Override
                    public void run()
                    {
                        listener.analyticsDataReceived(field);
                    }
                }

                // Delivered through SwingUtilities.invokeLater, so the listener runs on the event
                // dispatch thread after this method has returned; the reply path instead calls
                // listeners on the thread that delivers the event.
                SwingUtilities.invokeLater(new FieldThread(listener, field));
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#requestAccountSymbolTTypeInitialFields(int, java.lang.String, int,
     * int, com.rentazo.fa.data.analytics.AnalyticsListener)
     */
    @Override
    public void requestAccountSymbolTTypeInitialFields(int accountNumber, String symbol, int exchange, int tradeType,
            AnalyticsListener listener)
    {
        debug.info("Requesting initial data for account: " + accountNumber + ", symbol: " + symbol + ", tradeType: "
                + tradeType);
        String key = getInitialDataKey(accountNumber, symbol, exchange, tradeType);
        // When the key is already pending, nothing is sent and the listener is not recorded.
        // Listeners are only attached by the call that sends the request.
        if (!accountSymbolTTypePendingRequests.contains(key))
        {
            accountSymbolTTypePendingRequests.add(key);
            // Type 40974 request carrying fields 60, 41004, 41005 and 41006; the reply comes back
            // with message id 40974 and is handled in AnalyticsEventListener.doEvent.
            OEMessage message = OEMessageFactory.createOEMessage(533);
            message.setType(40974);

            message.addField(new OEFieldLong(60, accountNumber));
            message.addField(new OEFieldString(41004, symbol));
            message.addField(new OEFieldLong(41005, exchange));
            message.addField(new OEFieldLong(41006, tradeType));
            debug.info("Sending analytics subscription request:\r\n" + message.toString(OEDebug.debug));

            if (listener != null)
            {
                List<AnalyticsListener> list = accountSymbolTTypeListeners.get(key);
                if (list == null)
                {
                    list = new ArrayList<>();
                    accountSymbolTTypeListeners.put(key, list);
                }
                list.add(listener);
            }
            OEServerConnection.sendMessage(message, 1013);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getAccountSymbolTTypeInitialFieldIds()
     */
    @Override
    public Integer[] getAccountSymbolTTypeInitialFieldIds()
    {
        // Copies stop callers from changing the shared arrays;
        // getAccountSymbolTTypeInitialFieldDisplayNames does the same for names.
        return Arrays.copyOf(acctSymbolSideInitialFieldIds, acctSymbolSideInitialFieldIds.length);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getAccountSymbolTTypeInitialFieldDisplayNames()
     */
    @Override
    public String[] getAccountSymbolTTypeInitialFieldDisplayNames()
    {
        return Arrays.copyOf(acctSymbolSideInitialFieldNames, acctSymbolSideInitialFieldNames.length);
    }

    private static String getInitialDataKey(int accountNumber, String symbol, int exchange, int tradeType)
    {
        // The exchange is accepted but not part of the key, so lookups that differ only by
        // exchange share one cache entry; for example (1234, "ABC", 7, 2) gives "acct:1234,
        // symbol: ABC, tradeType: 2".
        return "acct:" + accountNumber + ", symbol: " + symbol + ", tradeType: " + tradeType;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#isAccountSymbolTTypeInitialField(java.lang.String)
     */
    @Override
    public boolean isAccountSymbolTTypeInitialField(String fieldName)
    {
        // Exact, case-sensitive match against the localized names.
        for (String s : acctSymbolSideInitialFieldNames)
        {
            if (s.equals(fieldName))
            {
                return true;
            }
        }

        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#isAccountSymbolTTypeInitialField(int)
     */
    @Override
    public boolean isAccountSymbolTTypeInitialField(int fieldId)
    {
        for (int fid : acctSymbolSideInitialFieldIds)
        {
            if (fid == fieldId)
            {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getAccountSymbolTTypeCacheString()
     */
    @Override
    public String getAccountSymbolTTypeCacheString()
    {
        // Debug dump: one line per key, then one indented line per cached field with its id, name
        // and display string.
        StringBuilder sbuf = new StringBuilder("Initial fields by Account, Symbol, Trade Type: \r\n");
        for (Map.Entry<String, List<OEField>> entry : accountSymbolTTypeCache.entrySet())
        {
            sbuf.append(entry.getKey() + "\r\n");
            List<OEField> list = entry.getValue();
            for (OEField f : list)
            {
                sbuf.append("    " + f.getID() + " - " + OEField.getFieldNameText(f.getID()) + "= "
                        + f.getDisplayString() + " \r\n");
            }
        }
        return sbuf.toString();
    }

    /**
     * The comparator is the TreeSet's only equality test, so two definitions with the same display
     * name keep just the first added; the set is filled once, on the first
     * getFieldsForSortBoundary call after completion.
     */
    private static final TreeSet<AnalyticsField> sortedFields        = new TreeSet<>(
            new Comparator<AnalyticsField>()
            {
                @Override
                public int compare(AnalyticsField f1, AnalyticsField f2)
                {
                    return f1.getDisplayName().compareTo(f2.getDisplayName());
                }
            });

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getSortBoundaries()
     */
    @Override
    public String[] getSortBoundaries()
    {
        // Returns the shared array itself, not a copy.
        return sortBoundaryTitles;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getFieldsForSortBoundary(int)
     */
    @Override
    public synchronized List<AnalyticsField> getFieldsForSortBoundary(int i)
    {
        // Null until definitions are complete. i must be 0 to 5, because boundaries[i + 1] is read
        // and boundaries has seven entries.
        if (!isFieldsComplete)
            return null;
        if (sortedFields.isEmpty())
        {
            sortedFields.addAll(fieldDefinitions.values());
        }
        ArrayList<AnalyticsField> list = new ArrayList<>();
        for (AnalyticsField f : sortedFields)
        {
            // lo >= 0 and hi < 0 place the name in the half-open range [boundaries[i],
            // boundaries[i + 1]).
            int lo = f.getDisplayName().compareTo(boundaries[i]);
            int hi = f.getDisplayName().compareTo(boundaries[i + 1]);
            if (lo >= 0 && hi < 0)
            {
                list.add(f);
            }
        }
        return list;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getFieldDefinitionForName(java.lang.String)
     */
    @Override
    public AnalyticsField getFieldDefinitionForName(String fieldName)
    {
        if (!isFieldsComplete)
            return null;
        // Case-insensitive linear search; if two display names differ only by case, the first one
        // in map iteration order is returned.
        for (AnalyticsField f : fieldDefinitions.values())
        {
            if (f.getDisplayName().equalsIgnoreCase(fieldName))
            {
                return f;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getFieldValue(java.lang.String, int)
     */
    @Override
    public AnalyticsField getFieldValue(String orderId, int fieldId)
    {
        // Two lookups: order id to account, then account to its cached data. Null if either is
        // unknown.
        Integer accountNumber = accountByOrderId.get(orderId);
        if (accountNumber == null)
        {
            return null;
        }
        AnalyticsAccountData accountData = accountDataCache.get(accountNumber);
        if (accountData == null)
        {
            return null;
        }
        return accountData.getFieldValue(orderId, fieldId);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getAccountData(int)
     */
    @Override
    public AnalyticsAccountData getAccountData(int accountNumber)
    {
        return accountDataCache.get(accountNumber);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getMaxNumSubscriptionAccounts()
     */
    @Override
    public int getMaxNumSubscriptionAccounts()
    {
        return maxNumSubscriptionAccounts;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#setMaxNumSubscriptionAccounts(int)
     */
    @Override
    public void setMaxNumSubscriptionAccounts(int maxNumSubscriptionAccounts)
    {
        // Negative values are ignored and the previous limit stays; 0 is accepted and refuses
        // every non-empty account list.
        if (maxNumSubscriptionAccounts >= 0)
        {
            AnalyticsImpl.maxNumSubscriptionAccounts = maxNumSubscriptionAccounts;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getUpdateInterval()
     */
    @Override
    public int getUpdateInterval()
    {
        return updateInterval;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#setUpdateInterval(int)
     */
    @Override
    public void setUpdateInterval(int interval)
    {
        // Not validated; it applies only to subscribe messages sent after the change.
        updateInterval = interval;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rentazo.fa.data.analytics.Analytics#getStats()
     */
    @Override
    public String getStats()
    {
        // HTML snapshot built from the live maps at call time. Before any message has arrived,
        // lastReceived is 0, so the epoch instant is formatted as the time.
        StringBuffer htmlBuf = new StringBuffer("<html><body>");
        htmlBuf
                .append("Field Definitions: " + (fieldDefinitions == null ? " " : fieldDefinitions.size()) + BR + BR);
        htmlBuf.append("<br/>");
        htmlBuf.append("Active Account Subscriptions:<br/>");
        for (ServerSubscriptionByAccount acctSub : serverSubscriptionsByAccount.values())
        {
            htmlBuf.append(acctSub.toString() + "<br/>");
            htmlBuf.append("<br/>");
            for (AnalyticsSubscription sub : acctSub.subscribers)
            {
                htmlBuf.append(sub.hashCode() + " " + sub.toString() + "<br/>");
            }
        }
        htmlBuf.append("<br/>");
        htmlBuf.append("Active Order Subscriptions:<br/>");
        for (ServerSubscriptionByOrder orderSub : serverSubscriptionsByOrder.values())
        {
            htmlBuf.append(orderSub.toString() + "<br/>");
            htmlBuf.append("<br/>");
            for (AnalyticsSubscription sub : orderSub.subscribers)
            {
                htmlBuf.append(sub.hashCode() + " " + sub.toString() + "<br/>");
            }
        }
        htmlBuf.append("<br/>");
        htmlBuf.append("Messages Sent: " + sendCount + "<br/>");
        htmlBuf.append("Messages Received: " + receiveCount + "<br/>");
        htmlBuf.append("Last Messages Received: " + DateFormat.getTimeInstance().format(new Date(lastReceived)) + "<br/>");
        htmlBuf.append("<br/>");

        htmlBuf.append("</body></html>");
        return htmlBuf.toString();
    }

    // request the analytics field definitions from the server
    private void sendFieldRequest()
    {
        // make sure the listener is created
        getEventListener();

        // start timer
        timeoutWatchdog = new AnalyticsTimeoutWatchdogThread();

        // create message
        OEMessage message = OEMessageFactory.createOEMessage(533);
        // Type 40960 asks for all definitions. The reply is a series of id-40966 messages, one per
        // field, ended by an id-40963 message whose field 508 reads "fieldsDone". The watchdog is
        // already counting before the send.
        message.setType(40960);
        debug.info("Sending analytics field definitions request:\r\n" + message.toString(OEDebug.debug));
        OEServerConnection.sendMessage(message, 1013);
        sendCount++;
    }


    private AnalyticsEventListener getEventListener()
    {
        // Callers ignore the return value; reading the holder's field forces its initialization,
        // which registers the listener with EventRegistry.
        return LazyInitializationHolder.eventListener;

    }

    /**
     * Single receiver of analytics replies. It routes each message by id to definition parsing,
     * the done handling, data processing, service-availability resubscription or the initial-data
     * cache.
     */
    static class AnalyticsEventListener extends EREventListener
    {
        /**
         * Data messages that arrived before their field definitions; created on demand in
         * processFieldDataMessage, replayed and set to null when "fieldsDone" arrives.
         */
        private ArrayList<OEMessage> messageList   = null;

        public AnalyticsEventListener(Object target, Logger log)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject event)
        {
            if (!(event instanceof AnalyticsMessageReceivedEvent))
            {
                return;
            }

            AnalyticsMessageReceivedEvent recEvent = (AnalyticsMessageReceivedEvent) event;

            // Counted for every analytics message, including ids that are then ignored.
            receiveCount++;
            lastReceived = System.currentTimeMillis();

            OEMessage msg = recEvent.getMessage();
            if (msg.getID() == 40966)
            {
                if (fieldDefinitions == null)
                {
                }

                try
                {
                    // Message type 1 marks an UPDATE; any other type is treated as RESPONSE.
                    // getField, getDoneField and getErrorField use the same rule.
                    int msgType = msg.getType().getDataAsInt();
                    AnalyticsField.EVENT_TYPE eventType = AnalyticsField.EVENT_TYPE.RESPONSE;
                    if (msgType == 1)
                    {
                        eventType = AnalyticsField.EVENT_TYPE.UPDATE;
                    }

                    // Reads fields 41001 (id), 40994 (display name) and 40995 (trans type); if one
                    // is missing, findField's null leads to a RuntimeException, which is logged
                    // and skips only this definition.
                    int id = msg.findField(41001).getDataAsInt();
                    String displayName = msg.findField(40994).getDataAsString();
                    int transType = msg.findField(40995).getDataAsInt();

                    AnalyticsField fieldDef = AnalyticsField.createFieldDef(id, displayName, transType, eventType);
                    fieldDefinitions.put(fieldDef.getId(), fieldDef);
                }
                catch (RuntimeException e)
                {
                    debug.exception("Unable to parse analytics field message, most likely due to missing fields", e);
                }
            }
            else if (msg.getID() == 40963)
            {
                debug.info("Done message received: " + msg.toString(OEDebug.debug));
                // Field 508 tells which stream has ended: "fieldsDone" completes the definitions
                // once, and "subscribeDone" is passed on as a done field to the subscriptions.
                OEField f = msg.findField(508);
                if (!isFieldsComplete && f.getDataAsString().equals(FIELDS_DONE))
                {
                    debug.info("Field definitions complete, publishing list.");
                    synchronized (fieldsCompleteSync)
                    {
                        if (messageList != null)
                        {
                            debug.info("Number of pending subscription data messages: " + messageList.size());
                            // Replays from newest to oldest and applies a message only when no
                            // value is cached yet for that order and field. So for each pair, the
                            // newest buffered value is stored and older ones are skipped.
                            for (int i = messageList.size() - 1; i >= 0; i--)
                            {
                                try
                                {
                                    // only add if the field data doesnt already exist (i.e. only start data needed)
                                    AnalyticsField field = getField(messageList.get(i));
                                    AnalyticsAccountData accountData = accountDataCache.get(field.getAccountNumber());
                                    if (accountData == null
                                            || accountData.getFieldValue(field.getOrderId(), field.getId()) == null)
                                    {
                                        processFieldDataMessage(messageList.get(i));
                                    }
                                }
                                catch (Exception e)
                                {
                                    debug.exception("Error handing buffered field data on receipt of field definitions",
                                            e);
                                }
                            }
                            // Messages whose replay threw are only logged; the buffer is dropped
                            // either way.
                            messageList.clear();
                            messageList = null;
                        }
                        // Set before the listeners are called, so a listener that calls
                        // getFieldDefinitions under this reentrant lock gets the map back rather
                        // than being queued again.
                        isFieldsComplete = true;

                        // stop timer
                        if (timeoutWatchdog != null)
                            timeoutWatchdog.setFulfilled();

                        if (fieldListeners != null)
                        {
                            for (AnalyticsListener listener : fieldListeners)
                            {
                                try
                                {
                                    listener.analyticsFieldDefinitionsReceived(fieldDefinitions);
                                }
                                catch (RuntimeException e)
                                {
                                    debug.exception("Exception publishing field definitions to listener", e);
                                }
                            }
                        }
                        // Every queued listener is called exactly once; later callers get the map
                        // directly from getFieldDefinitions.
                        fieldListeners = null;
                        FieldIDList.resetCustomFields();
                    }
                }
                else if (f.getDataAsString().equals(SUBSCRIBE_DONE))
                {
                    // Not a field value: processFieldDataMessage turns it into a done field, and
                    // notifyListeners uses that to mark the subscription complete.
                    processFieldDataMessage(msg);
                }
            }
            else if (msg.getID() == 40961
                    || msg.getID() == 40970
                    || msg.getID() == 40972
                    || msg.getID() == 40962
                    || msg.getID() == 40971
                    || msg.getID() == 40973
                    || msg.getID() == 40960
                    || msg.getID() == 40964)
            {
                // do nothing
            }
            else if (msg.getID() == 40965)
            {
                // Id 40965 carries one field value for one account and order.
                processFieldDataMessage(msg);
            }
            else if (msg.getID() == 535)
            {
                OEFieldBoolean isAvail = msg.getBoolean(190);
                // When field 190 is true, definitions are asked for again. That call sends only if
                // no request has been sent since the last reset and returns at once when they are
                // already complete. Subscriptions with a non-empty field set are then forced to
                // resend.
                if (isAvail.getBoolean())
                {
                    debug.info("Analytics service available, re-subscribing..." + msg.toString(OEDebug.debug));

                    // re-request field definisions
                    AnalyticsFactory.getInstance().getFieldDefinitions(null);

                    // re-subscribe to existing fields
                    for(ServerSubscriptionByAccount sub : serverSubscriptionsByAccount.values())
                    {
                        if(sub.getFids().size() > 0)
                        {
                            sub.scheduleSubscribe();
                        }
                    }
                    for(ServerSubscriptionByOrder sub : serverSubscriptionsByOrder.values())
                    {
                        if(sub.getFids().size() > 0)
                        {
                            sub.scheduleSubscribe();
                        }
                    }
                }
            }
            else if (msg.getID() == 40974)
            {
                debug.info("initial data received " + msg.toString(OEDebug.debug));
                // Each of fields 60, 41004, 41005 and 41006 must be present. If one is missing,
                // the reply is logged and dropped without touching the cache, listeners or the
                // pending key.
                OEField f = msg.findField(60);
                if (f == null)
                {
                    debug.error("expecting account number in initial data reply\r\n" + msg.toString(OEDebug.debug));
                    return;
                }
                int acctNo = f.getDataAsInt();
                f = msg.findField(41004);
                if (f == null)
                {
                    debug.error("expecting symbol name in initial data reply\r\n" + msg.toString(OEDebug.debug));
                    return;
                }
                String sym = f.getDataAsString();
                f = msg.findField(41005);
                if (f == null)
                {
                    debug.error("expecting exchange in initial data reply\r\n" + msg.toString(OEDebug.debug));
                    return;
                }
                int exchange = f.getDataAsInt();
                f = msg.findField(41006);
                if (f == null)
                {
                    debug.error("expecting trade type in initial data reply\r\n" + msg.toString(OEDebug.debug));
                    return;
                }
                int ttype = f.getDataAsInt();
                List<OEField> fieldList = new ArrayList<>();
                // One entry per id in acctSymbolSideInitialFieldIds, null where missing, so the
                // list keeps its positions; field 41019 is appended after them when present.
                for (int fid : acctSymbolSideInitialFieldIds)
                {
                    f = msg.findField(fid);
                    if (f == null)
                    {
                        debug.error("expecting field: " + fid
                                + " in reply, analytics service may be out-of-synch with client");
                    }
                    fieldList.add(f);
                }
                String key = getInitialDataKey(acctNo, sym, exchange, ttype);

                f = msg.findField(41019);
                if (f != null)
                {
                    fieldList.add(f);
                }
                // The cache is filled before listeners run, so a listener that calls the
                // synchronous lookup already finds the data.
                accountSymbolTTypeCache.put(key, fieldList);
                // initial data request
                List<AnalyticsListener> listeners = accountSymbolTTypeListeners.get(key);
                if (listeners != null)
                {
                    for (AnalyticsListener listener : listeners)
                    {
                        try
                        {
                            // Each waiting listener gets the whole list on the thread that
                            // delivers the event; an exception from one listener is logged and the
                            // rest still run.
                            listener.analyticsDataReceived(fieldList);
                        }
                        catch (Exception e)
                        {
                            debug.exception("exception publishing initial price analytics data, listener: "
                                    + listener.getClass().getSimpleName(), e);
                        }
                    }
                    accountSymbolTTypeListeners.remove(key);
                }
                // Clearing the pending key lets a later miss for the same key send a new request.
                accountSymbolTTypePendingRequests.remove(key);
            }
            else
            {
                debug.warn("unknown/unsupported analytics message received: " + msg.toString(OEDebug.debug));
            }
        }

        private void processFieldDataMessage(OEMessage msg)
        {
            AnalyticsField field = null;
            try
            {
                // Done messages become a done field through getDoneField; every other message goes
                // through getField.
                if (msg.getID() == 40963)
                {
                    field = getDoneField(msg);
                }
                else
                {
                    field = getField(msg);
                }
            }
            catch (Exception ex)
            {
                debug.exception(ex);
                // IllegalStateException is what getField throws for data that arrives before its
                // definition, so only those messages are kept for replay; every other parse
                // failure is logged and dropped.
                if (ex instanceof IllegalStateException)
                {
                    if (messageList == null)
                    {
                        messageList = new ArrayList<>();
                    }
                    messageList.add(msg);
                }
                return;
            }

            AnalyticsAccountData accountData = accountDataCache.get(field.getAccountNumber());
            if (accountData == null)
            {
                accountData = new AnalyticsAccountData(field.getAccountNumber());
                accountDataCache.put(field.getAccountNumber(), accountData);
            }
            // The first account seen for an order is kept, so account data stays under one key for
            // that order.
            if (!accountByOrderId.containsKey(field.getOrderId()))
            {
                accountByOrderId.put(field.getOrderId(), field.getAccountNumber());
            }
            // Storing the value and notifying both the account and order subscriptions happen
            // under the account data's lock, so messages for the same account are stored and
            // published one at a time.
            synchronized (accountData)
            {
                accountData.setFieldValue(field);
                ServerSubscriptionByAccount acctSub = serverSubscriptionsByAccount.get(field.getAccountNumber());
                if (acctSub != null)
                {
                    acctSub.notifyListeners(field);
                }
                ServerSubscriptionByOrder orderSub = serverSubscriptionsByOrder.get(field.getOrderId());
                if (orderSub != null)
                {
                    orderSub.notifyListeners(field);
                }
            }
        }

        private AnalyticsField getField(OEMessage msg) throws NoSuchFieldException, IllegalStateException,
                IllegalArgumentException
        {
            int msgType = msg.getType().getDataAsInt();
            AnalyticsField.EVENT_TYPE eventType = AnalyticsField.EVENT_TYPE.RESPONSE;
            if (msgType == 1)
            {
                eventType = AnalyticsField.EVENT_TYPE.UPDATE;
            }

            // Field 60 is required here; a message without it throws when the null field is read.
            OEField f = msg.findField(60);
            int accountNumber = f.getDataAsInt();

            String orderId = "";
            // The order id comes from long field 36903 as its decimal text when present, otherwise
            // from string field 253.
            f = msg.findField(36903);
            if (f != null)
            {
                orderId = String.valueOf(((OEFieldLong) f).getLongInteger());
            }
            else
            {
                f = msg.findField(253);
                orderId = f.getDataAsString();
            }

            f = msg.findField(41001);
            // Before completion, an unknown id throws IllegalStateException, which makes the
            // caller buffer the message. After completion, an unknown id throws
            // NoSuchFieldException and the message is dropped.
            if (!isFieldsComplete && !fieldDefinitions.containsKey(f.getDataAsInt()))
            {
                throw new IllegalStateException(
                        "Analytics data received but no field definition, probable timing error regarding request for field definitions.");
            }
            AnalyticsField fieldDef = fieldDefinitions.get(f.getDataAsInt());
            if (fieldDef == null)
            {
                throw new NoSuchFieldException(" Analytics data received for field not in current field definitions: id="
                        + f.getID() + ", value=" + f.getDataAsString());
            }

            Object value = null;
            // The definition's trans type names the message field that holds the value and its
            // Java type: string, double, int or boolean.
            switch (fieldDef.getTransType())
            {
            case 40996:
                f = msg.findField(40996);
                value = f.getDataAsString();
                break;
            case 40997:
                f = msg.findField(40997);
                value = f.getDataAsDouble();
                break;
            case 40998:
                f = msg.findField(40998);
                value = f.getDataAsInt();
                break;
            case 40999:
                f = msg.findField(40999);
                value = ((OEFieldBoolean) f).getBoolean();
                break;
            // These three trans types all read their value from field 41000 as a long.
            case 41000:
                //$FALL-THROUGH$
            case 41002:
                //$FALL-THROUGH$
            case 41003:
                f = msg.findField(41000);
                value = ((OEFieldLong) f).getLongInteger();
                break;
            default:
                throw new IllegalArgumentException("Unsupported data type: " + fieldDef.getTransType()
                        + " for field: " + fieldDef.getDisplayName() + ", field ignored");
            }

            // resolve the account from the order when the message has none
            if (accountNumber == 0 && orderId != null)
            {
                // For example, a message with account 0 for order "123", first seen under account
                // 4711, is stored under 4711; orders not seen before keep account 0.
                Integer accountInt = accountByOrderId.get(orderId);
                if (accountInt != null)
                    accountNumber = accountInt;
            }
            return AnalyticsField.createFromFieldDef(fieldDef, value, accountNumber, orderId,
                    eventType);
        }

        private AnalyticsField getDoneField(OEMessage msg) throws NoSuchFieldException, IllegalStateException,
                IllegalArgumentException
        {
            // Builds the done field: the message id (40963) as field id, the 508 text as display
            // name, trans type 40996, and the field 41011 string as value. Returns null when 41011
            // is absent. Account and order default to 0 and "" when their fields are missing.
            AnalyticsField anaField = null;
            int msgType = msg.getType().getDataAsInt();
            AnalyticsField.EVENT_TYPE eventType = AnalyticsField.EVENT_TYPE.RESPONSE;
            if (msgType == 1)
            {
                eventType = AnalyticsField.EVENT_TYPE.UPDATE;
            }

            int accountNumber = 0;
            OEField f = msg.findField(60);
            if (f != null)
            {
                accountNumber = f.getDataAsInt();
            }

            String orderId = "";
            f = msg.findField(253);
            if (f != null)
            {
                orderId = f.getDataAsString();
            }

            String discriptionText = "";
            f = msg.findField(508);
            if (f != null)
            {
                discriptionText = f.getDataAsString();
            }
            f = msg.findField(41011);
            if (f != null)
                anaField = new AnalyticsField(msg.getID(), discriptionText,
                    40996,
                    f.getDataAsString(), accountNumber, orderId, eventType);

            return anaField;
        }
    }

    /**
     * Starts itself from its constructor and wakes once a second. It exits quietly if setFulfilled
     * is called first; otherwise, after TIMEOUT_INTERVAL seconds, it posts a ServerMessage event.
     */
    class AnalyticsTimeoutWatchdogThread extends Thread
    {
        private volatile boolean       isStopped = false;
        private final DebugId      debug     = DebugId.fromClass(this).setTag("####ANALYTICS####").toDebugId();

        public AnalyticsTimeoutWatchdogThread()
        {
            super(AnalyticsTimeoutWatchdogThread.class.getSimpleName());
            start();
        }

        @Override
        public void run()
        {
            debug.info("field definition timeout thread started");
            long startTime = System.currentTimeMillis();
            while (!isStopped)
            {
                // Leaves the loop once elapsed time reaches 65000 ms, with isStopped still false.
                if (!(System.currentTimeMillis() - startTime < TIMEOUT_INTERVAL * 1000L))
                {
                    debug.error("Analytics field request did not return");
                    break;
                }

                try
                {
                    // The exception from Thread.sleep, including the InterruptedException raised
                    // by setFulfilled, is swallowed; the loop then re-checks isStopped and ends.
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
            }

            // A stop that arrives after the timeout was already detected cannot cancel the
            // message, because the flag is read here only once.
            if (!isStopped)
            {
                ServerMessageEvent event = new ServerMessageEvent(this, 8,
                        0, 20,
                        ANALYTICS_SERVICE_FIELD_TIMEOUT);
                EventRegistry.postEvent("ServerMessage", event);
            }
            debug.info("field definition timeout thread finished");
        }

        public void setFulfilled()
        {
            isStopped = true;
            debug.info("field definition request canceled or fulfilled, stopping timeout watchdog thread");
            // Interrupting the sleep lets the thread exit without waiting out the rest of its
            // one-second sleep.
            interrupt();
        }
    }

    /**
     * Shared server-side state for one account or one order: its subscribers, the union of their
     * field ids, and a timer task that turns changes in that union into messages. After each
     * subscribe, an exchanger pairs the request with the first RESPONSE field so the reply can be
     * checked against the request.
     */
    abstract class ServerSubscription
    {
        /**
         * Poll period of the aggregation task; the first run also comes after one second.
         */
        private static final long SUBSCRIPTIONPOLLTIME = 1000L;

        /**
         * Also the lock that modifySubscription and the timer task take, so a union change and its
         * send do not interleave.
         */
        private Set<Integer>                                subscribedFieldIds  = Collections.synchronizedSet(new HashSet<Integer>());
        protected List<AnalyticsSubscription>               subscribers         = new CopyOnWriteArrayList<>();
        /**
         * Replaced on every subscribe and set to null by the completion task; while it is null, no
         * more fields are paired.
         */
        private Exchanger<OEMessage>                        subscribeExchanger;
        /**
         * compareAndSet on this flag lets only the first RESPONSE field after a subscribe start
         * the completion check.
         */
        private final AtomicBoolean                         subscribeExchangerPaired = new AtomicBoolean(false);
        private ScheduledFuture<?> subscribeExhangerTask;
        /**
         * Set false by each subscribe and true when a done field arrives; subscriptionHasData
         * records whether real data came first.
         */
        private boolean                                     subscriptionCompete = false;
        private boolean                                     subscriptionHasData = false;
        private SubscriptionAggregationTask subscriptionTask;

        public ServerSubscription()
        {
            this.subscriptionTask = new SubscriptionAggregationTask();
            // Each instance gets its own task on the shared timer; the task cancels itself once
            // the subscription is empty and gone from both maps.
            subscriptionTimer.schedule(subscriptionTask, SUBSCRIPTIONPOLLTIME, SUBSCRIPTIONPOLLTIME);
        }

        abstract void buildSubscribeMsg(OEMessage message);

        abstract void buildUnsubscribeMsg(OEMessage message);

        abstract void sendCacheContents(AnalyticsSubscription subscriber);

        abstract void cleanUpCache();

        public void addSubscriber(AnalyticsSubscription subscriber)
        {
            // The order matters: the union is recomputed first, then the cache is replayed to the
            // new subscriber synchronously on the caller's thread.
            subscribers.add(subscriber);
            modifySubscription();
            sendCacheContents(subscriber);
        }

        public void removeListener(AnalyticsListener listener)
        {
            // Compares with equals and removes every matching subscription, not just the first.
            for (AnalyticsSubscription s : subscribers)
            {
                if (s.getListener().equals(listener))
                {
                    removeSubscriber(s);
                }
            }
        }

        public void removeSubscriber(AnalyticsSubscription subscriber)
        {
            subscribers.remove(subscriber);
            // With the last subscriber gone, the field set is cleared. The timer task then sees
            // the change, unsubscribes the old ids, and skips the subscribe because the set is
            // empty.
            if (!subscribers.isEmpty())
            {
                modifySubscription();
            }
            else
            {
                subscribedFieldIds.clear();
            }
            cleanUpCache();
        }

        private void modifySubscription()
        {
            // For example, subscribers asking for {1, 2} and {2, 3} give {1, 2, 3}; removing the
            // second leaves {1, 2}, which differs, so a resubscribe is forced.
            Set<Integer> newFids = new HashSet<>();
            for (AnalyticsSubscription s : subscribers)
            {
                newFids.addAll(s.getFieldIds());
            }

            synchronized (subscribedFieldIds)
            {
                // An unchanged union leaves the set and the force flag alone, so adding a
                // subscriber whose ids are already covered sends nothing.
                if (!newFids.equals(subscribedFieldIds))
                {
                    subscribedFieldIds.clear();
                    subscribedFieldIds.addAll(newFids);
                    scheduleSubscribe();
                }
            }
        }

        public Set<Integer> getFids()
        {
            return subscribedFieldIds;
        }

        /**
         * Strips the brackets from AbstractCollection.toString, so a set printing as "[1, 2, 3]"
         * becomes "1, 2, 3"; an empty set gives an empty result. The order follows the set's
         * iteration order.
         */
        String getFidString(Set<Integer> inFids)
        {
            String fids = "";
            synchronized (inFids)
            {
                if (!inFids.isEmpty())
                {
                    fids = inFids.toString();
                    if (fids.length() > 2)
                    {
                        fids = fids.substring(1, fids.length() - 1);
                    }
                    else
                    {
                        fids = "";
                    }
                }
            }
            return fids;
        }

        void setSubscriptionComplete(boolean complete)
        {
            subscriptionCompete = complete;
        }

        boolean isSubscriptionComplete()
        {
            return subscriptionCompete;
        }

        void setSubscriptionHasData(boolean hasData)
        {
            subscriptionHasData = hasData;
        }

        boolean subscriptionHasData()
        {
            return subscriptionHasData;
        }

        public void notifyListeners(AnalyticsField field)
        {
            // Every field is first offered to the exchanger pairing. Only a RESPONSE before
            // completion can set the has-data flag, and a done field never counts as data.
            doSubscriberExchangerComplete(field);
            if (!isSubscriptionComplete() && !subscriptionHasData()
                    && field.getEventType() == AnalyticsField.EVENT_TYPE.RESPONSE)
            {
                setSubscriptionHasData(field.getId() != 40963);
            }

            // A done field (id 40963) with no real data before it is replaced by a copy with
            // STATUS.EMPTY. For example, subscribing to an account with no analytics yields one
            // EMPTY done field.
            if (field.getId() == 40963)
            {
                setSubscriptionComplete(true);
                if (!subscriptionHasData())
                {
                    AnalyticsField anaDoneField = AnalyticsField.createFromFieldDef(field,
                        AnalyticsField.STATUS.EMPTY);
                    field = anaDoneField;
                }
            }

            _notifyListeners(field);
        }

        private void _notifyListeners(AnalyticsField field)
        {
            for (AnalyticsSubscription s : subscribers)
            {
                // A subscriber is skipped only when all three hold: it did not ask for the field,
                // the field is not a done field, and its status is NORMAL. Done, EMPTY, TIMEOUT
                // and MISSMATCH fields therefore reach every subscriber.
                if (!s.getFieldIds().contains(field.getId()) && field.getId() != 40963
                        && field.getStatus() == AnalyticsField.STATUS.NORMAL)
                {
                    continue;
                }
                try
                {
                    s.getListener().analyticsDataReceived(field);
                }
                catch (RuntimeException e)
                {
                    debug.exception("Exception publishing field update to listener", e);
                }
            }
        }

        void scheduleSubscribe()
        {
            // The send happens on the next timer tick, up to SUBSCRIPTIONPOLLTIME later.
            subscriptionTask.forceSubscribe();
        }

        void subscribe(Set<Integer> inFids)
        {
            // An empty set sends nothing; the timer task relies on this after the last subscriber
            // leaves.
            if (inFids.isEmpty())
            {
                debug.info("No field ids for subscription");
                return;
            }
            debug.info("Subscribing to fields: " + inFids.toString());

            // make sure the listener is created
            getEventListener();

            // create message
            OEMessage message = OEMessageFactory.createOEMessage(533);
            buildSubscribeMsg(message);
            message.addField(new OEFieldLong(41010, updateInterval));
            message.setString(41011, getFidString(inFids));
            debug.info("Sending analytics subscription request:\r\n" + message.toString(OEDebug.debug));

            // The wait task is set up before the send, so the request is ready to hand over by the
            // time the first reply field arrives.
            doSubscriberExchanger(message);

            OEServerConnection.sendMessage(message, 1013);
            sendCount++;
        }

        void unsubscribe(Set<Integer> inFids)
        {
            String fids = getFidString(inFids);
            // Nothing is sent for an empty set; on the first timer run after construction the
            // last-sent set is empty, so only a subscribe goes out.
            if (fids == null || fids.length() == 0)
            {
                return;
            }
            debug.info("Dropping subscription, fields: " + fids);

            // make sure the listener is created
            getEventListener();

            // create message
            OEMessage message = OEMessageFactory.createOEMessage(533);
            buildUnsubscribeMsg(message);
            message.setString(41011, fids);
            debug.info("Sending analytics unsubscription request:\r\n" + message.toString(OEDebug.debug));
            OEServerConnection.sendMessage(message, 1013);
            sendCount++;
        }

        private void doSubscriberExchanger(final OEMessage message)
        {
            // Cancelling with interruption makes a previous wait task that is still waiting report
            // a TIMEOUT field with its interruption text.
            if (subscribeExhangerTask != null)
                subscribeExhangerTask.cancel(true);
            subscribeExchanger = new Exchanger<>();
            subscribeExchangerPaired.set(false);
            setSubscriptionComplete(false);

            debug.info("starting wait thread:subscribe request");
            Runnable subscribeExchangerListener = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Offers the request message and waits up to one minute for the completion
                        // task to take it; if none does in time, listeners get a TIMEOUT error
                        // field built from the request.
                        subscribeExchanger.exchange(message, 1, TimeUnit.MINUTES);
                    }
                    catch (InterruptedException e)
                    {
                        debug.info("Interrupted exception for subscribe request");
                        AnalyticsField anaField = getErrorField(message, "Interrupted exception for subscribe request",
                            AnalyticsField.STATUS.TIMEOUT);
                        _notifyListeners(anaField);
                    }
                    catch (TimeoutException e)
                    {
                        debug.info("Time out exception for subscribe request");
                        AnalyticsField anaField = getErrorField(message, "Time out exception for subscribe request",
                            AnalyticsField.STATUS.TIMEOUT);
                        _notifyListeners(anaField);
                    }
                    debug.info("ending wait thread:subscribe request");
                }
            };

            // A delay of 0 runs the wait task as soon as a pool thread is free.
            subscribeExhangerTask = executorService.schedule(subscribeExchangerListener, 0, TimeUnit.SECONDS);
        }

        // exchanging with the reply message => order/account + FID-String
        private void doSubscriberExchangerComplete(AnalyticsField field)
        {
            // Only a RESPONSE field, and only the first one after the latest subscribe, starts the
            // completion task; UPDATE fields never do.
            if (subscribeExchanger != null && field.getEventType() == AnalyticsField.EVENT_TYPE.RESPONSE
                    && subscribeExchangerPaired.compareAndSet(false, true))
            {
                CompletedSubscriberExchangerRannable subscriberExchanger = new CompletedSubscriberExchangerRannable(
                    field, this);
                executorService.schedule(subscriberExchanger, 0, TimeUnit.SECONDS);
            }
        }

        private AnalyticsField getErrorField(OEMessage msg, String discriptionText, AnalyticsField.STATUS status)
        {
            // Like getDoneField, but it adds the given status, fills in account 0 from
            // accountByOrderId, and uses the request's 41011 field id string as the value.
            AnalyticsField anaField = null;
            int msgType = msg.getType().getDataAsInt();
            AnalyticsField.EVENT_TYPE eventType = AnalyticsField.EVENT_TYPE.RESPONSE;
            if (msgType == 1)
            {
                eventType = AnalyticsField.EVENT_TYPE.UPDATE;
            }

            int accountNumber = 0;
            OEField f = msg.findField(60);
            if (f != null)
            {
                accountNumber = f.getDataAsInt();
            }

            String orderId = "";
            f = msg.findField(253);
            if (f != null)
            {
                orderId = f.getDataAsString();
            }

            // resolve the account from the order when the message has none
            if (accountNumber == 0 && orderId != null)
            {
                Integer accountInt = accountByOrderId.get(orderId);
                if (accountInt != null)
                    accountNumber = accountInt;
            }

            f = msg.findField(41011);
            if (f != null)
                anaField = new AnalyticsField(msg.getID(), discriptionText,
                    40996,
                    f.getDataAsString(), accountNumber, orderId, status, eventType);

            return anaField;
        }

        /**
         * Periodic background task that re-sends the server subscription when the subscribed field ids change or a
         * resubscribe has been forced.
         */
        private class SubscriptionAggregationTask extends TimerTask
        {
            private AtomicBoolean forceSubscribe = new AtomicBoolean(false);
            /**
             * The set that was last sent to the server. The task diffs against it and unsubscribes
             * it whole before subscribing the new set.
             */
            private Set<Integer> lastSubscribedFields = new HashSet<>();

            @Override
            public void run()
            {
                // All subscriptions share one java.util.Timer, and an exception escaping a
                // TimerTask ends that timer's thread for every task on it.
                try
                {
                    synchronized (subscribedFieldIds)
                    {
                        // For example, last {1, 2} and now {2, 3}: "1, 2" is unsubscribed and then
                        // "2, 3" subscribed, whole sets rather than the difference. A forced run
                        // resends even an unchanged set.
                        if (!lastSubscribedFields.equals(subscribedFieldIds) || forceSubscribe.get())
                        {
                            unsubscribe(lastSubscribedFields);
                            lastSubscribedFields.clear();
                            lastSubscribedFields.addAll(subscribedFieldIds);
                            subscribe(subscribedFieldIds);
                            forceSubscribe.set(false);
                        }
                        // A subscription with no field ids that is no longer in either map stops
                        // polling once its last unsubscribe has been sent.
                        if (subscribedFieldIds.isEmpty()
                                && !serverSubscriptionsByAccount.containsValue(ServerSubscription.this)
                                && !serverSubscriptionsByOrder.containsValue(ServerSubscription.this))
                        {
                            cancel();
                        }
                    }
                }
                catch(Throwable t)
                {
                    // catch everything to keep the task from dying
                    debug.exception(t);
                }
            }

            public void forceSubscribe()
            {
                // Read and cleared by the next run of this task.
                forceSubscribe.set(true);
            }
        }
    }

    /**
     * Completion side of the exchanger. It takes the request handed over by the wait task and
     * compares it with the first RESPONSE field; if they disagree, every subscriber gets a
     * MISSMATCH copy of the field, and if the request is not received within one minute, a TIMEOUT
     * copy.
     */
    private static class CompletedSubscriberExchangerRannable implements Runnable
    {
        AnalyticsField field;
        ServerSubscription subscriber;

        public CompletedSubscriberExchangerRannable(AnalyticsField field, ServerSubscription subscriber)
        {
            this.field = field;
            this.subscriber = subscriber;
        }

        @Override
        public void run()
        {
            try
            {
                // The message received here is the subscribe request from the wait task, which in
                // turn gets null.
                OEMessage replyMessage = subscriber.subscribeExchanger.exchange(null, 1, TimeUnit.MINUTES);
                OEField oeField = replyMessage.findField(41011);
                Object valueObj = field.getValue();
                String fIds = "";
                String fieldFIds = valueObj.toString();
                if (oeField != null)
                {
                    fIds = oeField.getDataAsString();
                }
                // Exact string comparison: a request field list "1, 2, 3" matches a field value
                // "1, 2, 3", but not "1,2,3" or another order.
                boolean fIdsMatch = fIds.equals(fieldFIds);
                boolean subscriptionTypeMatch = false;
                // Type 40972 requests are matched by order id (field 253), type 40970 by account
                // (field 60); any other type leaves the match false and so reports MISSMATCH.
                if (replyMessage.getID() == 40972)
                {
                    String fieldOrderId = field.getOrderId();
                    String orderId = replyMessage.getString(253);
                    subscriptionTypeMatch = fieldOrderId.equals(orderId);
                }
                else if (replyMessage.getID() == 40970)
                {
                    OEField accountNumber = replyMessage.findField(60);
                    if (accountNumber != null)
                    {
                        subscriptionTypeMatch = (accountNumber.getDataAsInt()) == (long) field.getAccountNumber();
                    }
                }
                if (!subscriptionTypeMatch || !fIdsMatch)
                {
                    AnalyticsField anaDoneField = AnalyticsField.createFromFieldDef(field,
                        AnalyticsField.STATUS.MISSMATCH);
                    subscriber._notifyListeners(anaDoneField);
                }
            }
            // timeout while waiting for other thread to response
            catch (InterruptedException e)
            {
                debug.info("Interrupted Exception OE_ACCOUNT_INFO_COMPLETE");
                AnalyticsField anaDoneField = AnalyticsField.createFromFieldDef(field, AnalyticsField.STATUS.TIMEOUT);
                subscriber._notifyListeners(anaDoneField);
            }
            catch (TimeoutException e)
            {
                debug.info("Timeout Exception OE_ACCOUNT_INFO_COMPLETE");
                AnalyticsField anaDoneField = AnalyticsField.createFromFieldDef(field, AnalyticsField.STATUS.TIMEOUT);
                subscriber._notifyListeners(anaDoneField);
            }
            finally
            {
                // Clearing the exchanger ends pairing until the next subscribe creates a new one.
                subscriber.subscribeExchanger = null;
            }
        }
    }

    /**
     * Account variant: subscribe and unsubscribe messages carry field 60 with types 40970 and
     * 40971.
     */
    class ServerSubscriptionByAccount extends ServerSubscription
    {
        int accountNumber;

        public ServerSubscriptionByAccount(int accountNumber)
        {
            super();
            this.accountNumber = accountNumber;
            debug.info("Account subscription created for: " + accountNumber);
        }

        @Override
        void buildSubscribeMsg(OEMessage message)
        {
            message.setType(40970);
            message.addField(new OEFieldLong(60, accountNumber));
        }

        @Override
        void buildUnsubscribeMsg(OEMessage message)
        {
            message.setType(40971);
            message.addField(new OEFieldLong(60, accountNumber));
        }

        @Override
        void sendCacheContents(AnalyticsSubscription subscriber)
        {
            // Replays, for every order cached under this account, each field the new subscriber
            // asked for that already has a value; listener exceptions are logged and the loop
            // continues.
            AnalyticsAccountData acctData = accountDataCache.get(accountNumber);
            if (acctData != null)
            {
                for (String orderId : acctData.getOrderIds())
                {
                    for (Integer fid : subscriber.getFieldIds())
                    {
                        AnalyticsField field = getFieldValue(orderId, fid);
                        if (field != null)
                        {
                            try
                            {
                                subscriber.getListener().analyticsDataReceived(field);
                            }
                            catch (Exception e)
                            {
                                debug.exception("Exception publishing field update to listener", e);
                            }
                        }
                    }
                }
            }
        }

        @Override
        void cleanUpCache()
        {
            // serialize cache cleanup
            synchronized (accountDataCache)
            {
                // Under the cache lock: drop this account subscription if its set is empty,
                // collect the field ids still needed by it and by the order subscriptions of its
                // cached orders, dropping empty ones, then prune each order's values to those ids
                // and remove the account data once no orders remain.
                AnalyticsAccountData accountData = accountDataCache.get(accountNumber);
                if (accountData != null)
                {
                    Set<Integer> requiredFids = new HashSet<>();
                    if (getFids().isEmpty())
                    {
                        serverSubscriptionsByAccount.remove(accountNumber);
                    }
                    else
                    {
                        requiredFids.addAll(getFids());
                    }

                    String[] ids = accountData.getOrderIds();
                    for (int i = 0; i < ids.length; i++)
                    {
                        ServerSubscriptionByOrder orderSub = serverSubscriptionsByOrder.get(ids[i]);
                        if (orderSub != null)
                        {
                            if (orderSub.getFids().isEmpty())
                            {
                                serverSubscriptionsByOrder.remove(ids[i]);
                            }
                            else
                            {
                                requiredFids.addAll(orderSub.getFids());
                            }
                        }
                        // requiredFids builds up over the loop, so ids needed by an earlier
                        // order's subscription are kept for later orders too.
                        accountData.removeExcessFields(ids[i], requiredFids);
                    }
                    // if no more remaining orders, remove
                    if (accountData.getOrderCount() == 0)
                    {
                        accountData.clear();
                        accountDataCache.remove(accountNumber);
                    }
                }
            }
        }

        @Override
        public String toString()
        {
            return "Account: " + accountNumber + " fields: " + getFidString(getFids());
        }
    }

    /**
     * Order variant: subscribe and unsubscribe messages carry field 253 with types 40972 and
     * 40973.
     */
    class ServerSubscriptionByOrder extends ServerSubscription
    {
        String orderId;

        public ServerSubscriptionByOrder(String orderId)
        {
            super();
            this.orderId = orderId;
            debug.info("Order subscription created for: " + orderId);
        }

        @Override
        void buildSubscribeMsg(OEMessage message)
        {
            message.setType(40972);
            message.setString(253, orderId);
        }

        @Override
        void buildUnsubscribeMsg(OEMessage message)
        {
            message.setType(40973);
            message.setString(253, orderId);
        }

        @Override
        void sendCacheContents(AnalyticsSubscription subscriber)
        {
            {
                // Replays only this order's cached values for the fields the new subscriber asked
                // for.
                for (Integer fid : subscriber.getFieldIds())
                {
                    AnalyticsField field = getFieldValue(orderId, fid);
                    if (field != null)
                    {
                        try
                        {
                            subscriber.getListener().analyticsDataReceived(field);
                        }
                        catch (Exception e)
                        {
                            debug.exception("Exception publishing field update to listener", e);
                        }
                    }
                }
            }
        }

        @Override
        void cleanUpCache()
        {
            // serialize cache cleanup
            synchronized (accountDataCache)
            {
                // If the order's account was never seen, nothing happens here, including removing
                // this subscription from its map.
                Integer accountNumber = accountByOrderId.get(orderId);
                if (accountNumber != null)
                {
                    Set<Integer> requiredFids = new HashSet<>();
                    ServerSubscriptionByAccount acctSub = serverSubscriptionsByAccount.get(accountNumber);
                    if (acctSub != null)
                    {
                        if (acctSub.getFids().isEmpty())
                        {
                            serverSubscriptionsByAccount.remove(accountNumber);
                        }
                        else
                        {
                            requiredFids.addAll(acctSub.getFids());
                        }
                    }

                    if (getFids().isEmpty())
                    {
                        serverSubscriptionsByOrder.remove(orderId);
                    }
                    else
                    {
                        requiredFids.addAll(getFids());
                    }

                    AnalyticsAccountData accountData = accountDataCache.get(accountNumber);
                    if (accountData != null)
                    {
                        // Keeps only values whose ids are still wanted by this order's
                        // subscription or the account's subscription; the account data is removed
                        // once its last order is gone.
                        accountData.removeExcessFields(orderId, requiredFids);
                        if (accountData.getOrderCount() == 0)
                        {
                            accountData.clear();
                            accountDataCache.remove(accountNumber);
                        }
                    }
                }
            }
        }

        @Override
        public String toString()
        {
            return "Order: " + orderId + " fields: " + getFidString(getFids());
        }
    }
}

/*
 * Keeps a user-spread view in step with the server's pending user-spread messages, and sends
 * spread-create requests and symbol lookups. Pending events reach UDSPendingCollection, which
 * subscribes when built and again after each logon, moves events onto the Swing event thread and
 * keeps a map keyed by client reference ID. It reports clears, adds, updates and removals to the
 * UDSEventListener. SymbolRequestManager merges symbol requests that share a datafeed ID, ignoring
 * case, into one task, and on completion hands the result to each waiting listener. dispose tears
 * down both helpers and the logon subscription.
 */
package com.rentazo.fa.view.oe.userspread.services;

import com.rentazo.fa.data.oe.AlwaysTrueOEMessageVerifier;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OELogonDoneNotifier;
import com.rentazo.fa.data.oe.OELogonDoneSubscriber;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.data.UserSpread;
import com.rentazo.fa.view.oe.userspread.data.UserSpreadPlusOEMessage;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Building an instance subscribes to logon notifications at once, so each instance needs a
 * matching dispose to unsubscribe.
 */
public class UserSpreadService implements OELogonDoneNotifier
{
    /**
     * The view that receives spread callbacks; dispose sets it to null, and the symbol callback
     * and list events check for null before using it.
     */
    private UDSEventListener eventListener = null;
    /**
     * Created during field initialisation, so the pending subscription starts before the
     * constructor body runs.
     */
    private UDSPendingCollection pendingCollection = new UDSPendingCollection();
    private SymbolRequestManager mdQueryManager = new SymbolRequestManager();
    private OELogonDoneSubscriber loginListener = null;

    public UserSpreadService(UDSEventListener view)
    {
        eventListener = view;
        loginListener = new OELogonDoneSubscriber(this);
        loginListener.subscribe();
    }

    @Override
    public void notifyLogonDone(OEMessage message)
    {
        // Rebuilds the pending subscription after every logon; subscribe disposes the old
        // subscriber first and does nothing once the collection is disposed.
        pendingCollection.resubscribe();
    }

    @Override
    public void notifyLogonFailed(OEMessage message)
    {

    }

    @Override
    public void notifyDisconnect(OEMessage message)
    {

    }

    /**
     * The collection is disposed before eventListener is cleared, so its disposed flag is already
     * set when the listener reference goes null.
     */
    public void dispose()
    {
        if (pendingCollection != null)
        {
            pendingCollection.dispose();
        }
        if (mdQueryManager != null)
        {
            mdQueryManager.dispose();
        }

        if (loginListener != null)
        {
            loginListener.unsubscribe();
            loginListener = null;
        }
        eventListener = null;
    }

    /**
     * The same server-time guess is written into both date-time fields, and replaceField
     * overwrites earlier values, so the message inside spreadPlus keeps the stamps from the most
     * recent send.
     */
    public void sendCreateSpreadRequest(UserSpreadPlusOEMessage spreadPlus)
    {
        long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();
        OEMessage createSpreadMessage = spreadPlus.getMessage();
        createSpreadMessage.replaceField(new OEFieldDateTime(435, sentTime));
        createSpreadMessage.replaceField(new OEFieldDateTime(789, sentTime));
        UserSpreadUtils.println("Sending create spread request: \n" + createSpreadMessage.toString(5));
        OEServerConnection.sendMessage(createSpreadMessage, new AlwaysTrueOEMessageVerifier());
    }

    /**
     * Registering the spread under its client reference ID lets a later pending add or change for
     * that ID update this object instead of creating a new one; a second add with the same ID
     * replaces the first.
     */
    public void addToPending(UserSpreadPlusOEMessage spreadPlus)
    {
        pendingCollection.addPending(spreadPlus);
    }

    /**
     * Spreads whose datafeed IDs match, ignoring case, share one server request. The callback is
     * not passed through SwingUtilities here, and no callback happens if the manager is shut down
     * or the datafeed ID is null.
     */
    public void requestSymbol(final UserSpreadPlusOEMessage spreadPlus, final int exchange)
    {
        mdQueryManager.addUserSpreadSymbolListener(spreadPlus.getSpread(), exchange, new RequestCompleteListener<UserSpread>()
        {
            @Override
            public void handleRequestComplete(UserSpread object, int ccode)
            {
                if (eventListener != null)
                {
                    eventListener.requestSymbolComplete(spreadPlus, ccode);
                }
            }
        });
    }

    /**
     * Holds the pending spreads seen from the server and turns pending-list events into view
     * updates; all handling after the first disposed check runs on the Swing event thread.
     */
    private class UDSPendingCollection implements UDSPendingListener
    {
        private UDSPendingSubscriber pendingSubscriber = null;
        /**
         * Keyed by client reference ID, read from field 1091 of pending messages or from the
         * spread's own getClientRefID.
         */
        private ConcurrentHashMap<String, UserSpreadPlusOEMessage> pendingMap = new ConcurrentHashMap<String, UserSpreadPlusOEMessage>();
        /**
         * Checked at event arrival, again inside each queued task and in subscribe, because
         * dispose can happen after a task is queued.
         */
        private AtomicBoolean isCollectionDisposed = new AtomicBoolean(false);

        public UDSPendingCollection()
        {
            subscribe();
        }

        public void dispose()
        {
            // compareAndSet lets only the first dispose call unsubscribe and clear the map.
            if (isCollectionDisposed.compareAndSet(false, true))
            {
                unsubscribe();
                pendingSubscriber = null;
                if (pendingMap != null)
                {
                    pendingMap.clear();
                }
            }
        }

        /**
         * A whole-list event resets everything and then replays each message as an add.
         */
        @Override
        public void pendingMessageListEvent(final int eventType, final List<OEMessage> pendingMessageList)
        {
            if (isCollectionDisposed.get())
            {
                return;
            }
            SwingUtilities.invokeLater(() ->
            {
                // A task queued just before dispose still runs later, so the flag is tested again
                // here.
                if (isCollectionDisposed.get())
                {
                    return;
                }
                // 5 = list cleared, otherwise list refreshed
                if (eventType == 5)
                {
                    UserSpreadUtils.println("CLEAR LIST after logout/disconnect");
                }
                else
                {
                    UserSpreadUtils.println("REFRESH LIST complete/ready");
                }
                // Both a clear and a refresh empty the map, in-flight symbol requests and the view
                // before replaying. A refresh carrying three messages gives one clearSpreads and
                // then three addOrUpdateSpread calls with isNew true, since the map is empty by
                // then.
                clearPending();
                if (mdQueryManager != null)
                {
                    mdQueryManager.clearAllRequests();
                }
                if (eventListener != null)
                {
                    eventListener.clearSpreads();
                }

                if (pendingMessageList != null && !pendingMessageList.isEmpty())
                {
                    for (OEMessage message : pendingMessageList)
                    {
                        handlePendingMessageEvent(2, message);
                    }
                }
            });
        }

        @Override
        public void pendingMessageEvent(final int eventType, final OEMessage pendingMessage)
        {
            if (isCollectionDisposed.get())
            {
                return;
            }
            // Queued rather than handled inline, so map and view changes happen on the Swing
            // thread in the order events arrive.
            SwingUtilities.invokeLater(() -> handlePendingMessageEvent(eventType, pendingMessage));
        }

        // event types: 2 = add, 3 = change, 4 = remove
        private void handlePendingMessageEvent(final int eventType, final OEMessage pendingMessage)
        {
            if (isCollectionDisposed.get())
            {
                return;
            }
            // A null reference makes findPending and removePending return null without touching
            // the map.
            final String clientRef = pendingMessage.getString(1091);
            if (eventType == 4)
            {
                removePending(clientRef);
                // No null check on eventListener; this relies on the disposed-flag return above,
                // since dispose sets that flag before clearing the listener.
                eventListener.removeSpread(clientRef);
            }
            else if (eventType == 2 || eventType == 3)
            {
                // Adds and changes are handled alike: an add for a known ID updates it, and a
                // change for an unknown ID creates it. Other event types are ignored.
                UserSpreadPlusOEMessage foundSpreadPlus = findPending(clientRef);
                if (foundSpreadPlus != null)
                {
                    foundSpreadPlus.updateMessageIncludeStatus(pendingMessage);
                    eventListener.addOrUpdateSpread(foundSpreadPlus, false);
                }
                else
                {
                    UserSpreadUtils.println("Unable to find Pending User Spread with clientRefID " + clientRef
                            + " - adding to collection");
                    UserSpreadPlusOEMessage newSpreadPlus = createSpreadFromOEMessage(pendingMessage);
                    // The new spread goes into the map before the view is told, so a later change
                    // event for the same ID finds it and reports isNew false.
                    addToPending(newSpreadPlus);
                    newSpreadPlus.updateMessageIncludeStatus(pendingMessage);
                    eventListener.addOrUpdateSpread(newSpreadPlus, true);
                }
            }
        }

        private UserSpreadPlusOEMessage createSpreadFromOEMessage(OEMessage pendingMessage)
        {
            final UserSpread spread = UserSpreadUtils.createUserSpread(pendingMessage);
            return new UserSpreadPlusOEMessage(spread, pendingMessage);
        }

        public void addPending(UserSpreadPlusOEMessage spreadPlus)
        {
            // Put replaces any entry with the same client reference ID, so at most one spread is
            // kept per ID.
            pendingMap.put(spreadPlus.getSpread().getClientRefID(), spreadPlus);
        }

        private UserSpreadPlusOEMessage findPending(String clientRefID)
        {
            if (clientRefID != null)
            {
                return pendingMap.get(clientRefID);
            }
            return null;
        }

        private UserSpreadPlusOEMessage removePending(String clientRefID)
        {
            if (clientRefID != null)
            {
                return pendingMap.remove(clientRefID);
            }
            return null;
        }

        private void clearPending()
        {
            pendingMap.clear();
        }

        public void resubscribe()
        {
            subscribe();
        }

        private void subscribe()
        {
            if (isCollectionDisposed.get())
            {
                return;
            }
            // The old subscriber is disposed first, so at most one subscriber is held at a time.
            unsubscribe();
            PendingQuery pendingQuery = createPendingQuery();
            pendingSubscriber = new UDSPendingSubscriber(pendingQuery, this);
            pendingSubscriber.subscribeUserSpreads();
        }

        private void unsubscribe()
        {
            // The field is read and nulled before dispose is called, so a nested subscribe or
            // unsubscribe does not dispose the same subscriber twice.
            UDSPendingSubscriber subscriber = pendingSubscriber;
            pendingSubscriber = null;
            if (subscriber != null)
            {
                subscriber.dispose();
            }
        }

        /**
         * Protected so a subclass can supply a different query; the default comes from
         * UDSPendingSubscriber.
         */
        protected PendingQuery createPendingQuery()
        {
            return UDSPendingSubscriber.createDefaultPendingUDSQuery();
        }
    }

    /**
     * Merges symbol lookups per datafeed key: one SymbolRequestTask per key, plus a list of every
     * spread and listener waiting on it.
     */
    private class SymbolRequestManager
    {
        /**
         * Guards both HashMaps, which are not thread-safe on their own; every read or change of
         * them happens inside this lock.
         */
        private final Object requestLock = new Object();
        private final Map<String, List<UserSpreadSymbolWrapper>> requestListenerMap = new HashMap<String, List<UserSpreadSymbolWrapper>>();
        private final Map<String, SymbolRequestTask> requestMap = new HashMap<String, SymbolRequestTask>();
        private AtomicBoolean shutdown = new AtomicBoolean(false);

        public SymbolRequestManager()
        {
        }

        public void dispose()
        {
            shutdown();
        }

        /**
         * Sets shutdown once, so later adds are rejected and late completions only dispose their
         * task.
         */
        private void shutdown()
        {
            if (shutdown.compareAndSet(false, true))
            {
                Map<String, List<UserSpreadSymbolWrapper>> listenerMap = new HashMap<String, List<UserSpreadSymbolWrapper>>();
                Map<String, SymbolRequestTask> reqMap = new HashMap<String, SymbolRequestTask>();
                synchronized (requestLock)
                {
                    if (requestMap != null)
                    {
                        reqMap.putAll(requestMap);
                        requestMap.clear();
                    }
                    if (requestListenerMap != null)
                    {
                        listenerMap.putAll(requestListenerMap);
                        requestListenerMap.clear();
                    }
                }

                // Tasks are disposed after leaving the lock, so their dispose code never runs
                // while requestLock is held; waiting listeners get no callback.
                for (SymbolRequestTask request : reqMap.values())
                {
                    request.dispose();
                }
            }
        }

        /**
         * Same teardown as shutdown but leaves the shutdown flag unset, so new requests are still
         * accepted afterwards.
         */
        public void clearAllRequests()
        {
            Map<String, List<UserSpreadSymbolWrapper>> listenerMap = new HashMap<String, List<UserSpreadSymbolWrapper>>();
            Map<String, SymbolRequestTask> reqMap = new HashMap<String, SymbolRequestTask>();
            synchronized (requestLock)
            {
                if (requestMap != null)
                {
                    reqMap.putAll(requestMap);
                    requestMap.clear();
                }
                if (requestListenerMap != null)
                {
                    listenerMap.putAll(requestListenerMap);
                    requestListenerMap.clear();
                }
            }

            for (SymbolRequestTask request : reqMap.values())
            {
                request.dispose();
            }
        }

        /**
         * The first caller for a key creates and sends the task; later callers only add a wrapper
         * and wait for that task.
         */
        public void addUserSpreadSymbolListener(UserSpread spread, int exchange, RequestCompleteListener<UserSpread> listener)
        {
            if (shutdown.get())
            {
                StringOut.stackTrace("addUserSpreadSymbolListener called after service was shutdown.");
                return;
            }
            if (spread != null && listener != null)
            {
                // The upper-cased datafeed ID is the key, so spreads with "ab12" and "AB12" share
                // one request and both listeners are called when it finishes.
                String key = getKey(spread);
                if (key == null)
                {
                    UserSpreadUtils.println("addUserSpreadSymbolListener called with spread that is missing the datafeed id");
                    return;
                }
                SymbolRequestTask newRequest = null;
                UserSpreadSymbolWrapper wrapper = new UserSpreadSymbolWrapper(key, spread, listener);
                synchronized (requestLock)
                {
                    List<UserSpreadSymbolWrapper> wrapperList = requestListenerMap.get(key);
                    if (wrapperList == null)
                    {
                        wrapperList = new ArrayList<UserSpreadSymbolWrapper>();
                        requestListenerMap.put(key, wrapperList);
                    }
                    wrapperList.add(wrapper);
                    SymbolRequestTask request = requestMap.get(key);
                    if (request == null)
                    {
                        final String datafeedID = spread.getDatafeedID();
                        // The task takes the exchange of the first caller for the key; exchanges
                        // passed by later callers for the same key are not used.
                        request = new SymbolRequestTask(key, datafeedID, exchange);
                        requestMap.put(key, request);
                        newRequest = request;
                    }
                }
                // The request is sent outside the lock, so a completion that calls back into the
                // manager can take requestLock.
                if (newRequest != null)
                {
                    newRequest.sendRequest();
                }
            }
            else
            {
                UserSpreadUtils.println("addUserSpreadSymbolListener called with null spread or listener");
            }
        }

        private String getKey(UserSpread spread)
        {
            final String datafeedID = spread.getDatafeedID();
            if (datafeedID != null)
            {
                return datafeedID.toUpperCase();
            }
            return null;
        }

        /**
         * Called from a task's completion; after shutdown it only disposes the task.
         */
        private void notifyRequestCompleteInternal(SymbolRequestTask request)
        {
            if (request == null)
            {
                return;
            }
            if (shutdown.get())
            {
                request.dispose();
                return;
            }
            List<UserSpreadSymbolWrapper> wrapperList = null;
            final String key = request.key;
            // Both map entries are removed together under the lock, so an add arriving after this
            // point starts a fresh request rather than joining the finished one.
            synchronized (requestLock)
            {
                requestMap.remove(key);
                wrapperList = requestListenerMap.remove(key);
            }
            if (wrapperList != null && !wrapperList.isEmpty())
            {
                for (UserSpreadSymbolWrapper wrapper : wrapperList)
                {
                    final UserSpread spread = wrapper.spread;
                    final RequestCompleteListener<UserSpread> listener = wrapper.listener;
                    wrapper.dispose();
                    final int errorCode = request.getErrorCode();
                    // The symbol string is stored only when the error code is 0, but each listener
                    // is called with the code either way.
                    if (errorCode == 0)
                    {
                        spread.setSymbolSubscribeString(request.getSymbol());
                    }
                    listener.handleRequestComplete(spread, errorCode);
                }
            }
            request.dispose();
        }

        /**
         * One server symbol lookup for one key, acting as its own completion listener; equality
         * and hash depend on the key alone.
         */
        private class SymbolRequestTask implements RequestCompleteListener<UDSSymbolRequest>
        {
            private String key = null;
            private String datafeedID = null;
            private int exchange = 0;
            private UDSSymbolRequestTask symbolRequestTask;
            private UDSSymbolRequest request;
            private AtomicBoolean isRequestDisposed = new AtomicBoolean(false);

            SymbolRequestTask(String key, String datafeedID, int exchange)
            {
                this.key = key;
                this.datafeedID = datafeedID;
                this.exchange = exchange;
                // The request object is built once here and kept after dispose, so getSymbol and
                // getErrorCode still read it afterwards.
                request = new UDSSymbolRequest(datafeedID, exchange, key);
            }

            public void sendRequest()
            {
                if (isRequestDisposed.get())
                {
                    return;
                }

                UserSpreadUtils.println("Sending request for " + datafeedID + " " + exchange);
                // A new UDSSymbolRequestTask is made on each send, with this task as the object
                // told of completion.
                symbolRequestTask = new UDSSymbolRequestTask(request, this);
                symbolRequestTask.sendRequestSymbol();
            }

            public String getSymbol()
            {
                return request.getSymbol();
            }

            public int getErrorCode()
            {
                return request.getErrorCode();
            }

            public void dispose()
            {
                // Runs once; it clears key, datafeed ID and exchange, so hashCode and equals
                // results change after dispose.
                if (isRequestDisposed.compareAndSet(false, true))
                {
                    key = null;
                    datafeedID = null;
                    exchange = 0;
                    if (symbolRequestTask != null)
                    {
                        symbolRequestTask.dispose();
                        symbolRequestTask = null;
                    }
                }
            }

            @Override
            public void handleRequestComplete(UDSSymbolRequest request, int ccode)
            {
                // Completions that arrive after dispose are dropped, so listeners for a cleared
                // request are never called.
                if (isRequestDisposed.get())
                {
                    return;
                }

                notifyRequestCompleteInternal(this);
            }

            @Override
            public int hashCode()
            {
                final int prime = 31;
                int result = 1;
                result = prime * result + ((key == null) ? 0 : key.hashCode());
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
                if (!(obj instanceof SymbolRequestTask))
                {
                    return false;
                }
                SymbolRequestTask other = (SymbolRequestTask) obj;
                if (key == null)
                {
                    return other.key == null;
                }
                else
                {
                    return key.equals(other.key);
                }
            }
        }

        /**
         * Pairs one waiting spread and its listener with the key it waits on.
         */
        private class UserSpreadSymbolWrapper
        {
            public final String key;
            public final UserSpread spread;
            public final RequestCompleteListener<UserSpread> listener;

            UserSpreadSymbolWrapper(String key, UserSpread spread, RequestCompleteListener<UserSpread> listener)
            {
                this.key = key;
                this.spread = spread;
                this.listener = listener;
            }

            public void dispose()
            {
                // currently does nothing.
            }

            /**
             * Hash and equality use only the key, so wrappers for different spreads waiting on the
             * same key compare equal; the ArrayList that holds them still keeps each one.
             */
            @Override
            public int hashCode()
            {
                final int prime = 31;
                int result = 1;
                result = prime * result + ((key == null) ? 0 : key.hashCode());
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
                if (!(obj instanceof UserSpreadSymbolWrapper))
                {
                    return false;
                }
                UserSpreadSymbolWrapper other = (UserSpreadSymbolWrapper) obj;
                if (key == null)
                {
                    return other.key == null;
                }
                else
                {
                    return key.equals(other.key);
                }
            }
        }
    }

    /**
     * Callbacks to the view: the first three come from pending-collection handling on the Swing
     * thread, and requestSymbolComplete comes from symbol-request completion.
     */
    public interface UDSEventListener
    {
        void clearSpreads();

        void removeSpread(String clientRefID);

        void addOrUpdateSpread(UserSpreadPlusOEMessage spreadPlus, boolean isNew);

        void requestSymbolComplete(UserSpreadPlusOEMessage spreadPlus, int ccode);
    }
}

package com.rentazo.fa.view.oe.userspread.services;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps a local copy of the pending user-spread messages for one query and forwards changes to a
 * UDSPendingListener. During a query refresh, single-message events are held back, and the whole
 * sorted list is sent once the query completes.
 */
public class UDSPendingSubscriber implements PendingDataListener {

    public static final int EVENT_REFRESH_LIST = 1;
    public static final int EVENT_ADD = 2; // add event
    public static final int EVENT_UPDATE = 3; // update event
    public static final int EVENT_REMOVE = 4; // remove event
    public static final int EVENT_CLEAR_LIST = 5; // clear the list

    /**
     * Keyed by the field-1091 string from getPendingMessageKey; values are deepCopy results, never
     * the incoming message itself.
     */
    private final HashMap<Object, OEMessage> pendingMap = new HashMap<Object, OEMessage>();
    private int queryType;
    private PendingQuery pendingQuery;
    private UDSPendingListener listener;
    /**
     * True from query start until query complete; while set, add, update and remove events are not
     * sent to the listener.
     */
    private final AtomicBoolean inQueryRefresh = new AtomicBoolean(false);
    private final AtomicBoolean subscribed = new AtomicBoolean(false);
    private final AtomicBoolean disposed = new AtomicBoolean(false);
    private Comparator<OEMessage> sortComparator = UserSpreadUtils.getRequestSortComparator();

    /**
     * pendingQuery must not be null, because its query type is read here.
     */
    public UDSPendingSubscriber(PendingQuery pendingQuery, UDSPendingListener listener) {
        this.queryType = pendingQuery.getQueryType();
        this.pendingQuery = pendingQuery;
        this.listener = listener;
    }

    /**
     * Runs only once; after it, subscribeUserSpreads and queryUpdate return early, so the nulled
     * listener is never called.
     */
    public void dispose() {
        if (this.disposed.compareAndSet(false, true)) {
            clearPendingOrderQuery();
            this.pendingQuery = null;
            this.listener = null;
        }
    }

    public void subscribeUserSpreads() {
        if (disposed.get()) {
            return;
        }

        // A repeat call first removes this listener and empties the cache before submitting the
        // query again.
        if (subscribed.get()) {
            clearPendingOrderQuery();
        }
        subscribed.set(true);
        PendingDataCollection pendingDataCollection = PendingDataCollection.getInstance();
        pendingDataCollection.submitQuery(this.pendingQuery, this);
    }

    private void clearPendingOrderQuery() {
        // already protected if we are disposed
        if (subscribed.compareAndSet(true, false)) {
            PendingDataCollection pendingDataCollection = PendingDataCollection.getInstance();
            pendingDataCollection.removeListener(this);
            inQueryRefresh.set(false);
            this.pendingMap.clear();
        }
    }

    @Override
    public void queryUpdate(PendingEvent event) {
        if (disposed.get()) {
            return;
        }

        OEMessage message = event.getOrderMessage();
        if (message == null) {
            return;
        }

        // We need to make sure our query value matches the one we subscribed with.
        // We use the hashcode of the query generated as the pending query ID
        int hashcode = this.pendingQuery.getComputedHashCode();
        OEField field = message.getType();
        if (field instanceof OEFieldLong) {
            int requestID = ((OEFieldLong) field).getInteger();
            // Messages carrying a different query ID are logged and dropped; validateMessage
            // applies the same check.
            if (requestID != hashcode) {
                UserSpreadUtils.println("queryUpdate - pendingQuery hashcode=" + hashcode + " does not match message type value=" + requestID);
                return;
            }

            // 27178, 27180 and unknown IDs are only logged.
            switch (message.getID()) {

            case 27184: {
                UserSpreadUtils.println("CREATE_EXCHANGE_SYMBOL_DELTA");
                UserSpreadUtils.debug(message);
                handlePendingOrderDelta(message);
                break;
            }
            case 27174: {
                UserSpreadUtils.println("CREATE_EXCHANGE_SYMBOL");
                UserSpreadUtils.debug(message);
                handlePendingAdded(message);
                break;
            }
            case 43311: {
                UserSpreadUtils.println("CREATE_EXCHANGE_SYMBOL_REMOVE");
                UserSpreadUtils.debug(message);
                handlePendingRemoved(message);
                break;
            }
            case 27176: {
                UserSpreadUtils.println("CREATE_EXCHANGE_SYMBOL_QUERY_START");
                handleQueryStart();
                break;
            }
            case 27177: {
                UserSpreadUtils.println("CREATE_EXCHANGE_SYMBOL_QUERY_COMPLETE");
                handleQueryComplete();
                break;
            }
            case 27178: {
                UserSpreadUtils.println("CREATE_EXCHANGE_SYMBOL_QUERY_REMOVE");
                break;
            }
            case 27180: {
                UserSpreadUtils.println("CREATE_EXCHANGE_SYMBOL_QUERY_CHECK");
                break;
            }
            case 27179: {
                UserSpreadUtils.println("CREATE_EXCHANGE_SYMBOL_QUERY_CLEAR");
                handleQueryClear();
                break;
            }
            // Logoff and disconnect are both handled as a query clear: the cache is emptied and
            // the listener receives an empty list.
            case 12: {
                UserSpreadUtils.println("LOGOFF");
                handleDisconnected();
                break;
            }
            case 7: {
                UserSpreadUtils.println("DISCONNECTED");
                handleDisconnected();
                break;
            }
            default:
                UserSpreadUtils.println("MESSAGE RCVD: " + message.getID());
                break;
            }

        } else {
            UserSpreadUtils.println("queryUpdate - message type could not be determined");
        }
    }

    private void handleDisconnected() {
        UserSpreadUtils.println("handleDisconnected");
        handleQueryClear();
    }

    private void handleQueryClear() {
        UserSpreadUtils.println("handleQueryClear");
        this.pendingMap.clear();
        inQueryRefresh.set(false);
        // The list is always empty here because the map was just cleared.
        listener.pendingMessageListEvent(EVENT_CLEAR_LIST, getPendingOrderList());
    }

    private void handleQueryStart() {
        // Get ready to clear our order map. A pending query can generate many events, so we prep our collection
        // for these events. Once we receive a PENDING_QUERY_COMPLETE message, we can fire out an event that
        // this query has updates.
        inQueryRefresh.set(true);
        // Entries that the new query does not send again are dropped by this clear.
        this.pendingMap.clear();
    }

    private void handleQueryComplete() {
        // Once we receive a PENDING_QUERY_COMPLETE message, we can fire out an event that
        // this query has updates.
        // If we receive this event then it's not a full list query. (just batch updates).
        if (inQueryRefresh.compareAndSet(true, false)) {
            listener.pendingMessageListEvent(EVENT_REFRESH_LIST, getPendingOrderList());
        }
    }

    private void handlePendingAdded(OEMessage inMessage) {
        Object key = getPendingMessageKey(inMessage);
        if (key != null) {
            int eventType = EVENT_ADD;
            // first remove any existing we might have lingering from the last process
            OEMessage oldMessage = this.pendingMap.remove(key);
            if (oldMessage != null) {
                eventType = EVENT_UPDATE;
            }
            OEMessage copyMessage = copyMessage(inMessage);
            this.pendingMap.put(key, copyMessage);
            if (!inQueryRefresh.get()) {
                // we only fire out events after we have a complete query refresh (i.e. a complete list).
                listener.pendingMessageEvent(eventType, copyMessage);
            }
        }
    }

    private void handlePendingRemoved(OEMessage inMessage) {
        Object key = getPendingMessageKey(inMessage);
        if (key != null) {
            // First, remove the message from the map. IMPORTANT: get the message in case we get many removes
            OEMessage message = this.pendingMap.remove(key);
            if (!inQueryRefresh.get()) {
                // we only fire out events after our query with the server is complete (i.e. a complete list).
                listener.pendingMessageEvent(EVENT_REMOVE, message);
            }
        }
    }

    private void handlePendingOrderDelta(OEMessage inMessage) {
        Object key = getPendingMessageKey(inMessage);
        if (key != null) {
            OEMessage newMessage = null;
            // first remove any existing we might have lingering from the last process
            OEMessage oldMessage = this.pendingMap.remove(key);
            if (oldMessage != null) {
                // The delta is applied to a copy of the cached message; if nothing is cached, a
                // copy of the delta itself becomes the entry.
                newMessage = deltaMessage(oldMessage, inMessage);
            } else {
                newMessage = copyMessage(inMessage);
            }
            if (newMessage != null) {
                this.pendingMap.put(key, newMessage);
                if (!inQueryRefresh.get()) {
                    // we only fire out events after we have a complete query refresh (i.e. a complete list).
                    listener.pendingMessageEvent(EVENT_UPDATE, newMessage);
                }
            }
        }
    }

    private OEMessage deltaMessage(OEMessage currentMessage, OEMessage deltaMessage) {
        // requires a full copy of current message
        OEMessage newMessage = currentMessage.deepCopy();
        newMessage.append(deltaMessage);
        UserSpreadUtils.debug("DELTA MESSAGE");
        UserSpreadUtils.debug("--- Current Message ---");
        UserSpreadUtils.debug(currentMessage);
        UserSpreadUtils.debug("--- Delta Message ---");
        UserSpreadUtils.debug(deltaMessage);
        UserSpreadUtils.debug("--- Updated Message ---");
        UserSpreadUtils.debug(newMessage);
        return newMessage;
    }

    private OEMessage copyMessage(OEMessage inMessage) {
        return inMessage.deepCopy();
    }

    private List<OEMessage> getPendingOrderList() {
        // A new list each call, sorted by the request sort comparator; an empty map gives an
        // empty, unsorted list.
        List<OEMessage> list = new ArrayList<OEMessage>(this.pendingMap.values());
        if (!list.isEmpty()) {
            Collections.sort(list, sortComparator);
        }
        return list;
    }

    @Override
    public int getQueryType() {
        return queryType;
    }

    @Override
    public boolean validateMessage(OEMessage message) {
        boolean wanted = false;

        if (message != null) {
            switch (message.getID()) {
            case 27184:
            case 27174:
            case 43311:
            case 27176:
            case 27177:
            case 27178:
            case 27180:
            case 27179:
            case 12:
            case 7: {
                wanted = true;
                break;
            }
            }
        }

        if (wanted) {
            // Finally, we make sure the request ID matches our collection
            int hashcode = this.pendingQuery.getComputedHashCode();
            OEField field = message.getType();
            if (field instanceof OEFieldLong) {
                int requestID = ((OEFieldLong) field).getInteger();
                if (requestID != hashcode) {
                    wanted = false;
                }
            } else {
                wanted = false;
            }
        }

        return wanted;
    }

    @Override
    public void lostConnection() {
        UserSpreadUtils.println("lostConnection");
    }

    /**
     * Returns the field-1091 string, or null for a null message or an empty string, so empty IDs
     * never become map keys.
     */
    public static Object getPendingMessageKey(OEMessage message) {
        String key = null;
        if (message != null) {
            key = message.getString(1091);
        }
        if (key != null && key.length() == 0) {
            key = null;
        }
        return key;
    }

    /**
     * Create our default Pending UDS Query.
     *
     * @return the pending query for the user spread accounts
     */
    public static PendingQuery createDefaultPendingUDSQuery() {
        // An account whose number Integer.valueOf rejects is logged and left out, and the query is
        // still built from the rest.
        List<OEMessageAccount> accounts = UserSpreadUtils.getUserSpreadAccountList();

        // create a list of just the account numbers
        List<Integer> accountNumbers = new ArrayList<Integer>();
        for (OEMessageAccount account : accounts) {
            try {
                accountNumbers.add(Integer.valueOf(account.getAccountNumber()));
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
        OEMessage queryMessage = OEMessageFactory.createUserSpreadQueryMessage(accountNumbers);

        // set default options
        int modifier = 512;
        queryMessage.addField(new OEFieldLong(26929, modifier));
        PendingQuery query = PendingQuery.newUserSpreadQuery(queryMessage, 8);

        UserSpreadUtils.println(query.getQueryMessage().toString(2));
        return query;
    }

}

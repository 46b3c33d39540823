package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.ServerConstants;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks the field server (service {@link ServerConstants#ST_HISTFIELD}) for its lists of field
 * categories and fields, and subscribes its fields for symbols, several at a time. The fields the
 * server offers are added to {@link FieldIDList} by the {@link FieldServerReader} as
 * multi-subscribe fields; a symbol's multi-subscribe fields come here together. Their values come
 * back as user field ticks, which the connection puts on the portfolio's symbols.
 * <p>
 * A subscribe or unsubscribe request carries a 2-byte count, the 2-byte field IDs and then the
 * symbol buffer of the symbol ({@link TSymInfo#getOutputBuffer()}); the list requests have no
 * body.
 */
public class FieldServerSubscriber implements Subscriber
{
    /** The key the subscriber is registered under with the user data. */
    public static final String userDataKey = "FieldServerSubscriber";

    private static final int[] servicesSupported = { ServerConstants.ST_HISTFIELD };

    private transient DataSource userData;

    private final List<FieldServerListCompleteListener> listCompleteListeners = new CopyOnWriteArrayList<>();

    private volatile boolean categoriesComplete;
    private volatile boolean fieldsComplete;

    /** The field categories read, by ID, in the order the server gave them. */
    private final Map<Integer, String> categories = Collections.synchronizedMap(new LinkedHashMap<>());

    /** The fields subscribed for each symbol. */
    private final Map<SymbolData, Set<Integer>> subscriptions = Collections.synchronizedMap(new IdentityHashMap<>());

    /** The requests sent and not answered yet, by request ID. */
    private final Map<Integer, FieldRequest> pendingRequests = new ConcurrentHashMap<>();

    public FieldServerSubscriber()
    {
        super();
    }

    /**
     * A subscribe or unsubscribe request: the symbol and its fields.
     */
    static final class FieldRequest
    {
        final boolean subscribe;
        final SymbolData symbolData;
        final List<Integer> fieldIDs;

        FieldRequest(boolean subscribe, SymbolData symbolData, List<Integer> fieldIDs)
        {
            this.subscribe = subscribe;
            this.symbolData = symbolData;
            this.fieldIDs = fieldIDs;
        }
    }

    //
    // Subscriber
    //

    @Override
    public Object getUserDataKey()
    {
        return userDataKey;
    }

    @Override
    public void setUserData(DataSource userData)
    {
        this.userData = userData;
    }

    public DataSource getUserData()
    {
        return userData;
    }

    @Override
    public boolean serviceTypeSupported(int serviceType)
    {
        return serviceType == ServerConstants.ST_HISTFIELD;
    }

    @Override
    public int[] getServiceTypesSupported()
    {
        return servicesSupported.clone();
    }

    /**
     * After a reconnect, subscribes the fields of every symbol again.
     */
    @Override
    public void renewSubscriptions(int serviceType)
    {
        if (!serviceTypeSupported(serviceType))
        {
            return;
        }
        Map<SymbolData, Set<Integer>> copy;
        synchronized (subscriptions)
        {
            copy = new IdentityHashMap<>();
            for (Map.Entry<SymbolData, Set<Integer>> entry : subscriptions.entrySet())
            {
                copy.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
            }
        }
        for (Map.Entry<SymbolData, Set<Integer>> entry : copy.entrySet())
        {
            sendFields(true, entry.getKey(), new ArrayList<>(entry.getValue()));
        }
    }

    @Override
    public void cleanup()
    {
        subscriptions.clear();
        pendingRequests.clear();
        listCompleteListeners.clear();
    }

    //
    // Lists of categories and fields
    //

    /**
     * Adds a listener told when both lists have been read; one added after that is told at once.
     */
    public void addFieldServerListCompleteListener(FieldServerListCompleteListener listener)
    {
        if (listener == null)
        {
            return;
        }
        listCompleteListeners.add(listener);
        if (isListComplete())
        {
            listener.fieldServerListComplete();
        }
    }

    public void removeFieldServerListCompleteListener(FieldServerListCompleteListener listener)
    {
        listCompleteListeners.remove(listener);
    }

    public boolean isListComplete()
    {
        return categoriesComplete && fieldsComplete;
    }

    /**
     * Asks the server for its field categories.
     */
    public void sendGetFieldCategories()
    {
        categoriesComplete = false;
        sendListRequest(ServerConstants.SUB_GET_CATEGORIES);
    }

    /**
     * Asks the server for its fields.
     */
    public void sendGetFieldFields()
    {
        fieldsComplete = false;
        sendListRequest(ServerConstants.SUB_GET_FIELDS);
    }

    private void sendListRequest(short message)
    {
        NServerConnection connection = getConnection();
        if (connection == null)
        {
            StringOut.println("FieldServerSubscriber: no connection for request " + message);
            return;
        }
        int requestID = NServerConnection.getNewRequestID();
        try
        {
            connection.send(ServerConstants.ST_HISTFIELD, message, requestID, new byte[0], true);
        }
        catch (RuntimeException e)
        {
            StringOut.println("FieldServerSubscriber: request " + message + " not sent: " + e);
        }
    }

    /**
     * The reader read the list of categories.
     */
    void categoriesRead(Map<Integer, String> readCategories)
    {
        synchronized (categories)
        {
            categories.clear();
            categories.putAll(readCategories);
        }
        categoriesComplete = true;
        checkListComplete();
    }

    /**
     * The reader read the list of fields (and added them to the FieldIDList).
     */
    void fieldsRead()
    {
        fieldsComplete = true;
        checkListComplete();
    }

    private void checkListComplete()
    {
        if (isListComplete())
        {
            for (FieldServerListCompleteListener listener : listCompleteListeners)
            {
                try
                {
                    listener.fieldServerListComplete();
                }
                catch (RuntimeException e)
                {
                    StringOut.printException(e);
                }
            }
        }
    }

    /**
     * The name of the category, or null.
     */
    public String getCategoryName(int categoryID)
    {
        return categories.get(categoryID);
    }

    /**
     * The categories read, by ID.
     */
    public Map<Integer, String> getCategories()
    {
        synchronized (categories)
        {
            return new LinkedHashMap<>(categories);
        }
    }

    //
    // Field subscriptions
    //

    /**
     * Subscribes the fields for the symbol in one request. Without symbol information yet, the
     * fields wait among the symbol's pending field subscriptions.
     */
    public void subscribeFields(SymbolData symbolData, List<FieldID> fieldIDs)
    {
        if (symbolData == null || fieldIDs == null || fieldIDs.isEmpty())
        {
            return;
        }
        if (symbolData.getTSymInfo() == null)
        {
            for (FieldID fieldID : fieldIDs)
            {
                symbolData.addPendingFieldSubscription(fieldID);
            }
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (FieldID fieldID : fieldIDs)
        {
            ids.add(fieldID.getID());
            symbolData.setFieldSubcribed(fieldID.getID());
        }
        synchronized (subscriptions)
        {
            subscriptions.computeIfAbsent(symbolData, k -> new LinkedHashSet<>()).addAll(ids);
        }
        sendFields(true, symbolData, ids);
    }

    /**
     * Unsubscribes the fields for the symbol in one request.
     */
    public void unSubscribeFields(SymbolData symbolData, List<FieldID> fieldIDs)
    {
        if (symbolData == null || fieldIDs == null || fieldIDs.isEmpty())
        {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (FieldID fieldID : fieldIDs)
        {
            ids.add(fieldID.getID());
        }
        synchronized (subscriptions)
        {
            Set<Integer> subscribed = subscriptions.get(symbolData);
            if (subscribed != null)
            {
                subscribed.removeAll(ids);
                if (subscribed.isEmpty())
                {
                    subscriptions.remove(symbolData);
                }
            }
        }
        if (symbolData.getTSymInfo() != null)
        {
            sendFields(false, symbolData, ids);
        }
    }

    private void sendFields(boolean subscribe, SymbolData symbolData, List<Integer> fieldIDs)
    {
        NServerConnection connection = getConnection();
        TSymInfo tSymInfo = symbolData.getTSymInfo();
        if (connection == null || tSymInfo == null || fieldIDs.isEmpty())
        {
            return;
        }
        byte[] symbolBuffer = tSymInfo.getOutputBuffer();
        byte[] data = new byte[2 + 2 * fieldIDs.size() + symbolBuffer.length];
        int index = 0;
        ByteSwap.SHORT2BA((short) fieldIDs.size(), data, index);
        index += 2;
        for (Integer fieldID : fieldIDs)
        {
            ByteSwap.SHORT2BA((short) fieldID.intValue(), data, index);
            index += 2;
        }
        System.arraycopy(symbolBuffer, 0, data, index, symbolBuffer.length);

        int requestID = NServerConnection.getNewRequestID();
        short message = subscribe ? ServerConstants.SUB_ADD_FIELDS : ServerConstants.SUB_DEL_FIELDS;
        pendingRequests.put(requestID, new FieldRequest(subscribe, symbolData, new ArrayList<>(fieldIDs)));
        StringOut.println("SYMBOL", "FieldServerSubscriber " + (subscribe ? "subscribing" : "unsubscribing") + " fields "
                                    + fieldIDs + " for symbol: " + tSymInfo + " requestID: " + requestID);
        try
        {
            connection.send(ServerConstants.ST_HISTFIELD, message, requestID, data, true);
        }
        catch (RuntimeException e)
        {
            pendingRequests.remove(requestID);
            StringOut.println("FieldServerSubscriber: request " + message + " not sent: " + e);
        }
    }

    /**
     * The request sent under the ID, taken off the pending requests; null when there is none.
     */
    FieldRequest removePendingRequest(int requestID)
    {
        return pendingRequests.remove(requestID);
    }

    /**
     * The fields subscribed for the symbol.
     */
    public Set<Integer> getSubscribedFields(SymbolData symbolData)
    {
        synchronized (subscriptions)
        {
            Set<Integer> fields = subscriptions.get(symbolData);
            return fields == null ? Collections.emptySet() : new LinkedHashSet<>(fields);
        }
    }

    private NServerConnection getConnection()
    {
        return userData != null ? userData.getCurrentServerConnection() : null;
    }
}

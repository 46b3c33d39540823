package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subscribes customer fields at the custom fields service: a field for a symbol, or the symbol
 * list of a field for a company. The subscriptions are kept so they are sent again after a
 * reconnect. A request is a list of records (an int ID, an int size and the payload): 2000 opens
 * it, 2001 gives the field, 2002 the company, 2003 the symbol and 2005 closes it; the reply comes
 * back in the same form, or as the symbol list of the field.
 */
public class CustomerFieldPortfolio implements Subscriber
{
    private static final short CUSTOM_FIELDS_SERVICE = 83;
    private static final short SUBSCRIBE_MESSAGE = 2266;
    private static final int[] SERVICES_SUPPORTED = { CUSTOM_FIELDS_SERVICE };

    private DataSource userData;
    private final Map<SubscriptionKey, Subscription> subscriptions = new ConcurrentHashMap<>();

    @Override
    public Object getUserDataKey()
    {
        return "CustomerFieldPortfolio";
    }

    @Override
    public void setUserData(DataSource inUserData)
    {
        userData = inUserData;
    }

    @Override
    public boolean serviceTypeSupported(int inServiceType)
    {
        return inServiceType == CUSTOM_FIELDS_SERVICE;
    }

    @Override
    public int[] getServiceTypesSupported()
    {
        return SERVICES_SUPPORTED;
    }

    /**
     * Sends every kept subscription again.
     */
    @Override
    public void renewSubscriptions(int inServiceType)
    {
        for (Subscription subscription : subscriptions.values())
        {
            send(subscription, true);
        }
    }

    @Override
    public void cleanup()
    {
        subscriptions.clear();
    }

    public void subscribe(String inCompanyName, CustomerFieldID inFieldID, NServerConnection inServerConnection,
                          SymbolData inSymbolData, boolean inDoFlush)
    {
        subscribe(inCompanyName, inFieldID, inServerConnection, inSymbolData, inDoFlush, false);
    }

    /**
     * Subscribes the field for the symbol, or the field's symbol list when there is no symbol, for
     * the company (all the user's companies when none is given).
     *
     * @param inForce send the request even when the same subscription is already kept
     */
    public void subscribe(String inCompanyName, CustomerFieldID inFieldID, NServerConnection inServerConnection,
                          SymbolData inSymbolData, boolean inDoFlush, boolean inForce)
    {
        TSymInfo tSymInfo = inSymbolData != null ? inSymbolData.getTSymInfo() : null;
        if (inSymbolData != null && tSymInfo == null)
        {
            // the symbol is not resolved yet; it subscribes its fields once it is
            return;
        }
        String companyName = inCompanyName != null ? inCompanyName : "";
        Subscription subscription = new Subscription(inFieldID, inServerConnection, tSymInfo, companyName);
        Subscription known = subscriptions.putIfAbsent(subscription.key, subscription);
        inFieldID.setSubscribed(true);
        if (known == null || inForce)
        {
            send(subscription, inDoFlush);
        }
    }

    public void unSubscribe(CustomerFieldID inFieldID, NServerConnection inServerConnection, SymbolData inSymbolData, boolean inDoFlush)
    {
        unSubscribe(inFieldID, inServerConnection, inSymbolData != null ? inSymbolData.getTSymInfo() : null);
    }

    /**
     * Forgets the subscriptions of the field for the symbol, so they are no longer renewed.
     */
    public void unSubscribe(CustomerFieldID inFieldID, NServerConnection inServerConnection, TSymInfo inTSymInfo)
    {
        subscriptions.keySet().removeIf(key -> key.fieldID == inFieldID.getID() && Objects.equals(key.tSymInfo, inTSymInfo));
    }

    private void send(Subscription inSubscription, boolean inDoFlush)
    {
        NServerConnection serverConnection = inSubscription.serverConnection;
        if (serverConnection == null)
        {
            return;
        }
        int serverFieldID = inSubscription.key.fieldID - FieldIDList.CUSTOMER_DEFINED_ID_START_ID;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        addRecord(data, 2000, new byte[0]);
        byte[] fieldBytes = new byte[4];
        ByteSwap.INT2BA(serverFieldID, fieldBytes, 0);
        addRecord(data, 2001, fieldBytes);
        byte[] companyBytes = (inSubscription.key.companyName + '\0').getBytes(StandardCharsets.ISO_8859_1);
        addRecord(data, 2002, companyBytes);
        if (inSubscription.key.tSymInfo != null)
        {
            addRecord(data, 2003, inSubscription.key.tSymInfo.getOutputBuffer());
        }
        addRecord(data, 2005, new byte[0]);

        byte[] requestData = data.toByteArray();
        int requestID = NServerConnection.getNewRequestID();
        PendingRequest pendingRequest = new PendingRequest(requestID, CUSTOM_FIELDS_SERVICE, SUBSCRIBE_MESSAGE, requestData);
        pendingRequest.setCallerData(new CustomerFieldRequest(serverFieldID, inSubscription.key.tSymInfo, inSubscription.key.companyName));
        try
        {
            serverConnection.send(CUSTOM_FIELDS_SERVICE, SUBSCRIBE_MESSAGE, pendingRequest, requestData, inDoFlush);
        }
        catch (Exception e)
        {
            StringOut.println("CustomerFieldPortfolio: subscribe failed for field " + serverFieldID + ": " + e);
        }
    }

    private static void addRecord(ByteArrayOutputStream inData, int inID, byte[] inPayload)
    {
        byte[] header = new byte[8];
        ByteSwap.INT2BA(inID, header, 0);
        ByteSwap.INT2BA(inPayload.length, header, 4);
        inData.write(header, 0, header.length);
        inData.write(inPayload, 0, inPayload.length);
    }

    @Override
    public String toString()
    {
        return "CustomerFieldPortfolio[" + subscriptions.size() + " subscriptions, user " + userData + "]";
    }

    private static final class SubscriptionKey
    {
        private final int fieldID;
        private final TSymInfo tSymInfo;
        private final String companyName;

        SubscriptionKey(int inFieldID, TSymInfo inTSymInfo, String inCompanyName)
        {
            fieldID = inFieldID;
            tSymInfo = inTSymInfo;
            companyName = inCompanyName;
        }

        @Override
        public boolean equals(Object inObject)
        {
            if (!(inObject instanceof SubscriptionKey))
            {
                return false;
            }
            SubscriptionKey other = (SubscriptionKey) inObject;
            return fieldID == other.fieldID && companyName.equals(other.companyName) && Objects.equals(tSymInfo, other.tSymInfo);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(fieldID, companyName, tSymInfo);
        }
    }

    private static final class Subscription
    {
        private final SubscriptionKey key;
        private final NServerConnection serverConnection;

        Subscription(CustomerFieldID inFieldID, NServerConnection inServerConnection, TSymInfo inTSymInfo, String inCompanyName)
        {
            key = new SubscriptionKey(inFieldID.getID(), inTSymInfo, inCompanyName);
            serverConnection = inServerConnection;
        }
    }
}

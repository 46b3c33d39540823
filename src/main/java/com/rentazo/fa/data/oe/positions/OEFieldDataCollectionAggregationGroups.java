package com.rentazo.fa.data.oe.positions;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEConnectionException;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The symbols whose order entry fields (positions and pending quantities, each for one
 * aggregation group) are subscribed, and the queries that keep those fields filled. A field
 * taken for group 0 counts the accounts chosen with Select Accounts (market.data.accounts.list,
 * none while none is chosen), one taken for a server aggregation group
 * (610) the accounts of that group, and one taken for a group added for a single account that
 * account. For each group of a symbol a position query and a pending query are kept: the pending
 * server's summaries when the order server offers the pending service (1021), else the pending
 * orders this client sees. Queries that could not be made before the login are made once the
 * login is done.
 */
public class OEFieldDataCollectionAggregationGroups {

    /** the first id of the groups added for a single account, above every server group id */
    private static final int FIRST_TEMPORARY_GROUP_ID = 16385;
    private static final int LAST_TEMPORARY_GROUP_ID = 65535;

    private static final OEFieldDataCollectionAggregationGroups instance = new OEFieldDataCollectionAggregationGroups();

    /** the subscribed symbols by lookup key */
    final ConcurrentMap<String, AGSubscribedSymbol> symbolDatas = new ConcurrentHashMap<String, AGSubscribedSymbol>();

    /** the account of each group added for a single account */
    private final Map<Integer, Integer> temporaryGroups = new ConcurrentHashMap<Integer, Integer>();
    private int nextTemporaryGroupID = FIRST_TEMPORARY_GROUP_ID;

    private final OEFieldDataProvider positionProvider = new OEFPositionDataProvider();
    private final OEFieldDataProvider pendingServerProvider = new OEFPendingServerDataProvider();
    private final OEFieldDataProvider pendingProvider = new OEFPendingDataProvider();

    private final OEMessageReceivedListener<OEMessageReceivedEvent> logonListener;

    private OEFieldDataCollectionAggregationGroups() {
        logonListener = OEMessageReceivedListener.newListener(new LogonHandler(), this);
        EventRegistry.addListener("OEMessageReceivedEvent", logonListener);
    }

    public static OEFieldDataCollectionAggregationGroups getInstance() {
        return instance;
    }

    /** @return the key the symbol is held under: its symbol, upper case */
    public static String getLookupKey(TSymInfo tSymInfo) {
        return tSymInfo == null ? null : normalize(tSymInfo.getSymbol());
    }

    /** @return the key of the symbol (19) of an order or position message */
    public static String getLookupKey(OrderMessage message) {
        return message == null ? null : normalize(message.getSymbol());
    }

    private static String normalize(String symbol) {
        return symbol == null ? null : symbol.trim().toUpperCase();
    }

    /**
     * Adds the field to the symbol's subscribed fields; the queries follow on
     * finalizeSuscribedSymbol.
     */
    public void subscribeSymbol(SymbolData symbolData, OEFieldID fieldID) {
        String key = getLookupKey(symbolData.getTSymInfo());
        if (key == null) {
            return;
        }
        AGSubscribedSymbol subscribedSymbol =
                symbolDatas.computeIfAbsent(key, k -> new AGSubscribedSymbol(symbolData.getTSymInfo()));
        subscribedSymbol.add(fieldID);
    }

    /**
     * Drops the field; once a group has no field left its queries are removed, and once the
     * symbol has none it is forgotten.
     */
    public void unsubscribeSymbol(SymbolData symbolData, OEFieldID fieldID) {
        String key = getLookupKey(symbolData.getTSymInfo());
        AGSubscribedSymbol subscribedSymbol = key == null ? null : symbolDatas.get(key);
        if (subscribedSymbol == null) {
            return;
        }
        int groupID = fieldID.getAggregationGroupID();
        subscribedSymbol.removeFieldID(fieldID);
        if (!getGroupIDs(subscribedSymbol).contains(groupID)) {
            removeQueries(groupID, subscribedSymbol);
        }
        if (subscribedSymbol.subscribedFieldCount() == 0) {
            symbolDatas.remove(key);
            subscribedSymbol.removeQueries();
        }
    }

    /**
     * Makes the queries of every group the symbol's fields are taken for.
     *
     * @param resubmitQuery true to replace the queries already made
     */
    public void finalizeSuscribedSymbol(SymbolData symbolData, boolean resubmitQuery) {
        String key = getLookupKey(symbolData.getTSymInfo());
        AGSubscribedSymbol subscribedSymbol = key == null ? null : symbolDatas.get(key);
        if (subscribedSymbol != null) {
            submitQueries(subscribedSymbol, resubmitQuery);
        }
    }

    private void submitQueries(AGSubscribedSymbol subscribedSymbol, boolean resubmitQuery) {
        for (int groupID : getGroupIDs(subscribedSymbol)) {
            positionProvider.submitQuery(resubmitQuery, groupID, subscribedSymbol);
            getPendingProvider().submitQuery(resubmitQuery, groupID, subscribedSymbol);
        }
    }

    private void removeQueries(int groupID, AGSubscribedSymbol subscribedSymbol) {
        positionProvider.removeQuery(groupID, subscribedSymbol);
        getPendingProvider().removeQuery(groupID, subscribedSymbol);
    }

    private OEFieldDataProvider getPendingProvider() {
        return OEServerConnection.getService(1021) != null ? pendingServerProvider : pendingProvider;
    }

    private static Set<Integer> getGroupIDs(AGSubscribedSymbol subscribedSymbol) {
        Set<Integer> groupIDs = new TreeSet<Integer>();
        for (FieldID fieldID : subscribedSymbol.getSubscribedFieldIDs()) {
            groupIDs.add(fieldID instanceof OEFieldID ? ((OEFieldID) fieldID).getAggregationGroupID() : 0);
        }
        return groupIDs;
    }

    /**
     * @throws OEConnectionException while the user is not logged in to the order server
     */
    public void authenticateToOEServer(int groupID, AGSubscribedSymbol subscribedSymbol) throws OEConnectionException {
        if (!OEServerConnection.isAuthenticated()) {
            throw new OEConnectionException("Not logged in to the order server; the queries of group " + groupID
                    + " for " + (subscribedSymbol == null ? null : subscribedSymbol.getLookupKey()) + " wait for the login");
        }
    }

    /**
     * @return the numbers of the accounts whose data the group sums
     */
    public HashSet<Integer> getSelectedAccounts(int groupID, AGSubscribedSymbol subscribedSymbol) {
        HashSet<Integer> accounts = new HashSet<Integer>();
        Integer temporaryAccount = temporaryGroups.get(groupID);
        if (temporaryAccount != null) {
            accounts.add(temporaryAccount);
            return accounts;
        }
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        List<String> chosen = OESettingsData.getDefaults().getStringListProperty(null,
                OrderEntryDefaults.AGGREGATE_MARKET_DATA_ACCOUNTS, OrderEntryDefaults.AGGREGATE_MARKET_DATA_ACCOUNTS_DELIMETER);
        for (Iterator<OEMessageAccount> iterator = accountCollection.iterator(); iterator.hasNext();) {
            OEMessageAccount account = iterator.next();
            OEFieldLong number = account.getLong(60);
            if (number == null) {
                continue;
            }
            OEField group = account.findField(610);
            if (groupID == 0 ? chosen.contains(account.getString(24)) : (group != null && group.getDataAsInt() == groupID)) {
                accounts.add(number.getInteger());
            }
        }
        return accounts;
    }

    /**
     * @return the filter of the group's queries: its accounts (60), rolled up into one (24580, as
     *         the other multi-account position queries ask, so that a symbol held in several of
     *         them is answered as one position; the pending query takes no such field), and the
     *         symbol (19); null when the group has no account
     */
    public OEMessage createAccountInfo(int queryType, int groupID, AGSubscribedSymbol subscribedSymbol) {
        HashSet<Integer> accounts = getSelectedAccounts(groupID, subscribedSymbol);
        if (accounts.isEmpty() || subscribedSymbol == null) {
            return null;
        }
        OEMessage accountInfo = OEMessageFactory.createOEMessage();
        for (Integer account : accounts) {
            accountInfo.addField(new OEFieldLong(60, account.intValue()));
        }
        accountInfo.addField(new OEFieldLong(24580, 1));
        Iterator<SymbolData> symbolDataList = subscribedSymbol.getSymbolDataList();
        String symbol = symbolDataList.hasNext() ? symbolDataList.next().getRentazoSymbol() : subscribedSymbol.getLookupKey();
        accountInfo.addField(new OEFieldString(19, symbol));
        return accountInfo;
    }

    /**
     * @return the id of a new group whose data are those of the account alone
     */
    public synchronized int addTemporaryAggregationGroup(int accountNumber) {
        while (temporaryGroups.containsKey(nextTemporaryGroupID)) {
            nextTemporaryGroupID = nextTemporaryGroupID >= LAST_TEMPORARY_GROUP_ID ? FIRST_TEMPORARY_GROUP_ID
                    : nextTemporaryGroupID + 1;
        }
        int groupID = nextTemporaryGroupID;
        temporaryGroups.put(groupID, accountNumber);
        nextTemporaryGroupID = groupID >= LAST_TEMPORARY_GROUP_ID ? FIRST_TEMPORARY_GROUP_ID : groupID + 1;
        return groupID;
    }

    public synchronized void removeTemporaryAggregationGroup(int groupID) {
        for (AGSubscribedSymbol subscribedSymbol : symbolDatas.values()) {
            if (getGroupIDs(subscribedSymbol).contains(groupID)) {
                removeQueries(groupID, subscribedSymbol);
            }
        }
        temporaryGroups.remove(groupID);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Order entry field subscriptions by aggregation group\n");
        for (Map.Entry<String, AGSubscribedSymbol> entry : symbolDatas.entrySet()) {
            builder.append(entry.getKey()).append(" groups ").append(getGroupIDs(entry.getValue()))
                    .append(" fields ").append(entry.getValue().subscribedFieldCount()).append('\n');
        }
        builder.append("single account groups ").append(temporaryGroups).append('\n');
        return builder.toString();
    }

    /** makes the queries that had to wait for the login */
    private class LogonHandler implements OEMessageReceivedHandler<OEMessageReceivedEvent> {
        @Override
        public void handleMessage(OEMessageReceivedEvent event) {
            OEMessage message = event.getMessage();
            if (message != null && message.getID() == 65 && !"AlreadyConnected".equals(message.getString(508))) {
                for (AGSubscribedSymbol subscribedSymbol : symbolDatas.values()) {
                    submitQueries(subscribedSymbol, false);
                }
            }
        }
    }
}

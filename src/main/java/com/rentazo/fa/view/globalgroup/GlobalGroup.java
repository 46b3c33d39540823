/*
 * Keeps a combined, sorted list of symbols for a group list, gathered from pending orders, targets
 * and position query results that belong to the group's accounts. The constructor starts a 2000 ms
 * Swing timer and tries to log in. Once a connection exists, setGroupList submits a background
 * position query, a pending-order query and a target subscription, each chosen by the group's
 * flags. Callbacks and the inner listeners only record symbols or targets and set the shared
 * haveNewUpdate flag. On a tick where that flag is set, the timer's UpdateAction clears it and
 * notifies result listeners, which can then rebuild the list through getSymbolList.
 */
package com.rentazo.fa.view.globalgroup;

import com.google.common.collect.Lists;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.ntarget.NTargetCollection;
import com.rentazo.fa.data.oe.ntarget.NTargetSubscriptionListener;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersListener;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.portfolio.PortfolioSubscriber;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEDataUpdateEvent;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Position events fill the three symbol lists. Pending-order, target and connection callbacks
 * mostly mark that an update is due, and the connection callbacks also start the queries.
 */
public class GlobalGroup implements NTargetSubscriptionListener, OEPendingOrdersListener, OEConnectionListener, PositionDataListener {
    private static final String OPTION_STR = ",o";
    private GroupList groupList;
    /**
     * Copy-on-write lists, so getSymbolList can iterate a snapshot while position callbacks add or
     * clear entries, without a ConcurrentModificationException.
     */
    private final List<String> openPositionsSymbolList = new CopyOnWriteArrayList<String>();
    private final List<String> closedPositionsSymbolList = new CopyOnWriteArrayList<String>();
    private final List<String> tradedTodaySymbolList = new CopyOnWriteArrayList<String>();
    /**
     * Filled only by TargetMessageListener; entries are matched by compareTo returning 0, not by
     * equals.
     */
    private final List<NTarget> targetsList = new CopyOnWriteArrayList<NTarget>();
    /**
     * The whole list is handed to PositionDataCollection with each position query; setGroupList
     * makes sure this instance is in it.
     */
    private final List<PositionDataListener> positionDataListeners = new CopyOnWriteArrayList<PositionDataListener>();
    private final List<GlobalGroupResultListener> resultListeners = new CopyOnWriteArrayList<GlobalGroupResultListener>();
    private GlobalGroup.TargetMessageListener targetMessageListener;
    /**
     * Dirty flag set by callbacks and cleared by UpdateAction, so several changes within one 2000
     * ms tick produce a single notification.
     */
    private boolean haveNewUpdate = false;
    private static final int TIME_BETWEEN_UPDATES = 2000;
    /**
     * Static, so the field refers to the timer started by the most recently constructed instance.
     */
    private static Timer updateTimer;
    PositionQuery query;
    /**
     * Set only by positionEventUpdate, on message IDs 24606 or 24628.
     */
    private boolean queryActive = false;
    /**
     * Stops setGroupList from submitting another pending query; only resetPendingQuery and
     * cleanupPendingData clear it.
     */
    private boolean pendingQueryActive = false;
    private GlobalGroup.PendingListener pendingDataListener = null;

    /**
     * Authentication errors, including a user cancel, are printed and swallowed, so construction
     * always completes and the timer is already running. Setup then comes through connectionExists
     * or connectionOpened.
     */
    public GlobalGroup(GroupList groupList) {
        this.groupList = groupList;
        updateTimer = new Timer(TIME_BETWEEN_UPDATES, new GlobalGroup.UpdateAction());
        updateTimer.start();
        // Registered before the login attempt so connection callbacks reach this instance.
        OEAuthenticationHelper.getInstance().addOEListener(this);

        try {
            this.authenticateToOEServer();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When already authenticated, calls connectionExists itself to register listeners and issue
     * the queries. Otherwise it blocks for up to 15000 ms in a synchronous login, rethrows a user
     * cancel, and throws when the login returns false.
     */
    private void authenticateToOEServer() throws Exception {
        boolean connected = OEAuthenticationHelper.getInstance().isAuthenticated();
        if (!connected) {
            try {
                connected = OEAuthenticator.synchronousLogin(null, 15000L);
            } catch (OEUserCancelException canceled) {
                throw canceled;
            }

            if (!connected) {
                throw new Exception("Not Connected");
            }
        } else {
            this.connectionExists(null);
        }

    }

    /**
     * Three independent parts run here. initPositions gates the position query and the target
     * subscription. The pending query is gated by pendingQueryActive instead, so calling this
     * twice with initPositions true clears and re-queries positions and resubscribes targets, but
     * keeps the first pending query until it is reset.
     */
    public void setGroupList(GroupList groupList, boolean initPositions) {
        this.groupList = groupList;
        if (groupList.containsPositionItem() && initPositions) {
            openPositionsSymbolList.clear();
            closedPositionsSymbolList.clear();
            // Adds this instance at most once, so duplicates never build up in the list handed to
            // the collection.
            if (!positionDataListeners.contains(this)) {
                positionDataListeners.add(this);
            }

            // Unregisters the listener list before a new position query is submitted with the same
            // list.
            PositionDataCollection.getInstance().removeListeners(positionDataListeners);
            List<OEMessageAccount> accountList = groupList.getAccountList();
            OEMessageAccountGroup accountGroup = null;

            try {
                // Merges every account of the group into one account group named after the group
                // list. Any exception here is printed and skips the position query.
                accountGroup = new OEMessageAccountGroup(groupList.getName());
                Iterator accountIterator = accountList.iterator();

                while(accountIterator.hasNext()) {
                    OEMessageAccount account = (OEMessageAccount)accountIterator.next();
                    accountGroup.addAll(account);
                }

                // position query runs off the event thread
                (new querySwingWorker(accountGroup, groupList)).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs when either pending flag is set and no query is active, regardless of
        // initPositions. An account whose number can't be read is printed and left out.
        if ((groupList.isShowMyPendingOrders() || groupList.isShowPendingOrders()) && !this.pendingQueryActive) {
            List<Integer> accounts = Lists.newArrayList();
            List<OEMessageAccount> accountList = groupList.getAccountList();
            Iterator accountIterator = accountList.iterator();

            while(accountIterator.hasNext()) {
                OEMessageAccount account = (OEMessageAccount)accountIterator.next();

                try {
                    accounts.add(account.getAccountNumber());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The old listener is unregistered before cleanUp nulls its map, and a fresh listener
            // replaces it, so orders collected for a previous account set are dropped.
            if (this.pendingDataListener != null) {
                PendingDataCollection.getInstance().removeListener(this.pendingDataListener);
                this.pendingDataListener.cleanUp();
            }

            this.pendingDataListener = new GlobalGroup.PendingListener();
            // The query carries the account numbers with empty symbol and exchange lists.
            PendingQuery pendingQuery = this.createPendingQuery(accounts, new ArrayList(), new ArrayList());
            PendingDataCollection.getInstance().submitQuery(pendingQuery, this.pendingDataListener);
            // Stays true until resetPendingQuery or cleanupPendingData, so later setGroupList
            // calls keep this query even if the group's accounts change.
            this.pendingQueryActive = true;
        }

        // With initPositions true, drops any existing subscription and subscribes a new listener
        // for the group's account numbers. A group without target items only drops an existing
        // subscription.
        if (groupList.containsTargetItem()) {
            if (initPositions) {
                if (this.targetMessageListener != null) {
                    this.targetMessageListener.clearTargetRequest();
                }

                this.targetMessageListener = new GlobalGroup.TargetMessageListener();
                PortfolioQueryRequest.Builder builder = PortfolioQueryRequest.builder();
                builder.queryTarget(2);
                builder.accountNumbers(this.getAccountNumbers());
                PortfolioQueryRequest targetRequest = builder.build();
                this.targetMessageListener.sendTargetRequest(targetRequest);
            }
        } else if (this.targetMessageListener != null) {
            this.targetMessageListener.clearTargetRequest();
        }

    }

    /**
     * Copies the three show flags in its constructor, on the calling thread, so the background run
     * uses the flags as they were when the query was requested.
     */
    class querySwingWorker extends SwingWorker<Object, Object> {
        final boolean showOpen;
        final boolean showClosed;
        final boolean showTraded;
        final OEMessageAccountGroup accountGroup;

        public querySwingWorker(OEMessageAccountGroup accountGroup, GroupList groupList) {
            this.showOpen = groupList.isShowOpenPositions();
            this.showClosed = groupList.isShowClosedPositions();
            this.showTraded = groupList.isShowTradedToday();
            this.accountGroup = accountGroup;
        }

        /**
         * Runs requestPositionData on the SwingWorker background thread; the null result is never
         * read because there is no done override.
         */
        protected Object doInBackground() throws Exception {
            GlobalGroup.this.requestPositionData(this.accountGroup, this.showOpen, this.showClosed, this.showTraded);
            return null;
        }
    }

    /**
     * Holds the pending-order messages from the server query, keyed by the display string of field
     * 253; getSymbolList reads them through getPendingOrders.
     */
    class PendingListener implements PendingDataListener {
        ConcurrentHashMap<String, OEMessage> pendingOrders = new ConcurrentHashMap();

        public PendingListener() {
        }

        /**
         * IDs 7 and 12 clear the map and fall through to the default break. IDs 26918 and 26928
         * store the message under field 253. ID 26923 clears the map, and ID 26927 removes the
         * entry for field 253. Other IDs and a null message change nothing. For example, 26918
         * with field 253 "A1" stores "A1", and a later 26927 with "A1" removes it; each change
         * sets the outer update flag.
         */
        public void queryUpdate(PendingEvent event) {
            OEMessage message = event.getOrderMessage();
            if (message != null) {
                int messageID = message.getID();
                switch(messageID) {
                    case 7:
                    case 12:
                        this.pendingOrders.clear();
                        GlobalGroup.this.haveNewUpdate = true;
                    default:
                        break;
                    case 26918:
                    case 26928:
                        OEField ordID = message.findField(253);
                        if (ordID != null && !this.pendingOrders.contains(ordID.getDisplayString())) {
                            this.pendingOrders.put(ordID.getDisplayString(), message);
                            GlobalGroup.this.haveNewUpdate = true;
                        }
                        break;
                    case 26923:
                        this.pendingOrders.clear();
                        GlobalGroup.this.haveNewUpdate = true;
                        break;
                    case 26927:
                        OEField ordId = message.findField(253);
                        if (ordId != null) {
                            this.pendingOrders.remove(ordId.getDisplayString());
                            GlobalGroup.this.haveNewUpdate = true;
                        }
                }
            }

        }

        /**
         * Returns 0, while the outer class's position getQueryType returns 1.
         */
        public int getQueryType() {
            return 0;
        }

        /**
         * Accepts every message, so only the switch in queryUpdate decides what is kept.
         */
        public boolean validateMessage(OEMessage message) {
            return true;
        }

        public void lostConnection() {
        }

        /**
         * Copies the current entries into a fresh list, so the caller can iterate it while the map
         * keeps changing.
         */
        public List<OrderMessage> getPendingOrders() {
            List<OrderMessage> pendings = Lists.newArrayList();
            Iterator keyIterator = this.pendingOrders.keySet().iterator();

            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                pendings.add(this.pendingOrders.get(key));
            }

            return pendings;
        }

        /**
         * Leaves the map null, so the listener must be removed from PendingDataCollection first,
         * which both callers do.
         */
        public void cleanUp() {
            this.pendingOrders.clear();
            this.pendingOrders = null;
        }
    }

    /**
     * Adds field 26929 with value 2 to the factory-built pending query message before wrapping it
     * in a PendingQuery.
     */
    private PendingQuery createPendingQuery(List<Integer> accounts, List<String> symbols, List<Integer> exchanges) {
        OEMessage queryMessage = OEMessageFactory.createPendingQueryMessage(accounts, null, null, symbols, exchanges, null, 1);
        int modifier = 2;
        queryMessage.addField(new OEFieldLong(26929, modifier));
        return PendingQuery.newQuery(queryMessage, 1);
    }

    /**
     * Called from querySwingWorker, so it runs off the thread that called setGroupList. Open and
     * traded-today give 1 | 8 = 9, closed alone gives 2, and no flags give 0.
     */
    protected void requestPositionData(OEMessageAccount messageAccount, boolean showOpen, boolean showClosed, boolean showTradedToday) {
        // query type is a bit mask of the requested position kinds
        int queryType = 0;
        if (showOpen) {
            queryType |= 1;
        }

        if (showClosed) {
            queryType |= 2;
        }

        if (showTradedToday) {
            queryType |= 8;
        }

        // The filtered message lists the accounts to query; see getFilteredMessage.
        OEMessage filteredMessage = this.getFilteredMessage(messageAccount);
        this.query = new PositionQuery(filteredMessage, queryType);
        PositionDataCollection.getInstance().submitQuery(this.query, this.positionDataListeners);
    }

    public boolean isQueryActive() {
        return this.queryActive;
    }

    private void setQueryActive(boolean active) {
        this.queryActive = active;
    }

    public boolean isPendingQueryActive() {
        return this.pendingQueryActive;
    }

    public void resetPendingQuery() {
        this.pendingQueryActive = false;
    }

    /**
     * Reads the field-60 entries of the account group, validates them through OEUtil and removes
     * duplicates with a HashSet, as far as OEField's equals and hashCode treat them as equal.
     * Field 248 gets the unique count. Each account field follows, then field 24 from the matching
     * account when the connection's collection knows it, and field 24580 = 1 closes the message.
     * For example, three distinct accounts give 248 = 3 followed by up to six fields, in HashSet
     * order.
     */
    private OEMessage getFilteredMessage(OEMessageAccount messageAccount) {
        OEMessage filteredMessage = OEMessageFactory.createOEMessage();
        Collection<OEField> accounts = OEUtil.validateAccounts(messageAccount.findFieldsVector(60));
        Set<OEField> accountNumbers = new HashSet(accounts);
        filteredMessage.addField(new OEFieldLong(248, accountNumbers.size()));
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        Iterator fieldIterator = accountNumbers.iterator();

        while(fieldIterator.hasNext()) {
            OEField field = (OEField)fieldIterator.next();
            filteredMessage.addField(field);
            OEMessageAccount anotherMessageAccount = accountCollection.getAccount(field.getDataAsInt());
            if (anotherMessageAccount != null) {
                filteredMessage.addField(anotherMessageAccount.findField(24));
            }
        }

        filteredMessage.addField(new OEFieldLong(24580, 1L));
        return filteredMessage;
    }

    /**
     * Duplicates are ignored, so a listener is notified once per tick.
     */
    public void addResultListener(GlobalGroupResultListener listener) {
        if (!this.resultListeners.contains(listener)) {
            this.resultListeners.add(listener);
        }

    }

    public void removeResultListener(GlobalGroupResultListener listener) {
        this.resultListeners.remove(listener);
    }

    /**
     * Unlike setGroupList, this also nulls the listener and clears pendingQueryActive, so the next
     * setGroupList submits a fresh query.
     */
    public void cleanupPendingData() {
        if (this.pendingDataListener != null) {
            PendingDataCollection.getInstance().removeListener(this.pendingDataListener);
            this.pendingDataListener.cleanUp();
        }

        this.pendingDataListener = null;
        this.pendingQueryActive = false;
    }

    /**
     * Looks up the order's field 60 value in the connection's account collection and checks that
     * the group's account list contains that account. Without an account collection the answer is
     * false.
     */
    private boolean isMessageForAccounts(OrderMessage message) {
        boolean isForAccounts = false;
        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        if (accounts != null) {
            List<OEMessageAccount> accountList = this.groupList.getAccountList();
            OEFieldLong accountField = message.getLong(60);
            OEMessageAccount account = accounts.getAccount(accountField.getInteger());
            isForAccounts = accountList.contains(account);
        }

        return isForAccounts;
    }

    /**
     * Same check for a target; an exception reading its account number counts as not belonging to
     * the group.
     */
    private boolean isMessageForAccounts(NTarget target) {
        boolean isForAccounts = false;
        OEAccountCollection accounts = OEServerConnection.getAccountCollection();
        if (accounts != null) {
            List<OEMessageAccount> accountList = this.groupList.getAccountList();

            try {
                int accountNumber = target.getAccountNumber();
                OEMessageAccount account = accounts.getAccount(accountNumber);
                isForAccounts = accountList.contains(account);
            } catch (Exception e) {
            }
        }

        return isForAccounts;
    }

    /**
     * Accounts whose number throws are skipped silently, so the result can be shorter than the
     * group's account list, and empty for a group without accounts.
     */
    private List<Integer> getAccountNumbers() {
        List<Integer> accountNumbers = new ArrayList();
        List<OEMessageAccount> accountList = this.groupList.getAccountList();
        Iterator accountIterator = accountList.iterator();

        while(accountIterator.hasNext()) {
            OEMessageAccount account = (OEMessageAccount)accountIterator.next();

            try {
                int accountNumber = account.getAccountNumber();
                accountNumbers.add(accountNumber);
            } catch (Exception e) {
            }
        }

        return accountNumbers;
    }

    /**
     * Rebuilds a fresh Vector each call, section by section, for every enabled flag. Order and
     * target sections skip only exact, case-sensitive duplicates. Position sections use
     * listContains, which ignores case and treats an unqualified symbol as matching any exchange.
     * Null checks on groupList guard each section, but the user name is read first.
     */
    public Vector<String> getSymbolList() {
        Vector<String> symbolEntries = new Vector();
        String loggedInUserName = OEServerConnection.getLoginCredentials().getUserName();
        String symbol;
        // When the server query has returned nothing, the master list snapshot is used instead;
        // only orders for the group's accounts count.
        if (this.groupList != null && this.groupList.isShowPendingOrders()) {
            List<OrderMessage> pendingOrdersList = Lists.newArrayList();
            if (this.pendingDataListener != null) {
                pendingOrdersList = this.pendingDataListener.getPendingOrders();
            }

            // fall back to the master list when the server query has nothing yet
            if (pendingOrdersList.isEmpty()) {
                OEPendingOrdersCollection pendingOrders = OEPendingOrdersCollection.getMasterList();
                pendingOrdersList = pendingOrders.getSnapShot();
            }

            Iterator pendingIterator = pendingOrdersList.iterator();

            // The inner do-while skips orders outside the group's accounts; breaking the label
            // ends the section once the iterator runs out.
            pendingLoop:
            while(true) {
                OrderMessage pendingOrderMessage;
                do {
                    if (!pendingIterator.hasNext()) {
                        break pendingLoop;
                    }

                    pendingOrderMessage = (OrderMessage)pendingIterator.next();
                } while(!this.isMessageForAccounts(pendingOrderMessage));

                symbol = OrderMessages.getSymbolWithExchange(pendingOrderMessage);
                // Option orders get the ",o" suffix, so an option and its underlying give separate
                // entries.
                if (pendingOrderMessage.isOption()) {
                    symbol = symbol + ",o";
                }

                if (!symbolEntries.contains(symbol)) {
                    symbolEntries.add(symbol);
                }
            }
        }

        String assignedUserName;
        // Same as the previous section, but keeps only orders whose field 9 string equals the
        // logged-in user name.
        if (this.groupList != null && this.groupList.isShowMyPendingOrders()) {
            List<OrderMessage> pendingOrdersList = Lists.newArrayList();
            if (this.pendingDataListener != null) {
                pendingOrdersList = this.pendingDataListener.getPendingOrders();
            }

            if (pendingOrdersList.isEmpty()) {
                OEPendingOrdersCollection pendingOrders = OEPendingOrdersCollection.getMasterList();
                pendingOrdersList = pendingOrders.getSnapShot();
            }

            Iterator myPendingIterator = pendingOrdersList.iterator();

            myPendingLoop:
            while(true) {
                OrderMessage pendingOrderMessage;
                do {
                    if (!myPendingIterator.hasNext()) {
                        break myPendingLoop;
                    }

                    pendingOrderMessage = (OrderMessage)myPendingIterator.next();
                } while(!this.isMessageForAccounts(pendingOrderMessage));

                assignedUserName = pendingOrderMessage.getString(9);
                // Calling equals on the logged-in name means a null field 9 value simply fails to
                // match.
                if (loggedInUserName.equals(assignedUserName)) {
                    symbol = OrderMessages.getSymbolWithExchange(pendingOrderMessage);
                    if (pendingOrderMessage.isOption()) {
                        symbol = symbol + ",o";
                    }

                    if (!symbolEntries.contains(symbol)) {
                        symbolEntries.add(symbol);
                    }
                }
            }
        }

        Iterator targetIterator;
        NTarget target;
        // Only pending targets for the group's accounts.
        if (this.groupList != null && this.groupList.isShowOpenTargets()) {
            targetIterator = this.targetsList.iterator();

            while(targetIterator.hasNext()) {
                target = (NTarget)targetIterator.next();
                if (target.isPending() && this.isMessageForAccounts(target)) {
                    symbol = this.getRentazoSymbolWithExchange(target.getSymbolData());
                    if (!symbolEntries.contains(symbol)) {
                        symbolEntries.add(symbol);
                    }
                }
            }
        }

        // Pending targets for the group's accounts that are also assigned to the logged-in user.
        if (this.groupList != null && this.groupList.isShowMyOpenTargets()) {
            targetIterator = this.targetsList.iterator();

            while(targetIterator.hasNext()) {
                target = (NTarget)targetIterator.next();
                if (target.isPending() && this.isMessageForAccounts(target)) {
                    assignedUserName = target.getAssignedUserName();
                    if (loggedInUserName.equals(assignedUserName)) {
                        symbol = this.getRentazoSymbolWithExchange(target.getSymbolData());
                        if (!symbolEntries.contains(symbol)) {
                            symbolEntries.add(symbol);
                        }
                    }
                }
            }
        }

        // Pending targets with a pending quantity above zero; a quantity of 0 leaves the symbol
        // out.
        if (this.groupList != null && this.groupList.isShowPendingTargets()) {
            targetIterator = this.targetsList.iterator();

            while(targetIterator.hasNext()) {
                target = (NTarget)targetIterator.next();
                if (target.isPending() && this.isMessageForAccounts(target) && target.getPendingQuantity() > 0L) {
                    symbol = this.getRentazoSymbolWithExchange(target.getSymbolData());
                    if (!symbolEntries.contains(symbol)) {
                        symbolEntries.add(symbol);
                    }
                }
            }
        }

        if (this.groupList != null && this.groupList.isShowMyPendingTargets()) {
            targetIterator = this.targetsList.iterator();

            while(targetIterator.hasNext()) {
                target = (NTarget)targetIterator.next();
                if (target.isPending() && this.isMessageForAccounts(target)) {
                    assignedUserName = target.getAssignedUserName();
                    if (loggedInUserName.equals(assignedUserName) && target.getPendingQuantity() > 0L) {
                        symbol = this.getRentazoSymbolWithExchange(target.getSymbolData());
                        if (!symbolEntries.contains(symbol)) {
                            symbolEntries.add(symbol);
                        }
                    }
                }
            }
        }

        // Every target for the group's accounts, pending or not.
        if (this.groupList != null && this.groupList.isShowAllTargets()) {
            targetIterator = this.targetsList.iterator();

            while(targetIterator.hasNext()) {
                target = (NTarget)targetIterator.next();
                if (this.isMessageForAccounts(target)) {
                    symbol = this.getRentazoSymbolWithExchange(target.getSymbolData());
                    if (!symbolEntries.contains(symbol)) {
                        symbolEntries.add(symbol);
                    }
                }
            }
        }

        // Every target for the group's accounts that is assigned to the logged-in user, pending or
        // not.
        if (this.groupList != null && this.groupList.isShowMyTargets()) {
            targetIterator = this.targetsList.iterator();

            while(targetIterator.hasNext()) {
                target = (NTarget)targetIterator.next();
                if (this.isMessageForAccounts(target)) {
                    assignedUserName = target.getAssignedUserName();
                    if (loggedInUserName.equals(assignedUserName)) {
                        symbol = this.getRentazoSymbolWithExchange(target.getSymbolData());
                        if (!symbolEntries.contains(symbol)) {
                            symbolEntries.add(symbol);
                        }
                    }
                }
            }
        }

        Iterator positionIterator;
        // With "ABC" already in the list, "ABC,7" is not added because an unqualified entry
        // matches any exchange. With "ABC,3" present, "ABC,7" is added.
        if (this.groupList != null && this.groupList.isShowOpenPositions()) {
            positionIterator = this.openPositionsSymbolList.iterator();

            while(positionIterator.hasNext()) {
                symbol = (String)positionIterator.next();
                if (!this.listContains(symbolEntries, symbol)) {
                    symbolEntries.add(symbol);
                }
            }
        }

        if (this.groupList != null && this.groupList.isShowClosedPositions()) {
            positionIterator = this.closedPositionsSymbolList.iterator();

            while(positionIterator.hasNext()) {
                symbol = (String)positionIterator.next();
                if (!this.listContains(symbolEntries, symbol)) {
                    symbolEntries.add(symbol);
                }
            }
        }

        if (this.groupList != null && this.groupList.isShowTradedToday()) {
            positionIterator = this.tradedTodaySymbolList.iterator();

            while(positionIterator.hasNext()) {
                symbol = (String)positionIterator.next();
                if (!this.listContains(symbolEntries, symbol)) {
                    symbolEntries.add(symbol);
                }
            }
        }

        // Natural String order, which is case-sensitive, so uppercase symbols sort before
        // lowercase ones.
        Collections.sort(symbolEntries);
        return symbolEntries;
    }

    /**
     * When the symbol request is complete, the result is symbol, comma and exchange number, for
     * example "ABC,7". Otherwise the symbology exchange code is used if it is non-empty. With no
     * exchange code, the bare symbol is returned.
     */
    private String getRentazoSymbolWithExchange(SymbolData symbolData) {
        if (symbolData.isRequestComplete()) {
            return symbolData.getRentazoSymbol() + "," + symbolData.getExchangeInt();
        } else {
            SymbologyInfo symbologyInfo = symbolData.getSymbologyInfo();
            String exchangeCode = symbologyInfo != null ? symbologyInfo.getExchangeCode() : null;
            return exchangeCode != null && !exchangeCode.isEmpty() ? symbolData.getRentazoSymbol() + "," + exchangeCode : symbolData.getRentazoSymbol();
        }
    }

    /**
     * Cuts at the first comma only when it is past position 0. "ABC,7,o" becomes "ABC", and
     * "ABC,o" also becomes "ABC", so an option suffix alone counts as qualification. A string
     * without a comma, or one starting with a comma, comes back unchanged.
     */
    private String removeExchange(String symbol) {
        String newStr = symbol;
        // 44 is ','
        int index = symbol.indexOf(44);
        if (index > 0) {
            newStr = symbol.substring(0, index);
        }

        return newStr;
    }

    // exchange-qualified symbols only match the same exchange or an unqualified entry
    private boolean listContains(Vector<String> list, String symbol) {
        String inSymbolExch = symbol;
        String inSymbolNoExch = this.removeExchange(symbol);
        boolean inSymbolHasExch = !inSymbolExch.equalsIgnoreCase(inSymbolNoExch);
        Iterator listIterator = list.iterator();

        while(listIterator.hasNext()) {
            String str = (String)listIterator.next();
            String listSymbolExch = str;
            String listSymbolNoExch = this.removeExchange(str);
            boolean listSymbolHasExch = !listSymbolExch.equalsIgnoreCase(listSymbolNoExch);
            if (inSymbolHasExch) {
                if (listSymbolHasExch) {
                    if (listSymbolExch.equalsIgnoreCase(inSymbolExch)) {
                        return true;
                    }
                } else if (listSymbolNoExch.equalsIgnoreCase(inSymbolNoExch)) {
                    return true;
                }
            } else if (listSymbolNoExch.equalsIgnoreCase(inSymbolNoExch)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Master-list callbacks only set the flag, and only for groups with order items. The order
     * itself is not stored here, because getSymbolList reads the snapshot later.
     */
    public void addedPendingOrder(OrderMessage orderMessage) {
        if (this.groupList.containsOrderItem()) {
            this.haveNewUpdate = true;
        }

    }

    public void removedPendingOrder(OrderMessage orderMessage) {
        if (this.groupList.containsOrderItem()) {
            this.haveNewUpdate = true;
        }

    }

    public void updatedPendingOrder(OrderMessage orderMessage) {
        if (this.groupList.containsOrderItem()) {
            this.haveNewUpdate = true;
        }

    }

    /**
     * Target-collection callbacks only mark an update; targetsList is filled by
     * TargetMessageListener, not here.
     */
    public void addTarget(NTarget inTarget) {
        if (this.groupList.containsTargetItem()) {
            this.haveNewUpdate = true;
        }

    }

    public void removeTarget(NTarget inTarget) {
        if (this.groupList.containsTargetItem()) {
            this.haveNewUpdate = true;
        }

    }

    public void changedTarget(NTarget target, Map<Integer, NTargetCollection.TargetTransaction> changedFieldIds) {
        if (this.groupList.containsTargetItem()) {
            this.haveNewUpdate = true;
        }

    }

    /**
     * Target-listener methods with nothing to do here: getAccounts and getSymbols return null, and
     * getTransactionFields returns an empty list.
     */
    public void clearAllTargets() {
    }

    public List<String> getAccounts() {
        return null;
    }

    public List<String> getSymbols() {
        return null;
    }

    public Collection<Integer> getTransactionFields() {
        return Collections.emptyList();
    }

    public void setAccounts(List<String> accounts) {
    }

    /**
     * Leaving the master list means the containsListener check in connectionExists and
     * connectionOpened passes again, so a reconnect repeats the full setup.
     */
    public void connectionClosed() {
        if (OEDebug.debug > 0) {
            StringOut.println("GGP.connectionClosed");
        }

        OEPendingOrdersCollection.getMasterList().removeListener(this);
        NTargetCollection.getInstance().removeTargetChangedListener(this);
        this.haveNewUpdate = true;
    }

    /**
     * The setup is keyed on whether the master list already holds this listener, so repeated calls
     * neither double-register nor resubmit queries.
     */
    public void connectionExists(String serverConnectionName) {
        if (OEDebug.debug > 0) {
            StringOut.println(1, "GGP.connectionExists");
        }

        if (!OEPendingOrdersCollection.getMasterList().containsListener(this)) {
            if (OEDebug.debug > 0) {
                StringOut.println(1, "GGP.connectionExists: addListener");
            }

            OEPendingOrdersCollection.getMasterList().addListener(this);
            NTargetCollection.getInstance().addTargetChangedListener(this);
            this.setGroupList(this.groupList, true);
            this.haveNewUpdate = true;
        }

    }

    /**
     * Same guarded setup as connectionExists, run when a connection opens.
     */
    public void connectionOpened(String serverConnectionName) {
        if (OEDebug.debug > 0) {
            StringOut.println(1, "GGP.connectionOpened");
        }

        if (!OEPendingOrdersCollection.getMasterList().containsListener(this)) {
            if (OEDebug.debug > 0) {
                StringOut.println(1, "GGP.connectionOpened: addListener");
            }

            OEPendingOrdersCollection.getMasterList().addListener(this);
            NTargetCollection.getInstance().addTargetChangedListener(this);
            this.setGroupList(this.groupList, true);
            this.haveNewUpdate = true;
        }

    }

    /**
     * Position-listener query type; PendingListener returns 0 for its own.
     */
    public int getQueryType() {
        return 1;
    }

    public void lostConnection() {
    }

    /**
     * Accepts exactly nine IDs: the seven that positionEventUpdate handles, plus 24605 and 24613,
     * which reach its default case.
     */
    public boolean validateMessage(OEMessage message) {
        boolean isValid = false;
        switch(message.getID()) {
            case 24586:
            case 24587:
            case 24588:
            case 24589:
            case 24605:
            case 24606:
            case 24613:
            case 24628:
            case 24631:
                isValid = true;
                break;
            default:
                break;
        }

        return isValid;
    }

    public void queryUpdate(PositionEvent event) {
        this.dataUpdate(event);
    }

    /**
     * Hands the event to InvokeLater and returns at once; dataUpdateLater runs when that deferred
     * task is invoked.
     */
    public final void dataUpdate(final OEDataUpdateEvent updateEvent) {
        (new InvokeLater(updateEvent) {
            public void run() {
                OEDataUpdateEvent parameter = (OEDataUpdateEvent)this.getObject();
                GlobalGroup.this.dataUpdateLater(parameter);
            }
        }).invoke();
    }

    /**
     * Only PositionEvent is handled; other update events are ignored.
     */
    private final void dataUpdateLater(OEDataUpdateEvent updateEvent) {
        if (updateEvent instanceof PositionEvent) {
            this.positionEventUpdate((PositionEvent)updateEvent);
        }

    }

    /**
     * ID 24586 adds the symbol to the open list, 24587 to the closed list, and 24588 or 24589 to
     * the traded-today list, each only once. For example, "ABC,7" arriving twice is added once and
     * flags one update. IDs 24606 and 24628 mark the query active, and 24631 clears all three
     * lists. Neither of those sets the update flag. An exception is printed and leaves updated
     * false.
     */
    private void positionEventUpdate(PositionEvent event) {
        OEPositionMessage msg = event.getPositionMessage();
        if (msg != null) {
            boolean updated = false;

            try {
                String symbol = msg.getSymbolWithExchange();
                if (msg.isOption()) {
                    symbol = symbol + ",o";
                }

                switch(msg.getID()) {
                    case 24586:
                        if (!this.openPositionsSymbolList.contains(symbol)) {
                            this.openPositionsSymbolList.add(symbol);
                            updated = true;
                        }
                        break;
                    case 24587:
                        if (!this.closedPositionsSymbolList.contains(symbol)) {
                            this.closedPositionsSymbolList.add(symbol);
                            updated = true;
                        }
                        break;
                    case 24588:
                    case 24589:
                        if (!this.tradedTodaySymbolList.contains(symbol)) {
                            this.tradedTodaySymbolList.add(symbol);
                            updated = true;
                        }
                        break;
                    default:
                        break;
                    case 24606:
                    case 24628:
                        this.setQueryActive(true);
                        break;
                    case 24631:
                        this.openPositionsSymbolList.clear();
                        this.closedPositionsSymbolList.clear();
                        this.tradedTodaySymbolList.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (updated) {
                this.haveNewUpdate = true;
            }
        }

    }

    /**
     * Each listener gets the current group list. The copy-on-write list lets a listener remove
     * itself during the loop.
     */
    public void notifyListeners() {
        Iterator listenerIterator = this.resultListeners.iterator();

        while(listenerIterator.hasNext()) {
            GlobalGroupResultListener listener = (GlobalGroupResultListener)listenerIterator.next();
            listener.updateGlobalGroup(this.groupList);
        }

    }

    public void userInfoReceived(OEMessage message) {
    }

    public void serviceUpdate(OEMessage message) {
    }

    /**
     * Linear scan that returns the first entry whose compareTo gives 0, or null when none does.
     */
    private NTarget findTarget(NTarget nTargetInQuestion) {
        NTarget foundTarget = null;
        Iterator targetIterator = this.targetsList.iterator();

        while(targetIterator.hasNext()) {
            NTarget nTargetOfList = (NTarget)targetIterator.next();
            if (nTargetOfList.compareTo(nTargetInQuestion) == 0) {
                foundTarget = nTargetOfList;
                break;
            }
        }

        return foundTarget;
    }

    /**
     * Same match rule as findTarget, returning only whether an entry exists.
     */
    private boolean targetListContains(NTarget nTargetInQuestion) {
        boolean found = false;
        Iterator targetIterator = this.targetsList.iterator();

        while(targetIterator.hasNext()) {
            NTarget nTargetOfList = (NTarget)targetIterator.next();
            if (nTargetOfList.compareTo(nTargetInQuestion) == 0) {
                found = true;
                break;
            }
        }

        return found;
    }

    class UpdateAction implements ActionListener {
        UpdateAction() {
        }

        // coalesces updates so listeners are notified at most once per timer tick
        public void actionPerformed(ActionEvent e) {
            // The flag is cleared before notifying, so an update set while listeners run is kept
            // for the next tick.
            if (GlobalGroup.this.haveNewUpdate) {
                GlobalGroup.this.haveNewUpdate = false;
                GlobalGroup.this.notifyListeners();
            }

        }
    }

    /**
     * One instance per target subscription made in setGroupList. Each callback builds a temporary
     * NTarget from the message only to locate the stored entry.
     */
    class TargetMessageListener extends PortfolioServiceAdapter implements PortfolioSubscriber {
        PortfolioQueryRequest targetRequest;

        public TargetMessageListener() {
        }

        /**
         * Merges into the stored target when found, and sets the update flag even when no match
         * exists.
         */
        public void targetDelta(OrderMessage message) {
            NTarget nTarget = new NTarget(message);
            NTarget foundTarget = GlobalGroup.this.findTarget(nTarget);
            if (foundTarget != null) {
                foundTarget.mergeMessage(message);
            }

            GlobalGroup.this.haveNewUpdate = true;
        }

        /**
         * Same as targetDelta: merges into a match if there is one and always flags an update.
         */
        public void targetModify(OrderMessage message) {
            NTarget nTarget = new NTarget(message);
            NTarget foundTarget = GlobalGroup.this.findTarget(nTarget);
            if (foundTarget != null) {
                foundTarget.mergeMessage(message);
            }

            GlobalGroup.this.haveNewUpdate = true;
        }

        /**
         * A create for a target that already matches by compareTo is ignored and does not flag an
         * update.
         */
        public void targetCreate(OrderMessage message) {
            NTarget nTarget = new NTarget(message);
            if (!GlobalGroup.this.targetListContains(nTarget)) {
                GlobalGroup.this.targetsList.add(nTarget);
                GlobalGroup.this.haveNewUpdate = true;
            }

        }

        /**
         * Removes the stored match, not the temporary NTarget, since the list holds only stored
         * instances.
         */
        public void targetRemove(OrderMessage message) {
            NTarget nTarget = new NTarget(message);
            NTarget foundTarget = GlobalGroup.this.findTarget(nTarget);
            if (foundTarget != null) {
                GlobalGroup.this.targetsList.remove(foundTarget);
                GlobalGroup.this.haveNewUpdate = true;
            }

        }

        public void portfolioQueryStarted() {
        }

        /**
         * Unsubscribes only once sendTargetRequest has stored a request.
         */
        public void clearTargetRequest() {
            if (this.targetRequest != null) {
                TMSystem.portfolioProvider().unsubscribe(this);
            }

        }

        /**
         * Drops any earlier subscription before subscribing with the new request.
         */
        public void sendTargetRequest(PortfolioQueryRequest targetRequest) {
            if (this.targetRequest != null) {
                this.clearTargetRequest();
            }

            this.targetRequest = targetRequest;
            TMSystem.portfolioProvider().subscribe(targetRequest, this);
        }
    }
}

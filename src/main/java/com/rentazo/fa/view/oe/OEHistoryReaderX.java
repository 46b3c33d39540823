/*
 * Keeps a per-account cache of order-entry server messages and routes them to history, pending,
 * position, summary and logon listeners after filtering. handleMessage is the entry point. Before
 * login it waits for message 65 to run doInit, which creates the OEHistoryDataX producer once and
 * applies the saved defaults. After login it handles edit replies and server-status messages
 * itself and passes every other message to delegateToChildren, which screens it with allowMessage,
 * clears the store on 55, adds each non-target message to oeServerMessagesStore and forwards
 * filter matches to the views. Account changes build filtered pending and position queries from
 * the ToolBarFilterData search criteria and submit them to the shared PendingDataCollection and
 * PositionDataCollection instances, while every read or change of the store synchronizes on the
 * store object itself.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolPrice;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEOvernightFilter;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerMessageStore;
import com.rentazo.fa.data.oe.OETargetMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OEUserCancelException;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.LogonDoneEvent;
import com.rentazo.fa.event.oe.OEDataUpdateEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.listeners.HistoryListener;
import com.rentazo.fa.view.oe.listeners.LogonDoneListener;
import com.rentazo.fa.view.oe.listeners.OEDataViewUpdateListener;
import com.rentazo.fa.view.oe.listeners.PendingListener;
import com.rentazo.fa.view.oe.listeners.PositionListener;
import com.rentazo.fa.view.oe.listeners.SummaryListener;
import com.rentazo.fa.view.oe.listeners.TradeListener;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class reads the server message store for data to display in the history table and
 * order entry history panel.
 */
public class OEHistoryReaderX implements Processor {

    /**
     * Set to this by the first doInit call. Once it is non-null, later doInit calls return early:
     * they only re-notify logon listeners, and only while not logged in, instead of rebuilding the
     * producer.
     */
    private OEHistoryReaderX self = null;

    /**
     * Current account for this reader; setAccount stores only OEMessageAccount values. Its ref ID
     * and its field-60 values drive allowMessage, isForAccount and accountGroupContains, which
     * read it without a null check, so delegateToChildren checks it first.
     */
    private OEMessageAccount account = null;
    /**
     * Created in doInit and set back to null in deInit. Many methods skip their work while it is
     * null, so history writes, summary events, position events and producer listener registrations
     * made before login have no effect.
     */
    private OEHistoryDataX historyDataProducer;

    /**
     * Checked once at the end of the base constructor; when it is true the constructor throws
     * OEUserCancelException and no reader is returned.
     */
    private boolean userCanceled = false;
    /**
     * Becomes true only after doInit returns normally in initComponents, and is cleared by
     * messages 7 and 61701; handleMessage uses it to choose between its pre-login and post-login
     * switch.
     */
    private boolean loggedIn = false;
    /**
     * When false, ID-16 messages carrying field 543 are kept out of the pending view, and the
     * pending query modifier changes from 2 to 6; it is changed through setDefaults.
     */
    private boolean showBasketOrders = true;
    /**
     * Clock time in milliseconds of the last request that found at least one valid account field;
     * doRefresh compares it with the current time to allow at most one request per second for
     * other accounts.
     */
    private long lastRefreshSent = 0L;
    /**
     * Toolbar filter whose search criteria shape both the server queries built in
     * getFilteredMessage and the local matching done in filteredMessage and
     * filteredPendingMessage; the constructor replaces this default with the caller's filter.
     */
    private ToolBarFilterData filterData = new ToolBarFilterData();
    /**
     * Local cache of the messages accepted by delegateToChildren. Every read, replay, edit, add
     * and clear synchronizes on this object, so iteration in DataIteratorThread and the edit
     * handlers never overlaps with a change.
     */
    private OEServerMessageStore oeServerMessagesStore = new OEServerMessageStore();
    /**
     * Collects buying power from message 47 and from trade messages, and submits its own query
     * after each position request; deInit disposes it but keeps the reference.
     */
    private BuyPower buyPower = new BuyPower();

    /**
     * Lock for doInit, so two login messages handled at the same time cannot both pass the self
     * check and build the producer.
     */
    protected Object semaphore = new Object();

    /**
     * Handed to the producer in doInit and in setTreatSellsAsShort; the account constructors
     * overwrite the true value set by the base constructor.
     */
    protected boolean treatSellsAsShort;

    /**
     * All listener lists are copy-on-write, so each notify loop iterates over a snapshot and a
     * listener may be added or removed on another thread while a notification is running.
     */
    List<HistoryListener> historyListeners = new CopyOnWriteArrayList<>();
    List<PendingListener> pendingListeners = new CopyOnWriteArrayList<>();
    List<LogonDoneListener> logonDoneListeners = new CopyOnWriteArrayList<>();
    List<PositionDataListener> positionDataListeners = new CopyOnWriteArrayList<>();
    List<OEDataViewUpdateListener> analyticsListeners = new CopyOnWriteArrayList<>();
    List<PendingDataListener> pendingDataListeners = new CopyOnWriteArrayList<>();
    /**
     * True from a message 55, which clears the store, until the next message 47. While it is true,
     * delegateToChildren does not pass ordinary cached messages to buyPower.
     */
    boolean refresh = false;
    /**
     * When true, requestOrderData sends only the pending query and skips the position and buying
     * power queries.
     */
    private boolean pendingOnly = false;

    /**
     * Key of the temporary history range that filteredPendingMessage adds to the search criteria
     * before each match and removes again afterwards.
     */
    public static final String pendingHistoryRangeKey = "pending.history.range.key";

    /**
     * Read once from the system properties when the class loads. When set, getFilteredMessage also
     * sends every non-empty alternate symbology ID of the symbol except the one named T.
     */
    private static final boolean alwaysSubmitTypedSymbol = Boolean.getBoolean("alwaysSubmitTypedSymbol");
    /**
     * Read once at class load; when set, no field 29 is added to queries, neither from the
     * symbol's own exchange nor from the exchange criteria.
     */
    private static final boolean AppendNoExchangeWithSymbolFilter = Boolean.getBoolean("APPendNoExchangeWithSymbolFilter");

    /**
     * Create new OEHistoryReaderX
     *
     * @param filterData default filter
     * @throws Exception OEUserCancelException
     */
    public OEHistoryReaderX(LogonDoneListener listener, ToolBarFilterData filterData) throws Exception {
        // The caller's filter replaces the one built at field initialization, so the reader and
        // its caller work on the same filter object.
        this.filterData = filterData;

        // Registered before any message can arrive, so this listener also receives the
        // LogonDoneEvent fired at the end of doInit.
        if (listener != null) {
            addLogonDoneListener(listener);
        }

        this.treatSellsAsShort = true;
        // The producer stays null until doInit runs after login.
        this.historyDataProducer = null;

        // Abort construction if the user canceled
        if (userCanceled == true) {
            StringOut.println("throwing user canceled");
            throw new OEUserCancelException();
        }
    }

    /**
     * Delegates with treatSellsAsShort set to true.
     */
    public OEHistoryReaderX(OEMessage account, LogonDoneListener listener, ToolBarFilterData filterData) throws Exception {
        this(account, true, listener, filterData);
    }

    public OEHistoryReaderX(OEMessage account,
                            boolean treatSellsAsShort,
                            LogonDoneListener listener,
                            ToolBarFilterData filterData)
            throws Exception {
        // Runs the base constructor first, so the filter and logon listener are in place before
        // the account request below reads the filter.
        this(listener, filterData);
        // Current account for this tab
        setAccount(account);
        // Sends the first pending and position requests for the account; because the producer is
        // still null here, no summary event is sent. If the message was not an OEMessageAccount,
        // getAccount() returns null and nothing is requested.
        handleAccountMessage(getAccount());
        // Assigned after the account request, which does not read it; the producer receives the
        // value later in doInit.
        this.treatSellsAsShort = treatSellsAsShort;
    }

    /**
     * Load listeners and set properties
     */
    protected void initComponents(OEMessage message) {
        // loggedIn becomes true only when doInit returns normally. An exception is printed and
        // leaves loggedIn false, so handleMessage keeps using its pre-login branch.
        try {
            doInit(message);
            loggedIn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispose() {
    }

    /**
     * Set the current account
     *
     * @param message the account message containing the current account number
     */
    public void setAccount(OEMessage message) {
        // Any other message type is ignored and leaves the previous account in place, so a
        // non-account message never clears the current account.
        if (message instanceof OEMessageAccount) {
            account = (OEMessageAccount) message;
        }
    }

    /**
     * Getter for property account.
     *
     * @return Value of property account.
     */
    public OEMessageAccount getAccount() {
        return account;
    }

    /**
     * Receives history messages and sends them to the historyDataProducer.
     * Only certain history message types are sent for processing.
     *
     * @param message the history message to process
     */
    public void handleHistoryMessage(OEMessage message) {
        // Messages that arrive before doInit creates the producer are dropped. For ID 16 the
        // action in field 25 decides: 99, 65315 and 65316 are written, 13 and 15 go to
        // cancelMessage, and any other action, or a field 25 that is not an OEFieldAction, is
        // ignored. IDs 47, 55, 75 and 89 are always written, and all other IDs are ignored.
        if (historyDataProducer == null) return;
        switch (message.getID()) {
            case 16:
                OEField field = message.findField(25);
                if (field instanceof OEFieldAction) {
                    switch (((OEFieldAction) field).getInteger()) {
                        case 99:
                        case 65315:
                        case 65316:
                            historyDataProducer.writeMessage(message);
                            break;
                        case 13:
                        case 15:
                            historyDataProducer.cancelMessage(message);
                            break;
                    }
                }
                break;
            case 47:
            case 55:
            case 75:
            case 89:
                historyDataProducer.writeMessage(message);
                break;
        }
    }

    /**
     * Sets the current account, requests its order data and notifies the summary listeners.
     *
     * @param message the account message to handle
     */
    public void handleAccountMessage(OEMessage message) {
        // The account is stored before the request, so the account that doRefresh compares against
        // is the same one; its same-account test then passes, and switching accounts is not held
        // back by the one-second limit.
        if (message instanceof OEMessageAccount) {
            setAccount(message);
            requestOrderData((OEMessageAccount) message);
            if (historyDataProducer != null) {
                historyDataProducer.notifySummaryListeners(new SummaryEvent(message));
            }
        }
    }

    /**
     * Requests order data for current account.
     */
    public void requestOrderData() {
        // Uses the stored account; a null account makes the overload return at once.
        requestOrderData(account);
    }

    /**
     * Create a History Iterator thread which traverses the history server store
     */
    public class DataIteratorThread extends Thread {
        /**
         * Processor that receives the stored messages. run casts it, so an object that does not
         * implement Processor ends in a ClassCastException that run catches and prints.
         */
        Object object = null;

        /**
         * The thread starts inside this constructor, so the object is already set when run reads
         * it; the no-argument constructor starts nothing.
         */
        public DataIteratorThread(Object object) {
            this.object = object;
            this.start();
        }

        public DataIteratorThread() {
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public Object getObject() {
            return object;
        }

        public void run() {
            try {
                // Holds the store lock for the whole replay, so delegateToChildren and the edit
                // handlers wait until every message has been passed to the processor. The iterator
                // is limited by the toolbar symbol unless the filter is disabled.
                synchronized (oeServerMessagesStore) {
                    Processor processor = (Processor) getObject();
                    for (Iterator<?> it = oeServerMessagesStore.iterator(getRequestBySymbol()); it.hasNext(); ) {
                        processor.processObject(it.next());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Thread to ask for a copy of the history data store
     *
     * @param processor the object to call process message on
     */
    public void requestOrderData(Processor processor) {
        // Returns at once. The replay runs on a new thread, so the processor is called off the
        // caller's thread and may still be running after this method has returned.
        new DataIteratorThread(processor);
    }

    /**
     * Synchronized copy of the history data store
     *
     * @param processor the object to call process message on
     */
    public void requestOrderDataSynchronous(Processor processor) {
        // Same replay as DataIteratorThread but on the caller's thread, so on return the processor
        // has seen every matching message unless an exception stopped the loop.
        try {
            synchronized (oeServerMessagesStore) {
                for (Iterator<?> it = oeServerMessagesStore.iterator(getRequestBySymbol()); it.hasNext(); ) {
                    processor.processObject(it.next());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A disabled filter yields null; otherwise the result is the toolbar filter's symbol, which
     * may itself be null. The store iterator receives this value directly.
     */
    protected String getRequestBySymbol() {
        String symbol = null;
        ToolBarFilterData filter = getFilter();
        if (!filter.isFilterDisabled()) {
            symbol = filter.getSymbol();
        }
        return symbol;
    }

    /**
     * Dump all Messages in the server message store to System.out
     * Diagnostic routine
     */
    public void dumpServerStore() {
        // Prints each stored message on the background thread started by requestOrderData, so
        // output may interleave with other logging.
        Processor stringOutProcessor = new Processor() {

            public Object processObject(Object object) {
                StringOut.println(object);
                return object;
            }
        };
        requestOrderData(stringOutProcessor);
    }

    /**
     * Request pending and position data for the account
     * according to the current filter
     */
    protected void requestOrderData(OEMessageAccount messageAccount) {
        // Does nothing for a null account, or when doRefresh refuses because the connection is
        // down or the last request was under a second ago for a different account.
        if (messageAccount == null) return;
        if (doRefresh(messageAccount)) {
            // Refresh Order Records for Current Account
            OEMessage logMessage = OEMessageFactory.createOEMessage();

            // Filter Type
            OEFieldLong typeRefID = new OEFieldLong(15, messageAccount.getRefID());
            logMessage.setType(typeRefID);

            logMessage.addField(new OEFieldLong(78, 1));

            // Drop the report type if an account tabbed frame is open
            ILFrame[] currentFrames = WindowManager.getInstance().getCurrentFrames();
            for (int i = 0; i < currentFrames.length; i++) {
                if (currentFrames[i] instanceof OEAccountTabbedFrameZ) {
                    logMessage.deleteAllField(78);
                    break;
                }
            }

            logMessage.addField(OESettingsData.getIDNum());

            // Connection ID
            logMessage.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

            // Request for this Account
            Collection<OEField> accountNumbers = OEUtil.validateAccounts(messageAccount.findFieldsVector(60));
            // Requests go out only when at least one account field survives validation; otherwise
            // lastRefreshSent stays unchanged, so the next call is not rate-limited.
            if (!accountNumbers.isEmpty()) {
                logMessage.addField(new OEFieldLong(248, accountNumbers.size()));
                for (OEField accountField : accountNumbers) {
                    logMessage.addField(accountField);
                }
                // Reset filter type
                if (accountNumbers.size() == 1) {
                    typeRefID.setInteger(messageAccount.getRefID());
                }

                // The system property dontSendAccountPending suppresses the pending query; it is
                // read on every call, so changing the property takes effect on the next request.
                if (!Boolean.getBoolean("dontSendAccountPending")) {
                    requestPendingData(messageAccount);
                }

                // Position and buying power queries are skipped in pending-only mode.
                if (!isPendingOnly()) {
                    requestPositionData(messageAccount);
                }

                // Recorded after the queries are sent, which starts the one-second window that
                // doRefresh checks.
                lastRefreshSent = System.currentTimeMillis();
            }
        }
    }

    public void setPendingOnly(boolean b) {
        pendingOnly = b;
    }

    public boolean isPendingOnly() {
        return pendingOnly;
    }

    /**
     * Builds the query message shared by the pending and position requests: the count of distinct
     * validated account fields in field 248, each account field followed by field 24 of the
     * matching account when the connection's account collection knows it, then the filter
     * criteria. A queryType of 1 marks a pending query and adds field 26929; other values come
     * from the position listeners.
     */
    private OEMessage getFilteredMessage(OEMessageAccount messageAccount, int queryType) {
        OEMessage logMessage = OEMessageFactory.createOEMessage();

        // Request for this Account
        Collection<OEField> accounts = OEUtil.validateAccounts(messageAccount.findFieldsVector(60));
        // The HashSet drops duplicate account fields, as OEField equality decides, so the count
        // written to field 248 is the number of distinct account fields that follow it.
        Set<OEField> accountNumbers = new HashSet<>(accounts);
        logMessage.addField(new OEFieldLong(248, accountNumbers.size()));
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        for (OEField accountField : accountNumbers) {
            logMessage.addField(accountField);
            OEMessageAccount anotherMessageAccount = accountCollection.getAccount(accountField.getDataAsInt());
            if (anotherMessageAccount != null) {
                logMessage.addField(anotherMessageAccount.findField(24));
            }
        }
        // Filter properties
        OESearchCriteria searchCriteria = filterData.getSearchCriteria();
        // Ensures the message carries none of the filter fields before they are added from the
        // search criteria below.
        logMessage.deleteAllField(19);
        logMessage.deleteAllField(42);
        logMessage.deleteAllField(29);
        logMessage.deleteAllField(882);
        logMessage.deleteAllField(104);
        logMessage.deleteAllField(9);
        logMessage.deleteAllField(253);

        // A toolbar symbol takes precedence; otherwise the default symbol string is looked up in
        // the master user's portfolio, which may also give null.
        SymbolData symbolData = searchCriteria.getToolBarSymbolData();
        String symbol = searchCriteria.getDefaultSymbol();
        if (symbolData == null) {
            symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
        }

        // symbol can have alt symbologies
        if (symbolData != null) {
            // With symbol data present, its own symbol string replaces the typed default before
            // the blank check below.
            symbol = symbolData.getRentazoSymbol();
            if (alwaysSubmitTypedSymbol) {
                for (String altID : SymbologyInfo.ALL_SYMBOLOGIES) {
                    if (!"T".equalsIgnoreCase(altID)) {
                        String symbolAltID = symbolData.getAlternateID(altID);
                        if (symbolAltID != null && !symbolAltID.isEmpty()) {
                            logMessage.addField(new OEFieldString(19, symbolAltID));
                        }
                    }
                }
            }
        }
        // A single non-blank symbol wins over the symbol list. For example, a blank default with a
        // symbol map holding two lists of two strings each adds four field-19 entries and no
        // exchange.
        if ((symbol != null) && (symbol.trim().length() > 0)) {
            logMessage.addField(new OEFieldString(19, symbol));
            // Spread and multi-leg symbols send no exchange, and an exchange of 0 is never sent; a
            // single-leg symbol on exchange 5 adds field 29 with 5 here, and the exchange criteria
            // below may add further field-29 entries.
            if ((symbolData != null) && !SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                int exchangeID = symbolData.getExchangeInt();
                if ((exchangeID != 0) && !AppendNoExchangeWithSymbolFilter) {
                    logMessage.addField(new OEFieldLong(29, exchangeID));
                }
            }
        } else {
            Map<String, SymbolStringList> symbolsMap = searchCriteria.getSymbolList();
            // Start with the data in the SymbolsMap if it is defined
            for (SymbolStringList symbolStringList : symbolsMap.values()) {
                for (String symbolString : symbolStringList.getSymbolStrings()) {
                    logMessage.addField(new OEFieldString(19, symbolString));
                }
            }
        }
        // Destination, exchange and user name follow the same pattern: the single default value
        // when it is non-blank or non-zero, otherwise every entry from the matching criteria map.
        String dest = searchCriteria.getDefaultDest();
        if ((dest != null) && (dest.trim().length() > 0)) {
            logMessage.addField(new OEFieldString(42, dest));
        } else {
            Map<String, Collection<String>> destsMap = searchCriteria.getDestinationList();
            // Start with the data in the DestinationsMap if it is defined
            for (Collection<String> destsCollection : destsMap.values()) {
                for (String destString : destsCollection) {
                    logMessage.addField(new OEFieldString(42, destString));
                }
            }
        }
        // Exchange 0 is skipped both as the default and inside the list, so a zero exchange never
        // reaches the query.
        if (!AppendNoExchangeWithSymbolFilter) {
            int exchangeInt = searchCriteria.getDefaultExchangeInt();
            if (exchangeInt != 0) {
                logMessage.addField(new OEFieldLong(29, exchangeInt));
            } else {
                Map<OELogViewItem, Collection<Integer>> exchangesMap = searchCriteria.getExchangeList();
                // Start with the data in the ExchangesMap if it is defined
                for (Collection<Integer> exchangesCollection : exchangesMap.values()) {
                    for (Integer exchInt : exchangesCollection) {
                        if (exchInt.intValue() != 0) {
                            logMessage.addField(new OEFieldLong(29, exchInt.intValue()));
                        }
                    }
                }
            }
        }
        // Issuer, user data and main order ID have no list form; each is added only when it is
        // non-blank.
        String issuerStr = searchCriteria.getDefaultIssuer();
        if ((issuerStr != null) && (issuerStr.trim().length() > 0)) {
            logMessage.addField(new OEFieldString(882, issuerStr));
        }
        String refID = searchCriteria.getDefaultUserData();
        if ((refID != null) && (refID.trim().length() > 0)) {
            logMessage.addField(new OEFieldString(104, refID));
        }
        String orderID = searchCriteria.getDefaultMainOrderID();
        if ((orderID != null) && (orderID.trim().length() > 0)) {
            logMessage.addField(new OEFieldString(253, orderID));
        }
        String userName = searchCriteria.getDefaultUserName();
        if ((userName != null) && (userName.trim().length() > 0)) {
            logMessage.addField(new OEFieldString(9, userName));
        } else {
            Map<String, Collection<String>> usersMap = searchCriteria.getUserList();
            // User names are deduplicated across all map entries before they are added, unlike
            // symbols and destinations, which are added as they come and may repeat.
            HashSet<String> distinctNames = new HashSet<>();
            // Start with the data in the UsersMap if it is defined
            for (Collection<String> usersCollection : usersMap.values()) {
                for (String nameString : usersCollection) {
                    distinctNames.add(nameString);
                }
            }
            for (String distinctName : distinctNames) {
                logMessage.addField(new OEFieldString(9, distinctName));
            }
        }
        // Field 24580 is added for a query type of 16, or when there are two or more distinct
        // accounts and the producer exists and shows neither done-away-only nor overnight-only
        // data. With one account it is added only for type 16.
        if ((accountNumbers.size() > 1 && historyDataProducer != null && !historyDataProducer.isDoneAwayDataOnly()
                && !historyDataProducer.isOverNightDataOnly()) || queryType == 16) {
            logMessage.addField(new OEFieldLong(24580, 1));
        }
        // Pending queries carry modifier 2, or 6 when basket orders are hidden.
        if (queryType == 1) {
            int modifier = 2;
            if (!showBasketOrders) {
                modifier = 6;
            }
            logMessage.addField(new OEFieldLong(26929, modifier));
        }
        return logMessage;
    }

    /**
     * Prints the nanoseconds elapsed since start and the gap since the previous checkpoint, then
     * returns the elapsed value for the next call; with now 1000 and last 300 it prints 1000 and a
     * gap of 700.
     */
    protected long showNanos(String text, long start, long last) {
        long now = (System.nanoTime() - start);
        long gap = (now - last);
        StringOut.println(text + " " + now + " nano seconds, last gap " + gap);
        return now;
    }

    /**
     * Null when the filter's history start is today; otherwise the start date, which
     * requestPositionData passes to the position query as the report date.
     */
    private Date historyDate = null;

    /**
     * Submits the position and buying power queries for the account.
     */
    protected void requestPositionData(OEMessageAccount messageAccount) {
        // The query type is the bitwise OR of every position listener's type, so listeners of
        // types 1 and 4 give 5; the four system properties below can then clear bits 1, 2, 8 and 4
        // one at a time.
        long start = System.nanoTime();
        long last = 0;
        PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
        int queryType = 0;
        for (PositionDataListener listener : positionDataListeners) {
            queryType |= listener.getQueryType();
        }
        // System properties can exclude individual query types
        if (Boolean.getBoolean("dontSendAccountOpenPos")) {
            queryType &= ~1;
        }
        if (Boolean.getBoolean("dontSendAccountClosedPos")) {
            queryType &= ~2;
        }
        if (Boolean.getBoolean("dontSendAccountAverage")) {
            queryType &= ~8;
        }
        if (Boolean.getBoolean("dontSendAccountHistory")) {
            queryType &= ~4;
        }

        // historyDate is refreshed from the current filter here, because the second removeBit call
        // and setHistoryDate both read it.
        queryType = Util.removeBit(queryType, 16);
        updateHistoryDate();
        if (historyDate != null) {
            queryType = Util.removeBit(queryType, 24587);
        }
        OEMessage messageQuery = getFilteredMessage(messageAccount, queryType);
        PositionQuery query = new PositionQuery(messageQuery, queryType, (queryType != 16));

        // Modifier bits depend on the final query type and on the producer's display flags.
        long modifier = getPositionQueryModifier(queryType);
        query.setModifier(modifier);
        query.setHistoryDate(historyDate); // report history as of this date
        last = showNanos("Begin position query", start, last);
        // The previous query for this listener list is compared by hash code; when there is none,
        // or the hash differs, the listeners are removed from the collection before the new query
        // is submitted with them.
        PositionQuery previousQuery = positionDataCollection.getQuery(positionDataListeners);

        // If new criteria different from old, remove existing listeners
        if (previousQuery == null || previousQuery.hashCode() != query.hashCode()) {
            if (previousQuery != null) {
                StringOut.println("remove old query: " + previousQuery.hashCode());
            }
            positionDataCollection.removeListeners(positionDataListeners);
            last = showNanos("Remove position listeners", start, last);
        }
        last = showNanos("Submit position query " + query.hashCode() + ", " + query.getModifier() + " : ", start, last);
        positionDataCollection.submitQuery(query, positionDataListeners);
        // For a dated history query the collection is marked only when a previous query existed
        // and its hash differs, so a first query leaves the mark unset.
        if (historyDate != null) {
            if (previousQuery != null && query != null && previousQuery.hashCode() != query.hashCode()) {
                positionDataCollection.setHistoryQuerySubmitted();
            }
        }
        last = showNanos("Submit buying power query", start, last);
        // ask for buying power for this account
        buyPower.buildQueryMessage(messageAccount);
        buyPower.submitQuery();
        last = showNanos("Position query sent", start, last);
    }

    private List<Integer> getSelectedAccounts(OEMessageAccount messageAccount) {
        HashSet<Integer> accounts = new HashSet<>();
        Collection<OEField> accountNumbers = OEUtil.validateAccounts(messageAccount.findFieldsVector(60));
        for (OEField field : accountNumbers) {
            accounts.add(field.getDataAsInt());
        }
        return new ArrayList<>(accounts);
    }

    /**
     * Pending data is requested only when the filter's history start is today; for a past start
     * date only the final timing line is printed.
     */
    protected void requestPendingData(OEMessageAccount messageAccount) {
        long start = System.nanoTime();
        long last = 0;
        OEFieldDateTime dateTime = new OEFieldDateTime(filterData.getSearchCriteria().getHistoryStart());
        if (dateTime.isTodayActual()) {
            OEMessage messageQuery = getFilteredMessage(messageAccount, 1);
            // Query type 1 here matches the pending modifier that getFilteredMessage adds for type
            // 1.
            PendingQuery pendingQuery = PendingQuery.newQuery(messageQuery, 1);

            // The query is null when it cannot be built
            if (pendingQuery != null) {
                last = showNanos("Begin Pending Query", start, last);
                PendingDataCollection pendingDataCollection = PendingDataCollection.getInstance();
                // Listeners stay attached when the new query has the same hash code as the one
                // they already follow; submitQuery is called in both cases.
                PendingQuery previousQuery = pendingDataCollection.getQuery(pendingDataListeners);
                // If new criteria different from old, remove existing listeners
                if (previousQuery == null || previousQuery.hashCode() != pendingQuery.hashCode()) {
                    pendingDataCollection.removeListeners(pendingDataListeners);
                    last = showNanos("Remove pending listeners", start, last);
                }
                last = showNanos("Submit pending query " + pendingQuery.hashCode() + " : ", start, last);
                pendingDataCollection.submitQuery(pendingQuery, pendingDataListeners);
            } else {
                StringOut.stackTrace("Malformed Query");
            }
        }
        last = showNanos("Pending query sent", start, last);
    }

    /**
     * Re-derived on every position request, so changing the filter from a past date back to today
     * clears the history date.
     */
    private void updateHistoryDate() {
        OEFieldDateTime dateTime = new OEFieldDateTime(filterData.getSearchCriteria().getHistoryStart());
        historyDate = (dateTime.isTodayActual()) ? null : dateTime.getDate();
    }

    /**
     * Builds the position query modifier bits for the given query type.
     */
    private long getPositionQueryModifier(int queryType) {
        // Each query-type bit adds its own modifier bits. For example, queryType 5 with
        // done-away-only and overnight-only set, no other flag and feature 66 off gives 2 from the
        // history branch, 0x8000000 for history and 4 for the bit-1 branch, 0x8000006 in total.
        long modifier = 0;
        boolean fxAllowed = UserData.getMasterUser().isFeatureEnabled(66);
        if ((queryType & 4) == 4) {
            // Modifier bits
            if (historyDataProducer != null) {
                if (historyDataProducer.isDoneAwayDataOnly()) {
                    modifier |= 2L;
                }
                if (historyDataProducer.isKeySymbolSideDest()) {
                    modifier |= 1L;
                }
                if (historyDataProducer.isOriginalOrderID()) {
                    modifier |= 0x800L;
                }
                if (fxAllowed) {
                    modifier |= 0x1000000000L;
                }
            }
            // Set for every history query, even when the producer is null and the
            // producer-dependent bits above are skipped.
            modifier |= 0x8000000L;
        }
        if ((queryType & 1) == 1) {
            if (historyDataProducer != null && historyDataProducer.isOverNightDataOnly()) {
                modifier |= 4L;
            }
        }
        // A bit-8 query adds 0x20000000, plus 0x1000000000 when feature 66 is on; because the bits
        // are ORed, the history branch setting the same bit does no harm.
        if ((queryType & 8) == 8) {
            modifier |= 0x20000000L;
            if (fxAllowed) {
                modifier |= 0x1000000000L;
            }
        }
        return modifier;
    }

    /**
     * Refresh at most once a second, unless the request is for the current account.
     */
    protected boolean doRefresh(OEMessageAccount accountInfo) {
        // Nothing is sent while disconnected. When connected, a request is allowed once more than
        // 1000 ms have passed since lastRefreshSent, or sooner for the current account number;
        // with lastRefreshSent 10,000 and now 10,500 only the current account passes. An exception
        // from the comparison, as with a null current account, leaves the answer false.
        boolean doRefresh = false;
        if (OEServerConnection.isConnected()) {
            if ((lastRefreshSent + 1000) < System.currentTimeMillis()) {
                doRefresh = true;
            } else {
                try {
                    if (accountInfo.getAccountNumber() == getAccount().getAccountNumber()) {
                        doRefresh = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return doRefresh;
    }

    /**
     * Summary events go through the producer, so they are dropped before doInit.
     */
    public void handleSummary(OEMessage message) {
        if (historyDataProducer != null) {
            historyDataProducer.notifySummaryListeners(new SummaryEvent(message));
        }
    }

    /**
     * Matches the message against the filter with a temporary range from 0 to the criteria's
     * latest date added under the pending key, then removes it again. A matching ID-16 basket
     * execution is rejected when basket orders are hidden, and ID 604 is accepted even when the
     * filter rejects it.
     */
    protected boolean filteredPendingMessage(OEMessage message) {
        boolean returnValue;
        ToolBarFilterData filterData = getFilter();
        OESearchCriteria searchCriteria = filterData.getSearchCriteria();

        Date historyEndDate = searchCriteria.findLatestDate();

        searchCriteria.addHistoryRange(pendingHistoryRangeKey, 0, historyEndDate.getTime());
        MessageTableRowAdaptor row = new MessageTableRowAdaptor(message);
        returnValue = filterData.isMatch(row);
        if (returnValue) {
            if (message.getID() == 16) {
                if (isBasketExecution(message)) {
                    if (!showBasketOrders) {
                        returnValue = false;
                    }
                }
            }
        } else if (message.getID() == 604) {
            returnValue = true;
        }
        searchCriteria.removeHistoryRange(pendingHistoryRangeKey);
        return returnValue;
    }

    /**
     * Any field 543 marks a basket execution, whatever its value.
     */
    protected boolean isBasketExecution(OEMessage message) {
        return message.findField(543) != null;
    }

    /**
     * This method sends messages to the history and pending views, if they match the filter.
     */
    protected void delegateToViews(OEMessage message) {
        // History and pending listeners each get an event built from its own message.copy() call,
        // and the same message can reach both views when it matches both filters.
        message.checkSum();
        boolean filteredMessage = filteredMessage(message);
        if (filteredMessage) {
            notifyHistoryListeners(new HistoryEvent(message.copy()));
        }
        filteredMessage = filteredPendingMessage(message);
        if (filteredMessage) {
            notifyPendingListeners(new PendingEvent(message.copy()));
        }
        message.checkSum();
    }

    /**
     * Position messages that match the filter go only to the producer's position listeners, not to
     * the history or pending listeners.
     */
    protected void delegateToViews(OEPositionMessage message) {
        boolean filteredMessage = filteredMessage(message);
        if (filteredMessage) {
            if (historyDataProducer != null) {
                historyDataProducer.notifyPositionListeners(new PositionEvent(message));
            }
        }
    }

    public void init() {
    }

    /**
     * Set the default date range on the filter from the saved start date,
     * falling back to the current date if it cannot be parsed.
     */
    protected void setHistoryRange(OrderEntryDefaults defaults) {
        // Both range ends are the same moment. A saved start that parses gives a range on that
        // date; an unparsable value falls back to a new NCalendar for both ends.
        Date historyStart = null;
        Date historyEnd = null;
        DateFormat df = DateFormat.getDateInstance();
        try {
            String sDate = defaults.getProperty(null, "oe.key.history.log.start.date");
            GregorianCalendar endGC = new NCalendar();
            endGC.setTime(df.parse(sDate));
            historyStart = endGC.getTime();
        } catch (ParseException pe) {
            GregorianCalendar endGC = new NCalendar();
            historyStart = endGC.getTime();
        }
        historyEnd = historyStart;
        // Stored under DefaultHistoryRange, the key that removeHistoryRange restores when no
        // ranges are left.
        addHistoryRange("DefaultHistoryRange", historyStart, historyEnd);
    }

    /**
     * Create a list of message types from a comma separated list of message types
     *
     * @param logstatus comma separated message types
     * @return list of message types
     */
    public List<Integer> parseStatus(String logstatus) {
        // Tokens are split on commas and parsed with Integer.valueOf, so blanks or non-numbers
        // throw NumberFormatException. Status 12 also adds 65315 and 65316 just before itself, so
        // "5,12" gives 5, 65315, 65316, 12; duplicates are kept.
        List<Integer> statusIDs = new Vector<>();
        StringTokenizer st = new StringTokenizer(logstatus, ",");
        Integer status;
        while (st.hasMoreTokens()) {
            status = Integer.valueOf(st.nextToken());
            if (status.intValue() == 12) {
                statusIDs.add(Integer.valueOf(65315));
                statusIDs.add(Integer.valueOf(65316));
            }
            statusIDs.add(status);
        }
        return statusIDs;
    }

    /**
     * Notifies only after doInit has set self, so before the first login nothing is sent.
     */
    public void doReInit(OEMessage loginMessage) {
        if (self != null) {
            notifyLogonDoneListeners(new LogonDoneEvent(loginMessage));
        }
    }

    public void doInit(OEMessage loginMessage) {
        // The first caller sets self and builds the state under the semaphore; later callers
        // re-notify logon listeners when not logged in and return without touching the producer.
        synchronized (semaphore) {
            if (self != null) {
                if (!isLoggedIn()) {
                    doReInit(loginMessage);
                }
                return;
            } else {
                self = this;
            }
            // Falls back to a fresh OrderEntryDefaults when the cloned settings cannot be read, so
            // initialization still completes and logon listeners are still notified.
            OrderEntryDefaults defaults = null;
            try {
                defaults = OESettingsData.getClonedDefaults();
            } catch (Exception e) {
                defaults = new OrderEntryDefaults();
                StringOut.println("unable to read user settings - using default set");
                e.printStackTrace();
            }

            // The default range is put on the filter before the producer receives that filter.
            setHistoryRange(defaults);

            if (historyDataProducer == null) {
                // Create the history producer
                historyDataProducer = new OEHistoryDataX();
            }

            // The producer shares this reader's filter object, so later filter changes are seen by
            // both.
            historyDataProducer.setFilter(getFilter());

            // Set up the defaults in the HistoryDataProducer
            historyDataProducer.setDefaults(isShowPositionsOnly(defaults),
                    isShowDoneAwayOnly(defaults),
                    isKeySymbolSideDest(defaults),
                    isOriginalOrderID(defaults));
            // Passes the current value, including any change made through setTreatSellsAsShort
            // before login.
            historyDataProducer.setTreatSellAsShort(treatSellsAsShort);
            // Notify listeners that the setup is done
            notifyLogonDoneListeners(new LogonDoneEvent(loginMessage));
        }
    }


    /*
     * Methods to Add and Remove Table/Panel Listeners for Order Entry
     */
    public void addSummaryListener(SummaryListener summaryListener) {
        // Before doInit a summary listener reaches only buyPower, because the producer does not
        // exist yet.
        if (historyDataProducer != null) {
            historyDataProducer.addSummaryListener(summaryListener);
        }
        if (buyPower != null) {
            buyPower.addSummaryListener(summaryListener);
        }
    }

    public void addTradedListener(TradeListener tradeListener) {
        // Traded, position and execution history listeners are forwarded only to an existing
        // producer, so listeners added before doInit or after deInit are not kept.
        if (historyDataProducer != null) {
            historyDataProducer.addTradedListener(tradeListener);
        }
    }

    public void addPositionListener(PositionListener positionListener) {
        if (historyDataProducer != null) {
            historyDataProducer.addPositionListener(positionListener);
        }
    }

    public void addPositionDataListener(PositionDataListener positionDataListener) {
        // Stored locally and attached to a query only when requestPositionData submits one; their
        // query types are ORed into that query.
        positionDataListeners.add(positionDataListener);
    }

    public void addExecutionHistoryListener(HistoryListener historyListener) {
        if (historyDataProducer != null) {
            historyDataProducer.addExecutionHistoryListener(historyListener);
        }
    }

    public void addHistoryListener(HistoryListener historyListener) {
        // History and pending listeners are held here, not by the producer, so they can be
        // registered before login.
        historyListeners.add(historyListener);
    }

    public void removeHistoryListener(HistoryListener historyListener) {
        historyListeners.remove(historyListener);
    }

    public void notifyHistoryListeners(HistoryEvent historyEvent) {
        for (HistoryListener historyListener : historyListeners) {
            historyListener.dataUpdate(historyEvent);
        }
    }

    /**
     * Clears whatever list it is given.
     */
    protected void removeHistoryListeners(List<?> listeners) {
        listeners.clear();
    }

    public void addPendingListener(PendingListener pendingListener) {
        pendingListeners.add(pendingListener);
    }

    public void removePendingListener(PendingListener pendingListener) {
        pendingListeners.remove(pendingListener);
    }

    public void notifyPendingListeners(PendingEvent event) {
        for (PendingListener pendingListener : pendingListeners) {
            pendingListener.dataUpdate(event);

        }
    }

    protected void removePendingListeners(List<?> listeners) {
        listeners.clear();
    }

    public void addPendingDataListener(PendingDataListener pendingDataListener) {
        // Attached to PendingDataCollection when requestPendingData submits a query.
        pendingDataListeners.add(pendingDataListener);
    }


    public void addAnalyticsListener(OEDataViewUpdateListener listener) {
        analyticsListeners.add(listener);
    }

    public void removeAnalyticsListener(OEDataViewUpdateListener listener) {
        analyticsListeners.remove(listener);
    }

    public void notifyAnalyticsListener(OEDataUpdateEvent event) {
        for (OEDataViewUpdateListener listener : analyticsListeners) {
            listener.dataUpdate(event);
        }
    }

    public void addLogonDoneListener(LogonDoneListener logonDoneListener) {
        logonDoneListeners.add(logonDoneListener);
    }

    public void removeLogonDoneListener(LogonDoneListener logonDoneListener) {
        logonDoneListeners.remove(logonDoneListener);
    }

    public void notifyLogonDoneListeners(LogonDoneEvent event) {
        for (LogonDoneListener logonDoneListener : logonDoneListeners) {
            logonDoneListener.dataUpdate(event);
        }
    }

    protected void removeLogonDoneListeners(List<?> listeners) {
        listeners.clear();
    }

    /**
     * Removes the listeners from the shared collection before clearing the list, so later queries
     * start with an empty list.
     */
    protected void removePositionListeners(List<PositionDataListener> listeners) {
        PositionDataCollection collection = PositionDataCollection.getInstance();
        collection.removeListeners(listeners);
        listeners.clear();
    }

    protected void removePendingDataListeners(List<PendingDataListener> listeners) {
        // Same order as for positions: detach from the shared pending collection, then clear the
        // local list.
        PendingDataCollection pendingCollection = PendingDataCollection.getInstance();
        pendingCollection.removeListeners(listeners);
        listeners.clear();
    }

    /*
     * Methods to  get the values of the panel
     */
    protected boolean isShowPositionsOnly(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.show.overnight.only", false);
        }
        return returnBool;
    }

    protected boolean isShowDoneAwayOnly(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
        }
        return returnBool;
    }

    protected boolean isKeySymbolSideDest(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
        }
        return returnBool;
    }

    protected boolean isOriginalOrderID(OrderEntryDefaults defaults) {
        boolean returnBool = false;
        if (defaults != null) {
            returnBool = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);
        }
        return returnBool;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Dispose the producers and de-register all listeners
     */
    public void deInit() {
        // The producer is disposed and dropped, so producer listener registration, history writes
        // and summary events have no effect afterwards; buyPower is disposed but keeps its
        // reference.
        if (historyDataProducer != null) {
            historyDataProducer.dispose();
            historyDataProducer = null;
        }
        if (buyPower != null) {
            buyPower.dispose();
        }
        removeHistoryListeners(historyListeners);
        removePendingListeners(pendingListeners);
        removeLogonDoneListeners(logonDoneListeners);
        removePositionListeners(positionDataListeners);
        removePendingDataListeners(pendingDataListeners);
    }

    /**
     * Returns -1 when no number can be read: an exception from an account message, or a
     * non-account message whose field 60 is missing or is not an OEFieldLong.
     */
    protected int getAccountNumber(OEMessage message) {
        int number = -1;

        if (message instanceof OEMessageAccount) {
            try {
                number = ((OEMessageAccount) message).getAccountNumber();
            } catch (Exception e) {
            }
        } else {
            OEField field = message.findField(60);
            if (field instanceof OEFieldLong) {
                number = ((OEFieldLong) field).getInteger();
            }
        }
        return number;
    }

    /**
     * Returns -1 when no account is set.
     */
    public int getAccountNumber() {
        int number = -1;
        if (account != null) {
            number = getAccountNumber(account);
        }
        return number;
    }

    /**
     * Changes the shared filter's toolbar symbol; the next request uses it both in the query and
     * in getRequestBySymbol.
     */
    public void setLinkedSymbolName(String linkedSymbolName) {
        OESearchCriteria searchCriterea = getFilter().getSearchCriteria();
        searchCriterea.setToolBarSymbol(linkedSymbolName);
    }

    /**
     * Message 47 also fires the buying-power-changed notice; trade messages only update the value,
     * and any other message is ignored.
     */
    protected void setBuyPower(OEMessage message) {
        if (message.getID() == 47) {
            buyPower.setBuyPower(message);
            buyPower.sendBuyPowerChanged();
        } else if (message instanceof OETradeMessage) {
            buyPower.setBuyPower(message);
        }
    }

    /**
     * True only when field 245 is an OEFieldLong holding 2.
     */
    protected boolean isOption(OEMessage sourceMessage) {
        OEField field = sourceMessage.findField(245);
        boolean isOption = false;

        if (field instanceof OEFieldLong) {
            int fieldType = ((OEFieldLong) field).getInteger();
            if (fieldType == 2) {
                isOption = true;
            }
        }
        return isOption;
    }

    protected boolean isKeepAlive(OEMessage message) {
        return (message.getID() == 54);
    }

    /**
     * Reads the message type field, not the ID: a long type of 1 marks order tracking, which
     * allowMessage rejects.
     */
    protected boolean isOrderTracking(OEMessage message) {
        OEField field = message.getType();
        if (field instanceof OEFieldLong) {
            if (((OEFieldLong) field).getInteger() == 1) {
                return (true);
            }
        }
        return (false);
    }

    protected boolean isDataChange(int messageID) {
        switch (messageID) {
            case 72:
                return true;
            default:
                return false;
        }
    }

    /**
     * IDs 72, 2 and 3 pass allowMessage without any account check.
     */
    protected boolean isMessageMarker(int messageID) {
        switch (messageID) {
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * It performs the following actions:
     * - delegates messages to the views (tables)
     * - updates buying power
     * - clears server message store when a refresh starts
     *
     * @param message OEMessage
     */
    protected void delegateToChildren(OEMessage message) {
        // Nothing is cached or forwarded until an account is set. The switch runs before the store
        // add, so on 55 the store is cleared and the 55 itself becomes the first entry of the new
        // cache.
        if (account != null) {
            if (allowMessage(message)) {
                switch (message.getID()) {
                    case 47:
                        // Message 47 ends a refresh: buying power is set here and, because refresh
                        // is now false, the same 47 reaches setBuyPower a second time below.
                        setBuyPower(message);
                        refresh = false;
                        StringOut.println("cache refresh done - notify views");
                        StringOut.println("views notified");
                        break;
                    case 55:
                        // Clear the server message store
                        synchronized (oeServerMessagesStore) {
                            refresh = true;
                            oeServerMessagesStore.clear();
                            StringOut.println("clearing cache");
                        }
                        break;
                }
                // Target messages are neither cached nor shown through this path.
                if (!(message instanceof OETargetMessage)) {
                    synchronized (oeServerMessagesStore) {
                        oeServerMessagesStore.add(message);
                    }
                    // During a refresh, cached messages do not update buying power; it is brought
                    // up to date when 47 arrives.
                    if (!refresh) {
                        setBuyPower(message);
                    }
                    if (message instanceof OEPositionMessage) {
                        delegateToViews((OEPositionMessage) message);
                    } else {
                        delegateToViews(message);
                    }
                }
            }
        }
    }

    /**
     * Decides whether delegateToChildren caches and shows a message, and fires some notifications
     * as a side effect. Messages whose long type is -2 are pending updates: they may reach pending
     * listeners here but always return false, so they are never cached.
     */
    private boolean allowMessage(OEMessage message) {
        OEField messageTypeField = message.getType();
        if (messageTypeField instanceof OEFieldLong) {
            if (((OEFieldLong) messageTypeField).getInteger() == -2) // pending
            {
                // Pending 55 and 47 go to pending listeners without filtering; other pending
                // messages must match the pending filter and belong to the account.
                if ((message.getID() == 55) || (message.getID() == 47)) {
                    notifyPendingListeners(new PendingEvent(message));
                } else {
                    if (filteredPendingMessage(message)) {
                        int refID = getAccount().getRefID();
                        int messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
                        if (isPendingForAccount(refID, messageSubID, message)) {
                            if (OEDebug.debug > 0) {
                                StringOut.println("pending message " + message.getString(17) + ", pending refresh = " + message.isRefresh());
                            }
                            notifyPendingListeners(new PendingEvent(message));
                        }
                    }
                }
                return false;
            }
        }
        // Position messages skip every other check, including the account check.
        if (isPositionMessage(message)) {
            return true;
        }
        if (message.isMetaOrder()) {
            return false;
        }

        // With hideStrategyParent, top-level strategy messages are dropped; otherwise strategy
        // children are dropped unless they are echoes or debug echoing is on. Contingent strategy
        // children bypass both rules.
        if (!message.isContingentStrategyChild()) {
            if (OEServerConnection.hideStrategyParent) {
                if (message.isStrategy() && !message.isStrategyChild()) {
                    return false;
                }
            } else {
                if (message.isStrategyChild() && !message.isStrategyChildEcho() && !OEServerConnection.debugEchoStrategyChild) {
                    return false;
                }
            }
        }

        if (isKeepAlive(message)) {
            return false;
        }

        if (isOrderTracking(message)) {
            return false;
        }

        int messageID = message.getID();

        if (isDataChange(messageID)) {
            return true;
        }

        if (isMessageMarker(messageID)) {
            return true;
        }

        int refID = getAccount().getRefID();
        // IDs 47, 24613, 55 and 24606 notify logon listeners before the account check, whether or
        // not the message is accepted.
        switch (messageID) {
            case 47:
            case 24613:
                notifyLogonDoneListeners(new LogonDoneEvent(message));
                break;
            case 55:
            case 24606:
                notifyLogonDoneListeners(new LogonDoneEvent(message));
                break;
            default:
                break;
        }
        // A numeric type field is the sub ID compared with the account's ref ID; otherwise the ref
        // ID hash of the message's account number is used.
        int messageSubID = 0;
        if (messageTypeField instanceof OEFieldLong) {
            messageSubID = ((OEFieldLong) messageTypeField).getInteger();
        } else {
            messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
        }
        return isForAccount(refID, messageSubID, message);
    }

    private boolean isPositionMessage(OEMessage message) {
        return (message instanceof OEPositionMessage);
    }

    /**
     * Targets and meta orders never count. A match is a ref ID equal to a non-group sub ID, a ref
     * ID of 0, a group ref ID that equals the sub ID or whose fields include the message's account
     * number, or a sub ID of 0 whose account-number hash equals the ref ID.
     */
    private boolean isPendingForAccount(int refID, int messageSubID, OEMessage message) {
        if (!message.isTarget() && !message.isMetaOrder()) {
            if (message.isContingentStrategyChild() || !message.isStrategyChild() || message.isStrategyChildEcho()) {
                if (refID == messageSubID && !OEMessageAccountGroup.isGroupAccountNumber(messageSubID)) {
                    return true;
                } else if (refID == 0) {
                    return true;
                } else if (OEMessageAccountGroup.isGroupAccountNumber(refID)) {
                    if (refID == messageSubID) {
                        return true;
                    } else if (accountGroupContains(getAccountNumber(message))) {
                        return true;
                    }
                }
                if (messageSubID == 0) {
                    messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
                    if (refID == messageSubID) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Linear scan of the current account's field-60 values; fields that are not OEFieldLong are
     * skipped.
     */
    protected boolean accountGroupContains(int accountNumber) {
        Enumeration<OEField> enumeration = getAccount().findFields(60);
        for (; enumeration.hasMoreElements(); ) {
            Object obj = enumeration.nextElement();
            if (obj instanceof OEFieldLong) {
                if (accountNumber == ((OEFieldLong) obj).getInteger()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stricter than the pending rule: a ref ID of 0 matches only a sub ID of 0, while IDs 55 and
     * 47 with a sub ID of 0 are accepted for any group or other account. For a non-group ref ID of
     * 12 and message ID 16 with sub ID 0, the account number's hash is compared with 12.
     */
    protected boolean isForAccount(int refID, int messageSubID, OEMessage message) {
        boolean isForAccount = false;
        if (refID == messageSubID && !OEMessageAccountGroup.isGroupAccountNumber(messageSubID)) {
            isForAccount = true;
        } else if (refID == 0 && messageSubID == 0) {
            isForAccount = true;
        } else if (OEMessageAccountGroup.isGroupAccountNumber(refID)) {
            // group
            if (refID == messageSubID) {
                isForAccount = true;
            } else {
                if (messageSubID == 0) {
                    if (accountGroupContains(getAccountNumber(message))) {
                        isForAccount = true;
                    } else if (message.getID() == 55 ||
                            message.getID() == 47) {
                        isForAccount = true;
                    }
                }
            }
        } else if (messageSubID == 0) {
            if (message.getID() == 55 ||
                    message.getID() == 47) {
                isForAccount = true;
            } else {
                messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
                if (refID == messageSubID) {
                    isForAccount = true;
                }
            }
        }
        return isForAccount;
    }

    public void handleMessage() {
    }

    /**
     * Handles a message received from the order entry server.
     *
     * @param event the received message event
     */
    public void handleMessage(OEMessageReceivedEvent event) {
        // Before login only 65 acts, by running doInit; 7 and 61701 keep loggedIn false and
        // everything else is dropped. After login, 7 and 61701 log out and re-notify listeners,
        // 496 to 499 apply manual edits, 503 and 535 are handled here, and all other messages go
        // to delegateToChildren.
        OEMessage message = event.getMessage();
        if (!loggedIn) {
            switch (message.getID()) {
                case 7:
                case 61701:
                    loggedIn = false;
                    break;
                case 65:
                    initComponents(message);
                    break;
            }
        } else {
            switch (message.getID()) {
                case 7:
                case 61701:
                    loggedIn = false;
                    doReInit(message);
                    break;
                case 496:
                    // A reply carrying field 73 means the edit failed; the error is posted at
                    // severity 30 and the store is left unchanged.
                    if (message.findField(73) != null) {
                        logMessage("message.error.edit.away.failed", 30);
                    } else {
                        removeDoneAway(message);
                    }
                    break;
                case 497:
                    if (message.findField(73) != null) {
                        logMessage("message.error.edit.away.failed", 30);
                    } else {
                        updateDoneAway(message);
                    }
                    break;
                case 498:
                    if (message.findField(73) != null) {
                        logMessage("message.error.edit.position.failed", 30);
                    } else {
                        removePosition(message);
                    }
                    break;
                case 499:
                    if (message.findField(73) != null) {
                        logMessage("message.error.edit.position.failed", 30);
                    } else {
                        updatePosition(message);
                    }
                    break;
                case 503: {
                    Iterator<OEField> iterator = message.findFieldsIterator(504);
                    // Notify the position listeners for each symbol price
                    while (iterator.hasNext()) {
                        // Each field 504 yields one position event carrying its symbol; with no
                        // producer the events are built but not sent.
                        OEFieldSymbolPrice symPrice = (OEFieldSymbolPrice) iterator.next();
                        PositionEvent positionEvent = new PositionEvent(symPrice.getSymbol());
                        if (historyDataProducer != null) {
                            historyDataProducer.notifyPositionListeners(positionEvent);
                        }
                    }
                    break;
                }
                case 535: {
                    // Only status code 1003 in field 179 is acted on; when field 190 is true,
                    // order data is requested again through doRefresh.
                    OEFieldLong fieldLong = message.getLong(179);
                    if (fieldLong != null) {
                        if (fieldLong.getDataAsInt() == 1003) {
                            OEFieldBoolean fieldBoolean = message.getBoolean(190);
                            if (fieldBoolean != null) {
                                if (fieldBoolean.getBoolean()) {
                                    StringOut.println("Position server is now available");
                                    requestOrderData();
                                } else {
                                    StringOut.println("Lost connection to position server");
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    // Target messages are wrapped as OETargetMessage, which delegateToChildren
                    // keeps out of the store and the views.
                    if (message.isTarget()) {
                        message = new OETargetMessage(message);
                    }
                    delegateToChildren(message);
                    break;
            }
        }
    }

    /**
     * Posts with no format arguments; the resource string still passes through MessageFormat, so
     * quotes and braces in it follow MessageFormat rules.
     */
    protected void logMessage(String messageKey, int severityLevel) {
        Object[] parameters = new Object[0];
        logMessage(messageKey, severityLevel, parameters);
    }

    protected void logMessage(String messageKey, int severityLevel, Object[] parameters) {
        // The key is looked up in the order entry resources and formatted with the parameters
        // before being posted with code 8 and the given severity.
        String errorString = OrderEntryStrings.resourceHandler.getString(messageKey);
        String message = MessageFormat.format(errorString, parameters);
        OEServerConnection.postServerMessageEvent(8, severityLevel, message);
    }

    /**
     * Removes every cached trade message that matches the symbol under the overnight filter, logs
     * the removal and asks for fresh data; without field 19 nothing happens and nothing is logged.
     */
    protected void removePosition(OEMessage removeMessage) {
        synchronized (oeServerMessagesStore) {
            OEOvernightFilter filter = new OEOvernightFilter();
            OEField symbolField = removeMessage.findField(19);
            if (symbolField != null) {
                filter.addField(symbolField);
                Iterator<?> iter = oeServerMessagesStore.iterator(filter);
                // Matches are collected first and removed after the loop, so the store is not
                // changed while its iterator is in use.
                List<Object> tobeRemoved = new ArrayList<>();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    if (obj instanceof OETradeMessage) {
                        tobeRemoved.add(obj);
                    }
                }
                oeServerMessagesStore.removeAll(tobeRemoved);
                Object[] parameters = new Object[]{symbolField.getDisplayString()};
                logMessage("message.information.position.remove", 20, parameters);
                // Runs with the store lock held; because it targets the current account, doRefresh
                // lets it through even within the one-second window.
                requestOrderData();
            }
        }
    }

    /**
     * For each matching cached trade message, shares from field 22 overwrite both fields 36 and
     * 22, the price from field 61 is written to both 62 and 61 with the update's symbol and
     * field-348 currency, and fields 110 and 348 are copied.
     */
    protected void updatePosition(OEMessage updateMessage) {
        synchronized (oeServerMessagesStore) {
            OEOvernightFilter filter = new OEOvernightFilter();
            OEField symbolField = updateMessage.findField(19);

            if (symbolField != null) {
                // set up argument string for log line
                Object[] parameters = new Object[3];
                parameters[0] = symbolField.getDisplayString();

                filter.addField(symbolField);
                Iterator<?> iter = oeServerMessagesStore.iterator(filter);
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    if (obj instanceof OETradeMessage) {
                        OETradeMessage message = (OETradeMessage) obj;
                        OEFieldLong sharesTradeField = updateMessage.getLong(22);

                        if (sharesTradeField != null) {
                            // replace the open shares with the shares traded field
                            message.replaceField(new OEFieldLong(36, sharesTradeField.getInteger()));
                            message.replaceField(updateMessage.findField(22));
                            parameters[1] = sharesTradeField.getDisplayString();
                        }

                        // replace avg price
                        OEFieldDouble priceField = updateMessage.getDouble(61);
                        if (priceField != null) {
                            String symbol = updateMessage.getSymbol();
                            String currency = updateMessage.getString(348);
                            message.replaceField(new OEFieldPrice(62, priceField.getDouble(), symbol, currency));
                            // replace the price as well
                            message.replaceField(new OEFieldPrice(61, priceField.getDouble(), symbol, currency));
                            parameters[2] = priceField.getDisplayString();
                        }

                        message.replaceField(updateMessage.findField(110));
                        message.replaceField(updateMessage.findField(348));
                    }
                }
                logMessage("message.information.position.adjust", 20, parameters);
                requestOrderData();
            }
        }
    }


    /**
     * Matches by field 17 with a plain OEFilter rather than the overnight filter, and does not
     * request fresh data afterwards, unlike removePosition.
     */
    protected void removeDoneAway(OEMessage removeMessage) {
        synchronized (oeServerMessagesStore) {
            OEFilter filter = new OEFilter();
            OEField orderIDClient = removeMessage.findField(17);
            if (orderIDClient != null) {
                // set up argument string for log line
                Object[] parameters = new Object[2];
                parameters[0] = removeMessage.getSymbol();
                parameters[1] = orderIDClient.getDisplayString();

                filter.addField(orderIDClient);
                Iterator<?> iter = oeServerMessagesStore.iterator(filter);
                List<Object> tobeRemoved = new ArrayList<>();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    if (obj instanceof OETradeMessage) {
                        tobeRemoved.add(obj);
                    }
                }
                oeServerMessagesStore.removeAll(tobeRemoved);
                logMessage("message.information.done.away.remove", 20, parameters);
            }
        }
    }

    /**
     * Shares from field 36 become field 22 on each matching trade message; actual trades also take
     * the update's field 36, while other messages get field 37 with the same count.
     */
    protected void updateDoneAway(OEMessage updateMessage) {
        synchronized (oeServerMessagesStore) {
            OEFilter filter = new OEFilter();
            OEField orderIDClient = updateMessage.findField(17);
            if (orderIDClient != null) {
                // set up argument string for log line
                Object[] parameters = new Object[4];
                parameters[0] = updateMessage.getSymbol();
                parameters[1] = orderIDClient.getDisplayString();

                OEFieldLong sharesTradeField = updateMessage.getLong(36);
                if (sharesTradeField != null) {
                    parameters[2] = sharesTradeField.getDisplayString();
                }
                OEFieldDouble priceField = updateMessage.getDouble(62);
                if (priceField != null) {
                    parameters[3] = priceField.getDisplayString();
                }

                filter.addField(orderIDClient);
                Iterator<?> iter = oeServerMessagesStore.iterator(filter);
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    if (obj instanceof OETradeMessage) {
                        OETradeMessage message = (OETradeMessage) obj;
                        // replace the shares traded with the done shares
                        if (sharesTradeField != null) {
                            message.replaceField(new OEFieldLong(22, sharesTradeField.getInteger()));
                            if (message.isATrade()) {
                                message.replaceField(updateMessage.findField(36));
                            } else {
                                message.replaceField(new OEFieldLong(37, sharesTradeField.getInteger()));
                            }
                        }

                        // replace donePrice
                        if (priceField != null) {
                            String symbol = updateMessage.getSymbol();
                            String currency = updateMessage.getString(348);
                            message.replaceField(new OEFieldPrice(62, priceField.getDouble(), symbol, currency));
                        }

                        // Replace destination
                        message.replaceField(updateMessage.findField(42));
                        message.replaceField(updateMessage.findField(104));
                        message.replaceField(updateMessage.findField(226));

                        // Replace either commission or fee
                        OEField flatFee = updateMessage.findField(93);
                        if (flatFee != null) {
                            message.replaceField(updateMessage.findField(93));
                            // Remove commission. One or the other but not both
                            message.deleteAllField(92);
                        } else {
                            message.replaceField(updateMessage.findField(92));
                            // Remove fee
                            message.deleteAllField(93);
                        }

                        // Recompute the commission
                        message.replaceField(message.computeCommission());
                        message.replaceField(updateMessage.findField(348));

                        // update the option fields if option
                        if (message.isOption()) {
                            message.replaceField(updateMessage.findField(388));
                            message.replaceField(updateMessage.findField(694));
                            message.replaceField(updateMessage.findField(377));
                            message.replaceField(updateMessage.findField(836));
                            message.replaceField(updateMessage.findField(379));
                            message.replaceField(updateMessage.findField(378));
                            message.replaceField(updateMessage.findField(376));
                            message.replaceField(updateMessage.findField(1397));
                        }
                    }
                }
                logMessage("message.information.done.away.adjust", 20, parameters);
            }
        }
    }

    /**
     * Lets this reader be its own replay target: each OEMessage is run through the view filters
     * again. Overload resolution picks the OEMessage version here, so position messages take the
     * history and pending path too.
     */
    public Object processObject(Object object) {
        if (object instanceof OEMessage) {
            delegateToViews((OEMessage) object);
        }
        return object;
    }

    /**
     * Same as handleAccountMessage; a non-account message is ignored.
     */
    public void accountChanged(OEMessage orderMessage) {
        handleAccountMessage(orderMessage);
    }

    public ToolBarFilterData getFilter() {
        return filterData;
    }

    /**
     * Stores the range in epoch milliseconds under the given key.
     */
    public void addHistoryRange(String key, Date historyStart, Date historyEnd) {
        getFilter().getSearchCriteria().addHistoryRange(key, historyStart.getTime(), historyEnd.getTime());
    }

    /**
     * When removing this key leaves no ranges, the default range from setHistoryRange is restored;
     * an exception from that is printed, not thrown.
     */
    public void removeHistoryRange(String key, OrderEntryDefaults defaults) {
        ToolBarFilterData posFilterData = getFilter();
        posFilterData.getSearchCriteria().removeHistoryRange(key);
        if (posFilterData.getSearchCriteria().getNumberOfRanges() == 0) {
            try {
                setHistoryRange(defaults);
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
    }

    /**
     * Matches against the full toolbar filter, including its current history ranges, unlike
     * filteredPendingMessage.
     */
    public boolean filteredMessage(OEMessage message) {
        ToolBarFilterData filterData = getFilter();
        MessageTableRowAdaptor row = new MessageTableRowAdaptor(message);
        return filterData.isMatch(row);
    }

    public OEHistoryDataX getHistoryDataProducer() {
        return historyDataProducer;
    }

    public boolean isTreatSellsAsShort() {
        return treatSellsAsShort;
    }

    /**
     * Forwarded at once when the producer exists; otherwise doInit hands the stored value over.
     */
    public void setTreatSellsAsShort(boolean treatSellsAsShort) {
        this.treatSellsAsShort = treatSellsAsShort;
        if (historyDataProducer != null) {
            historyDataProducer.setTreatSellAsShort(this.treatSellsAsShort);
        }
    }

    /**
     * Set up the default variables in the HistoryDataX defined by the user
     *
     * @param showOverNightOnly show overnight positions only
     * @param showDoneAwayOnly show done away trades only
     * @param keySymbolSideDest group by symbol, side and destination
     * @param originalOrderID group by original order id
     * @param showBasketOrders show basket orders in the pending view
     */
    public void setDefaults(boolean showOverNightOnly, boolean showDoneAwayOnly, boolean keySymbolSideDest, boolean originalOrderID, boolean showBasketOrders) {
        // showBasketOrders is kept here because filteredPendingMessage and the pending query read
        // it; the other flags are not stored here, so they have no effect until a producer exists.
        this.showBasketOrders = showBasketOrders;
        OEHistoryDataX historyData = getHistoryDataProducer();
        if (historyData != null) {
            historyData.setDefaults(showOverNightOnly,
                    showDoneAwayOnly,
                    keySymbolSideDest,
                    originalOrderID);
        }
    }
}

/*
 * Keeps the per-user table of subscribed market-data symbols and brings each one from a symbology
 * string through resolve to a live server subscription and back out again. Callers add or remove
 * symbol-changed listeners. Those requests are queued and run in order on one worker thread, while
 * resolves are de-duplicated through a pending map and answered from a success map or a
 * resolved-symbol cache when possible. Symbol entries are shared through several maps keyed by
 * symbology, list key and resolved TSymInfo, and symbolCollectionsLock guards their creation and
 * removal. A scheduler thread runs daily reset re-resolves and delayed re-subscribes for duplicate
 * symbols.
 */
package com.rentazo.fa.data;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.rentazo.api.InternalSDKSnapshotSubscription;
import com.rentazo.api.SDKSymbolSubscribedInfo;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.futureContract.FutureContractsCollection;
import com.rentazo.fa.data.customerfields.CustomerFieldCollection;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OCReader;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.symbol.cache.ResolvedSymbolCache;
import com.rentazo.fa.data.symbol.cache.ResolvedSymbolCacheMapImpl;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class PortfolioDataImpl implements PortfolioData {

    /**
     * Levels for printSubscriptionCountLevel: at 1 or above each add and remove is logged with
     * thread and user, and at 2 or above a stack trace is printed as well.
     */
    private static final int PRINT_SUBSCRIPTION_OFF = 0;
    private static final int PRINT_SUBSCRIPTION_ON = 1;
    private static final int PRINT_SUBSCRIPTION_STACK = 2;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. scheduleResetTime adds this repeatedly to roll a past
     * reset time forward.
     */
    private static final long ONE_DAY_MILLIS = 24*60*60*1000L;
    // slack added to the scheduled reset time
    private static final long SLACK_TIME_MILLIS = 90000L;

    private static final String USER_DATA_KEY = "PortfolioData";
    private int printSubscriptionCountLevel = PRINT_SUBSCRIPTION_OFF;

    /**
     * Static, so all instances share it: one monitor object per subscribed string, created on
     * first request in getSymbolLock and kept for the life of the process.
     */
    private static final Map<String, Object> symbolLocks = new HashMap<>();

    // used to check whether 1 day reset already scheduled
    private static ConcurrentHashMap<SymbologyInfo, ScheduledFuture<?>> resetMap = new ConcurrentHashMap<>();

    /**
     * Read once per class load from the renewOnDuplicate system property. When above zero, a
     * symbol that resolves to a TSymInfo already held by another entry is subscribed again after
     * this many milliseconds.
     */
    private static int renewOnDuplicate = 0;
    static {
        Integer renewOnDuplicateInteger = Integer.getInteger("renewOnDuplicate");
        if (renewOnDuplicateInteger != null) {
            renewOnDuplicate = renewOnDuplicateInteger.intValue();
        }
    }

    /**
     * Holds a symbol, from a system property, whose daily reset is forced to 30 seconds from
     * scheduling. An empty property is treated the same as an absent one.
     */
    private static String forceResetTimeTestSymbol = null;
    static {
        try {
            forceResetTimeTestSymbol = System.getProperty("NEOBL.928.forceResetTimeTestSymbol");
            if (forceResetTimeTestSymbol != null && forceResetTimeTestSymbol.isEmpty()) {
                forceResetTimeTestSymbol = null;
            }
        }
        catch (Exception ignore) {}
    }

    /**
     * Non-daemon threads named portfolio-data-0, portfolio-data-1 and so on. The pool has one
     * thread, so daily reset tasks and delayed re-subscribes run one at a time.
     */
    private ThreadFactory factory = new ThreadFactoryBuilder().setDaemon(false).setNameFormat("portfolio-data-%d").build();
    private ScheduledExecutorService portfolioScheduler = Executors.newScheduledThreadPool(1, factory);

    /**
     * Static and set lazily by addVolAve20Field from field 12039. It stays null if the field list
     * has no such entry, and then nothing is added.
     */
    private static FieldID volAve20FieldID;
    /**
     * Fields attached to every newly created SymbolData in findOrCreateSymbolData. It is filled
     * from the resource bundle in the constructor and can grow through addDefaultField.
     */
    private Collection<FieldID> currentFIDs = new CopyOnWriteArraySet<>();

    private DataSource userData;
    /**
     * Cached preferred symbology. It stays null until getDefaultSymbology can take a value from
     * userData or until setDefaultSymbology is called.
     */
    private String defaultSymbology = null;

    private DoSubscriptionThread doSubscriptionThread = new DoSubscriptionThread();

    private ArrayList<SubscriptionFailedListener> subscriptionFailedListeners = new ArrayList<>();
    private boolean stopRenewOEFields = false;
    /**
     * When true, a newly resolved SymbolData copies attribute values from another entry that maps
     * to the same TSymInfo.
     */
    private boolean copyOnDuplicates = false;

    /**
     * Ordered list of subscribed symbols that elementAt, symbolIterator and the renew loops walk.
     * SymbolDataWrapper equality uses only the key string, so each key appears at most once here,
     * as it does in symbolList.
     */
    private CopyOnWriteArrayList<SymbolDataWrapper> currentSort = new CopyOnWriteArrayList<>();

    /**
     * Groups SymbolData entries by resolved TSymInfo. It decides whether an unsubscribe must
     * really go to the server and finds duplicates.
     */
    private TSymToSymbolDataMap tSymToSymbolDataMap = new TSymToSymbolDataMap();
    /**
     * Subscribed-string key to SymbolData. Some option entries are stored under a key with "BLT"
     * in place of the leading "T".
     */
    private ConcurrentHashMap<String, SymbolData> symbolList = new ConcurrentHashMap<>();
    /**
     * Primary registry. findOrCreateSymbolData puts entries here before any subscription exists,
     * and the resolve listeners look entries up here by the original symbology.
     */
    private ConcurrentHashMap<SymbologyInfo, SymbolData> symbologyInfoToSymbolDataMap = new ConcurrentHashMap<>();
    /**
     * Holds only successful resolves, so resolveSymbol can answer from it. Entries are dropped
     * when the symbol is removed.
     */
    private ConcurrentHashMap<SymbologyInfo, TSymInfo> symbologyInfoToTSymInfoSuccessOnlyMap = new ConcurrentHashMap<>();
    /**
     * Guards the lookup-or-create step and the removal step together with the in-queue subscriber
     * count. A symbol that still has a queued subscription therefore cannot be removed between
     * those steps.
     */
    private Object symbolCollectionsLock = new Object();

    private NewPortfolioSymbolResolveListener newSymbolResolveListener = new NewPortfolioSymbolResolveListener();

    /**
     * Maps a resolved-symbol cache key to the one resolve request in flight for it. Access is
     * synchronized on the map itself.
     */
    private Map<Object, PendingResolveListener> pendingResolveMap = new HashMap<>();

    private ResolvedSymbolCache resolvedSymbolCache = null;
    /**
     * The cache is off when this system property is true, and then resolvedSymbolCache stays null.
     */
    private boolean turnOffResolveCache = Boolean.getBoolean("com.rentazo.fa.data.PortfolioData.turnOffCache");
    private boolean debugSymbolSubscriptions = Boolean.getBoolean("debugSymbolSubscriptions");
    /**
     * Test switch: when set, resolve code 4352 is no longer cached. forceJPMFailResolve, a
     * one-shot flag, forces that code once for a matching key in PendingResolveListener.
     */
    private boolean qatestDoNotCacheNERR_PR_SYM_NOT_FOUND = Boolean.getBoolean("testDoNotCacheNERR_PR_SYM_NOT_FOUND");
    private boolean forceJPMFailResolve = qatestDoNotCacheNERR_PR_SYM_NOT_FOUND;

    private int servicesSupported[] = {12}; // supported service types

    /**
     * Starts the subscription worker before loading default fields. Resolved-symbol caching only
     * starts later, in setUserData.
     */
    public PortfolioDataImpl() {
        super();
        doSubscriptionThread.start();
        initializeDefaultFields();
    }

    /**
     * Runs each time setUserData is called. Each call replaces any existing cache with an empty
     * one unless the cache is switched off.
     */
    private void initializeCache() {
        if (!turnOffResolveCache) {
            resolvedSymbolCache = new ResolvedSymbolCacheMapImpl();
        }
    }

    /**
     * Stores one resolve result under several keys so later requests in other symbologies hit the
     * cache. The keys are the original request, the "T" alternate ID and the preferred-symbology
     * alternate ID, plus the matching string for non-options. putIfAbsent keeps the first entry
     * per key, so the original request always wins a clash. For example, preferred symbology "R"
     * with alternate IDs T and R yields up to three keys, all pointing at the same TSymInfo.
     */
    private void addToResolvedSymbolCache(SymbologyInfo originalSymbologyInfo, TSymInfo tSymInfo) {
        if (resolvedSymbolCache == null || tSymInfo == null || originalSymbologyInfo == null) {
            return;
        }
        
        HashMap<String, SymbologyInfo> addToCache = new HashMap<>();
        addToCache.put(originalSymbologyInfo.getResolvedSymbolCacheKey(), originalSymbologyInfo);
        if (tSymInfo.getAlternateIDs() != null) {
            String prefSymbology = getDefaultSymbology();
            Set<String> altIdSet = tSymInfo.getAlternateIDs().keySet();

            for (String altId : altIdSet) {
                boolean saveToCache = false;
                // The "T" alternate ID is cached whatever the preferred symbology is. Other IDs
                // are cached only if they match the preferred symbology, ignoring case.
                if ("T".equalsIgnoreCase(altId)) {
                    saveToCache = true;
                } else if (prefSymbology != null && !prefSymbology.isEmpty()) {
                    if (prefSymbology.equalsIgnoreCase(altId)) {
                        saveToCache = true;
                    }
                }
                if (saveToCache) {
                    String symbolString = tSymInfo.getAlternateIDs().get(altId);
                    if (symbolString != null) {
                        SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                        symbologyInfo.setIdType(altId);
                        symbologyInfo.setExchangeCode(tSymInfo.getExchangeInt());
                        addToCache.putIfAbsent(symbologyInfo.getResolvedSymbolCacheKey(), symbologyInfo);
                    }
                }
            }
        }
        
        // Options never add their matching string as a cache key.
        if (!tSymInfo.isOption()) {
            String matchingString = tSymInfo.getMatchingString();
            if (matchingString != null && matchingString.length() > 0) {
                SymbologyInfo matchingInfo = new SymbologyInfo(matchingString);
                addToCache.putIfAbsent(matchingInfo.getResolvedSymbolCacheKey(), matchingInfo);
            }
        }
        
        for (SymbologyInfo info : addToCache.values()) {
            resolvedSymbolCache.addSymbol(info, tSymInfo);
        }
    }
    
    @Override
    public void addDefaultField(FieldID fieldID) {
        currentFIDs.add(fieldID);
    }

    /**
     * The resource string is split on '~', and each token is looked up in FieldIDList and added as
     * a default field.
     */
    private void initializeDefaultFields() {
        // default field IDs are read from the resource bundle, separated by '~'

        ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.FieldIDBundle",
                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
        String fieldIDs = resourceHandler.getResourceString("symbolDefaultFields");

        String[] fieldIDArray = ResourceHandler.tokenize(fieldIDs, "~");

        for (int i = 0; i < fieldIDArray.length; i++) {
            FieldID fid = FieldIDList.get(fieldIDArray[i]);
            addDefaultField(fid);

        }
    }

    @Override
    public Object getUserDataKey() {
        return USER_DATA_KEY;
    }

    @Override
    public void setUserData(DataSource userData) {
        // Setting the data source also rebuilds the resolved-symbol cache, so any earlier cache
        // contents are lost.
        this.userData = userData;
        initializeCache();
    }

    @Override
    public NServerConnection getServerConnection() {
        NServerConnection serverConnection = null;
        // With no data source there is no connection. Callers treat null as "do nothing".
        if (userData != null) {
            serverConnection = userData.getCurrentServerConnection();
        }
        return serverConnection;
    }

    @Override
    public void flush() {
        NServerConnection serverConnection = getServerConnection();
        if (serverConnection != null) {
            serverConnection.flush();
        }
    }

    // ---------------------------------------------------------- UnSubscribe

    private void sendUnsubscribe(SymbolData symbolData, boolean doFlush) {
        // Removes this entry from the TSymInfo grouping. The server unsubscribe is sent only when
        // no other remaining entry holds an equal TSymInfo, so a shared server subscription
        // survives while any entry still uses it.
        boolean unsubscribe = tSymToSymbolDataMap.removeSymbolData(symbolData);
        if (unsubscribe) {
            debug("sendUnsubscribe() TRUE", symbolData);
            doForRealSendUnsubscribe(symbolData, doFlush);
        } else {
            debug("sendUnsubscribe() FALSE", symbolData);
        }
    }

    private void doForRealSendUnsubscribe(SymbolData symbolData, boolean doFlush) {
        debug("setIsSubscribedReal(false)", symbolData);
        // The subscribed flag is cleared first, so a later resolve can subscribe again through
        // compareAndSetSubscribedReal.
        symbolData.setIsSubscribedReal(false);
        if (!symbolData.isRequestedThroughBloomberg()) {
            NServerConnection serverConnection = getServerConnection();
            if (serverConnection != null) {
                // Teardown order for the server route: news field, end-of-day task, field
                // subscriptions, customer fields, and finally the symbol itself. All of it is
                // skipped when there is no connection.
                if (symbolData.isNewsFieldSubscribed()) {
                    serverConnection.unSubscribeNewsField(symbolData, doFlush);
                }
                symbolData.cancelEndOfDayTask();
                symbolData.unSubscribeFields();
                CustomerFieldCollection.getInstance().unSubscribe(userData, symbolData.getTSymInfo());
                serverConnection.unSubscribeSymbol(symbolData, doFlush);
            }
        } else {
            // Entries requested through the other route are unsubscribed on that connection, but
            // only while it reports itself connected.
            if (UserDataImpl.isBloombergConnected()) {
                ((UserData) userData).getCurrentBloombergConnection().unsubscribe(symbolData);
            }
        }
    }

    @Override
    public void addSubscriptionFailedListener(SubscriptionFailedListener listener) {
        subscriptionFailedListeners.add(listener);
    }

    @Override
    public void removeSubscriptionFailedListener(SubscriptionFailedListener listener) {
        subscriptionFailedListeners.remove(listener);
    }

    @Override
    public void notifySubscriptionFailedListeners(String subscribeString) {
        // A null string is ignored. Otherwise the matching entry, if any, is marked complete and
        // its customer-field attributes are flagged as returned before listeners hear about the
        // failure.
        if (subscribeString != null) {
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
            SymbolData symbolData = symbologyInfoToSymbolDataMap.get(symbologyInfo);
            if (symbolData != null) {
                List<SymbolAttributeData> attrs = symbolData.getAttributes();
                for (SymbolAttributeData attr : attrs) {
                    if (attr instanceof CustomerFieldAD) {
                        attr.setHasValueReturned(true);
                    }
                }
                symbolData.setRequestComplete(true);
            }

            // Listeners are called in registration order on the caller's thread, and null entries
            // are skipped.
            if (subscriptionFailedListeners != null) {
                for (SubscriptionFailedListener listener : subscriptionFailedListeners) {
                    if (listener != null) {
                        listener.subscriptionFailed(subscribeString);
                    }
                }
            }
        }
    }

    // -------------------------------------------------------------
    // Refresh

    private void refreshSymbol(SymbolData symbolData, NSymbolRefreshListener listener) {

        // An entry that is not resolved yet is resolved first. RefreshResolveListener sends the
        // refresh on success or reports the error code to the listener.
        if (symbolData != null) {
            if (symbolData.getTSymInfo() == null) {
                resolveSymbol(symbolData.getSymbologyInfo(), new RefreshResolveListener(listener));
            } else {
                sendRefresh(symbolData, listener);
            }
        }
    }

    private void sendRefresh(SymbolData symbolData, NSymbolRefreshListener listener) {
        // The listener is registered on the SymbolData before the request goes out, so the reply
        // can find it. With no connection nothing is registered.
        NServerConnection serverConnection = getServerConnection();
        if (serverConnection != null) {
            symbolData.addRefreshListener(symbolData.getSymbologyInfo(), listener);
            serverConnection.sendRefresh(symbolData.getTSymInfo(), symbolData);
        }
    }

    // -------------------------------------------------------------
    // do the send after the resolve complete

    private void doForRealSendSubscription(SymbolData symbolData, boolean doFlush) {
        // Plain form: flush as asked, no forced re-subscribe, normal rather than orphan-option
        // subscribe.
        doForRealSendSubscription(symbolData, doFlush, false, false);
    }

    private void doForRealSendSubscription(SymbolData symbolData, boolean doFlush, boolean forceReSubscribe, boolean isOrphanOptionSymbol) {
        // Atomically flips false to true, so among concurrent callers only one sends the
        // subscribe. forceReSubscribe sends again even when the flag was already set.
        boolean needsSubscribe = symbolData.compareAndSetSubscribedReal(false,true);
        if (needsSubscribe || forceReSubscribe) {

            if (needsSubscribe) {
                debug("setIsSubscribedReal(true)", symbolData);
            } else {
                StringOut.println("Symbol already subscribed but forcing re-subcribe: " + symbolData.getSubscribedSymbolString());
            }

            NServerConnection serverConnection = getServerConnection();
            if (serverConnection != null) {
                if (isOrphanOptionSymbol) {
                    serverConnection.subscribeOrphanOptionSymbol(symbolData, doFlush);
                } else {
                    serverConnection.subscribeSymbol(symbolData, doFlush);
                }
                // The SDK temporary-subscription flag is cleared on every path except a missing
                // connection.
                symbolData.setSDKTmpSubscription(false);
            }
        } else {
            symbolData.setSDKTmpSubscription(false);
        }
    }

    @Override
    public void reportSDKSymbolSubscribe(TSymInfo symbolInfo, SDKSymbolSubscribedInfo info) {
        NServerConnection serverConnection = getServerConnection();
        if (serverConnection != null) {
            serverConnection.reportSDKSymbolSubscribe(symbolInfo, info);
        }
    }

    // ----------------------------------- end of Subscribing code

    private void sendResolve(SymbologyInfo symbologyInfo, NSymbolResolveListener listener) {
        // Without a connection the listener is never called, and a PendingResolveListener created
        // by resolveSymbol stays in pendingResolveMap.
        NServerConnection serverConnection = getServerConnection();
        if (serverConnection != null) {
            serverConnection.sendResolveString(symbologyInfo, listener);
        }
    }

    /**
     * Precedence: an errored symbol uses its subscribed string. A non-Bloomberg option uses its
     * Rentazo symbology, with the symbol type filled from the original symbology or from the
     * instrument type. A non-option uses its ID in the preferred symbology, or its "T" symbol if
     * that ID is missing. Anything left over falls back to the subscribed string. Null input
     * returns null.
     */
    @Override
    public String getCycleString(SymbolData symbolData) {
        // Errored entries skip both branches and fall through to the subscribed-string fallback.
        if (symbolData != null) {
            SymbologyInfo symbologyInfo = null;
            if (symbolData.getErrorCode() == 0) {
                if (symbolData.isOption()) {
                    if (!symbolData.isSubscribedThroughBloomberg()) {
                        // for options preserve the params in symbol data
                        SymbologyInfo symbologyInfoOrig = symbolData.getSymbologyInfo();
                        symbologyInfo = symbolData.getRentazoSymbologyInfo();
                        if (symbologyInfo != null) {
                            String stype = symbologyInfo.getSymbolType();
                            if (stype == null || stype.isEmpty()) {
                                if (symbologyInfoOrig != null) {
                                    stype = symbologyInfoOrig.getSymbolType();
                                }
                                if (stype == null || stype.isEmpty()) {
                                    stype = SymbolDataUtil.getSymbolTypeCode(symbolData.getInstrumentType());
                                }
                                if (stype != null && !stype.isEmpty()) {
                                    symbologyInfo.setSymbolType(stype);
                                }
                            }
                        }
                    }
                } else {
                    String defaultSymbology = getDefaultSymbology();
                    String defaultSymbolString = symbolData.getAlternateID(defaultSymbology);
                    if (defaultSymbolString == null) {
                        defaultSymbology = "T";
                        defaultSymbolString = symbolData.getRentazoSymbol();
                    }

                    if (defaultSymbolString != null) {
                        symbologyInfo = new SymbologyInfo();

                        symbologyInfo.setIdType(defaultSymbology);
                        symbologyInfo.setSymbologySymbolString(defaultSymbolString);
                        int exchange = symbolData.getExchangeInt();
                        // Exchange 0 is treated as "no exchange" and left off the symbology.
                        if (exchange != 0) {
                            symbologyInfo.setExchangeCode(exchange);
                        }
                    }
                }
            }

            if (symbologyInfo == null) {
                String subscribedString = symbolData.getSubscribedSymbolString();
                symbologyInfo = new SymbologyInfo(subscribedString);
            }

            return symbologyInfo.getSubscribedString();
        }
        return null;
    }

    @Override
    public String getSubscribeString(String symbolString) {
        // Adds the preferred symbology when the input has no '|'. For example, " ibm " is trimmed
        // to "ibm", and with preferred symbology "T" the string "T|ibm|||||" is parsed and its
        // subscribed string upper-cased. Upper-casing is skipped only when the ID type is "R".
        // Input that already contains '|' is parsed as given, with no case change.
        if (symbolString == null) {
            return null;
        }
        symbolString = symbolString.trim();
        String returnString = symbolString;
        if (symbolString != null) {
            int pipeIndex = symbolString.indexOf('|');
            if (pipeIndex == -1) {
                // construct a SymbologyInfo string with preferred symbology
                returnString = getDefaultSymbology() + '|' + symbolString + "|||||";
                SymbologyInfo symbologyInfo = new SymbologyInfo(returnString);
                returnString = symbologyInfo.getSubscribedString();

                if (!"R".equalsIgnoreCase(symbologyInfo.getIdType())) {
                    returnString = returnString.toUpperCase();
                }

            } else {
                // a SymbologyInfo string was pass in
                // use the symbology type specified and process normally
                SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
                returnString = symbologyInfo.getSubscribedString();
            }
        }
        return returnString;
    }

    private void addSymbol(SymbolData symbolData) {
        // Called from the worker thread on every subscription. A repeated key replaces the map
        // value, and addIfAbsent keeps currentSort from getting a second wrapper with the same
        // key.
        String symbolListKey = getSymbolListKey(symbolData);
        if (symbolListKey != null) {
            // Options requested through the other route with ID type "T" are filed under an alias
            // key. For example, "T|X|..." becomes "BLT|X|...", because replaceFirst changes only
            // the leading T. removeSymbolIfNoSubscriberInQueue removes the same alias.
            if (symbolData.isRequestedThroughBloomberg() && symbolData.isAnyOption()) {
                if ("T".equals(symbolData.getSymbologyInfo().getIdType())) {
                    if (symbolListKey.startsWith("T|")) {
                        symbolListKey = symbolListKey.replaceFirst("T", "BLT");
                    }
                }
            }
            symbolList.put(symbolListKey, symbolData);
            currentSort.addIfAbsent(new SymbolDataWrapper(symbolListKey, symbolData));
        }
    }

    @Override
    public void renewSubscriptions(int serviceType) {
        boolean renewOnlyOptionSubscriptions = false;
        // Service type 25 renews only options. Any other value renews only non-options, so no
        // single call renews both.
        if (serviceType == 25) {
            renewOnlyOptionSubscriptions = true;
        }
        renewSubscriptionsWithResolve(renewOnlyOptionSubscriptions);
    }

    private void renewSubscriptionsWithResolve(boolean renewOnlyOptionSubscriptions) {
        try {
            NServerConnection serverConnection = getServerConnection();
            if (serverConnection != null) {

                // currentSort is a copy-on-write list, so this loop sees a fixed snapshot even
                // while the worker thread adds symbols. Each resolve may be answered at once from
                // a map or cache, or later from the server, and the single flush afterwards sends
                // any queued requests.
                for (SymbolDataWrapper symbolDataWrapper : currentSort) {
                    SymbolData symbolData = symbolDataWrapper.symbolData;
                    RenewSubscriptionResolveListener listener = new RenewSubscriptionResolveListener(symbolData);
                    if ((renewOnlyOptionSubscriptions && symbolData.isOption())
                            || (!renewOnlyOptionSubscriptions && !symbolData.isOption())) {
                        resolveSymbol(symbolData.getSymbologyInfo(), listener);
                    }
                }
                serverConnection.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renewSymbolSubscription(SymbologyInfo symbologyInfo) {
        // Looks up symbolList by subscribed string, so alias keys with "BLT" will not match here.
        SymbolData symbolData = getSymbol(symbologyInfo.getSubscribedString());
        if (symbolData != null) {
            renewSymbolSubscription(symbolData);
        }
    }

    @Override
    public void renewSymbolSubscription(SymbolData symbolData) {
        if (symbolData != null) {
            RenewSubscriptionResolveListener listener = new RenewSubscriptionResolveListener(symbolData);
            resolveSymbol(symbolData.getSymbologyInfo(), listener);
        }
    }

    @Override
    public void renewOrphanOptionSubscription(SymbolData symbolData) {
        if (symbolData != null) {
            // Clears the subscribed flag before the resolve. The listener then subscribes through
            // the orphan-option path.
            symbolData.setIsSubscribedReal(false);
            RenewSubscriptionResolveListener listener = new RenewSubscriptionResolveListener(symbolData, true);
            resolveSymbol(symbolData.getSymbologyInfo(), listener);
        }
    }

    /**
     * Answers a renew resolve. On success it moves the entry back to the server route, installs
     * the new TSymInfo and re-subscribes the symbol and its fields. Errors, or a missing
     * connection, leave the entry untouched.
     */
    private class RenewSubscriptionResolveListener implements NSymbolResolveListener {
        private SymbolData symbolData;
        private final boolean isOrphanOption;

        public RenewSubscriptionResolveListener(SymbolData symbolData) {
            this.symbolData = symbolData;
            isOrphanOption = false;
        }

        public RenewSubscriptionResolveListener(SymbolData symbolData, boolean isOrphanOption) {
            this.symbolData = symbolData;
            this.isOrphanOption = isOrphanOption;
        }

        @Override
        public void symbolResolved(int error, SymbologyInfo originalSymbologyInfo, TSymInfo tSymInfo) {
            if (error == 0) {
                if (getServerConnection() != null) {
                    // Entries that were on the other route are switched back, because this
                    // listener always subscribes through the server connection.
                    if (symbolData.isSubscribedThroughBloomberg()) {
                        symbolData.setRequestedThroughBloomberg(false);
                        symbolData.setSubscribedThroughBloomberg(false);
                    }
                    symbolData.setTSymInfo(tSymInfo, true, true);
                    addTSymInfoMap(tSymInfo, symbolData);
                    // Field flags are reset before re-subscribing, so subscribeFields(true) sends
                    // each field again instead of treating it as already subscribed.
                    symbolData.resetFieldsSubscribed();
                    if (isOrphanOption) {
                        // For orphan options the option-data attribute (ID 3868) has its
                        // orphan-complete state reset before the orphan subscribe is sent.
                        OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
                        if (optionDataAD != null) {
                            OptionData optionData = (OptionData) optionDataAD.getValue();
                            if (optionData != null) {
                                optionData.resetOrphanComplete();
                            }
                        }
                        getServerConnection().subscribeOrphanOptionSymbol(symbolData, true);
                    } else {
                        getServerConnection().subscribeSymbol(symbolData);
                    }
                    symbolData.subscribeFields(true); // renew existing field subscriptions
                    // Fields that were waiting for the symbol to resolve are sent after the
                    // existing ones.
                    symbolData.subscribePendingFieldSubscriptions();
                }
            }
        }
    }

    @Override
    public void renewOEFields() {
        // Clearing the flag at the start means a stop request made before this call has no effect.
        // Only stopRenewOEFields called during the loop breaks it, and then the final flush is
        // skipped.
        stopRenewOEFields = false;
        StringOut.println("renewOEFields:");
        try {
            NServerConnection serverConnection = getServerConnection();
            if (serverConnection != null) {

                for (SymbolDataWrapper symbolDataWrapper : currentSort) {
                    SymbolData symbolData = symbolDataWrapper.symbolData;
                    symbolData.resetOEFieldsSubscribed();
                    symbolData.subscribeOEFields();
                    if (stopRenewOEFields) {
                        break;
                    }
                }
                if (!stopRenewOEFields) {
                    serverConnection.flush();
                } else {
                    StringOut.println("!!!! stopped renewOEFields !!!!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringOut.println("renewOEFields done:");
    }

    @Override
    public void stopRenewOEFields() {
        stopRenewOEFields = true;
    }

    @Override
    public SymbolData getOrCreateSymbolData(SymbologyInfo symbologyInfo) {
        SymbolData symbolData = null;
        // Does not raise the in-queue subscriber count, so an entry made here is not protected
        // from removal by a queued subscription.
        synchronized(getSymbolLock(symbologyInfo.getSubscribedString())) {
            symbolData = findOrCreateSymbolData(symbologyInfo, false);
        }
        return symbolData;
    }

    @Override
    public SymbolData getSymbol(String symbol) {
        SymbolData symbolData = null;
        if (symbol != null) {
            // Exact key lookup only. Callers must pass the normalized subscribed string, such as
            // the output of getSubscribeString.
            symbolData = symbolList.get(symbol);
        }
        return symbolData;
    }

    public void dumpSymbolList() {
        StringOut.println("Current subscribed symbolList keys: ");
        for(String key : symbolList.keySet()) {
            StringOut.println(key);
        }
    }
    public String dumpSymbolListStringBuilder() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nCurrent subscribed symbolList keys: ");
        sb.append("\n");
        for(String key : symbolList.keySet()) {
            sb.append(key);
            sb.append("\n");
        }
        return sb.toString();
    }
    @Override
    public int size() {
        return symbolList.size();
    }

    @Override
    public SymbolData elementAt(int index) {
        SymbolData symbolData = null;
        // Indexes the insertion-ordered currentSort, not symbolList. An index at or beyond the end
        // gives null.
        if (currentSort.size() > index) {
            SymbolDataWrapper wrapper = currentSort.get(index);
            symbolData = wrapper.symbolData;
        }
        return symbolData;
    }

    @Override
    public Iterator<SymbolData> symbolIterator() {
        // Copies the wrappers into a new list, so the iterator never sees later additions or
        // removals.
        ArrayList<SymbolData> symbolDataList = new ArrayList<>(currentSort.size()+1);
        Iterator<SymbolDataWrapper> symbolIterator = currentSort.iterator();
        while(symbolIterator.hasNext()) {
            SymbolDataWrapper wrapper = symbolIterator.next();
            symbolDataList.add(wrapper.symbolData);
        }
        return symbolDataList.iterator();
    }

    @Override
    public void subscribeFID(SymbolData symbolData, FieldID inField) {
        NServerConnection serverConnection = getServerConnection();
        // Does nothing without a connection. The field is recorded on the symbol before the
        // subscribe is sent.
        if (serverConnection != null && inField != null && symbolData != null) {
            symbolData.addNewAttributeID(inField);
            inField.subscribe(serverConnection, symbolData, true);
        }
    }

    private Object getSymbolLock(String symbol) {
        Object symbolLock = null;
        // Locking the shared map makes creating a lock object atomic, so two threads with the same
        // string always get the same lock.
        synchronized (symbolLocks) {
            symbolLock = symbolLocks.get(symbol);
            if (symbolLock == null) {
                symbolLock = new Object();
                symbolLocks.put(symbol, symbolLock);
            }
        }
        return symbolLock;
    }

    // -----------------------------------------------------
    // ---- Debugging functions ----------------------------
    // -----------------------------------------------------

    @Override
    public void printAll() {
        StringOut.println(dumpAll());
    }

    /**
     * Lists every entry in symbolList with its total subscription count and its listeners, in the
     * map's iteration order. Alias keys can list one SymbolData twice.
     */
    private String dumpAll() {
        StringBuilder buf = new StringBuilder();
        buf.append("\n==================== START PortfolioData ===========================\n");
        if (symbolList != null) {
            Enumeration<SymbolData> symEnum = symbolList.elements();
            while (symEnum.hasMoreElements()) {
                SymbolData symbolData = symEnum.nextElement();
                buf.append(symbolData.getSubscribedSymbolString() + " cnt:" + symbolData.getTotalSubscriptionCount()
                        + "\n");
                symbolData.dumpListeners(buf);
            }
        }
        buf.append("\n===================== END PortfolioData ============================\n");
        return buf.toString();
    }

    // Compact version
    @Override
    public String dumpAllCompact(boolean currencyFxSymbols) {
        // Sorts entries through a TreeSet, which relies on SymbolData's natural ordering and drops
        // entries that compare as equal. Each entry goes into one of two buffers, and only the
        // buffer chosen by currencyFxSymbols is returned.
        StringBuilder symbolBuffer = new StringBuilder();
        StringBuilder currencyBuffer = new StringBuilder();
        if (symbolList != null) {
            for (SymbolData symbolData : new TreeSet<SymbolData>(symbolList.values())) {
                StringBuilder rowBuilder = new StringBuilder();
                String symbol = symbolData.getSubscribedSymbolString();

                String match = null;
                String hashKey = SymbolDataUtil.getSymbolHashKey(symbolData);
                int instrumentType = -1;
                TSymInfo tsym = symbolData.getTSymInfo();
                if (tsym != null) {
                    match = tsym.getMatchingString();
                    instrumentType = tsym.getType();
                }

                StringBuilder buffer = symbolBuffer;

                // Instrument type 6, or a subscribed string containing "USDUS", sends the row to
                // the currency buffer. The later test overrides the earlier one only toward the
                // currency buffer.
                if (instrumentType == 6) {
                    buffer = currencyBuffer;
                }
                if (symbol != null && symbol.contains("USDUS")) {
                    buffer = currencyBuffer;
                }

                // Row layout: symbol padded to column 32, hash key padded to column 70, then the
                // matching string. A second line is indented 10 spaces and holds the count and the
                // compact listener dump.
                rowBuilder.setLength(0);
                rowBuilder.append(symbol).append("   ");
                padTo(rowBuilder, 32);

                rowBuilder.append("key: ").append(hashKey).append("   ");
                padTo(rowBuilder, 70);

                rowBuilder.append("match: ").append(match).append("\n");

                buffer.append(rowBuilder.toString());

                rowBuilder.setLength(0);
                padTo(rowBuilder, 10);
                rowBuilder.append("count: ");
                rowBuilder.append(symbolData.getTotalSubscriptionCount()).append("   ");

                // keep compact...
                symbolData.dumpListenersCompact(rowBuilder);
                buffer.append(rowBuilder.toString());
            }
        }
        StringBuilder mainBuffer = new StringBuilder();
        if (currencyFxSymbols) {
            mainBuffer.append("\n==================== Currency FX Symbols ===========================\n\n");
            mainBuffer.append(currencyBuffer.toString());
            mainBuffer.append("===================== END Currency FX Symbols ============================\n");
        } else {
            mainBuffer.append("\n==================== START PortfolioData ===========================\n\n");
            mainBuffer.append(symbolBuffer.toString());
            mainBuffer.append("===================== END PortfolioData ============================\n");
        }
        return mainBuffer.toString();
    }

    private void padTo(StringBuilder buffer, int desiredSize) {
        // Appends spaces until the builder reaches desiredSize. If it is already longer the count
        // is negative, no padding is added and the text is not cut.
        int count = desiredSize - buffer.length();
        for (int x = 0; x < count; x++) {
            buffer.append(' ');
        }
    }

    // -----------------------------------------------------------------------
    // ---- Log Subscription Counts --------------------------------------
    // -----------------------------------------------------------------------
    @Override
    public int getPrintSubscriptionCountLevel() {
        return printSubscriptionCountLevel;
    }

    @Override
    public void setPrintSubscriptionCountLevel(int printSubscriptionCountLevel) {
        this.printSubscriptionCountLevel = printSubscriptionCountLevel;
    }

    // -----------------------------------------------------------------------
    // ---- Default Settings ---------------------------------------------
    // -----------------------------------------------------------------------

    @Override
    public String getDefaultSymbology() {
        String symbology = defaultSymbology;
        // The saved value is cached only once it is final. For UserDataImpl that means its
        // settings data is ready, and any other DataSource is cached at once. Until then each call
        // asks userData again.
        if (symbology == null && userData != null) {

            // For UserDataImpl, only keep the saved default symbology once
            // its settings data is ready.

            boolean isUserDataImpl = userData instanceof UserDataImpl;

            boolean doInitDefault = (isUserDataImpl && ((UserDataImpl) userData).isSettingsDataReady())
                    || !isUserDataImpl;
            symbology = userData.getSavedDefaultSymbology();
            if (doInitDefault) {
                defaultSymbology = symbology;
                StringOut.println("PortfolioData - initializing Preferred Symbology " + symbology);
            }

        }
        // The "T" fallback is returned but never cached, so a later call can still pick up the
        // saved symbology.
        if (symbology == null) {
            symbology = "T";
            StringOut.println("PortfolioData - Preferred Symbology not available - using default Rentazo (Ticker) symbology " + symbology);
        }
        return symbology;
    }

    @Override
    public void setDefaultSymbology(String defaultSymbology) {
        this.defaultSymbology = defaultSymbology;
    }

    // --------------------------------------- addSymbolChangedListener
    
    @Override
    public SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo,
            OptionData optionData, NSymbolChangedListener listener) {
        // Option-data form: no extra fields, flush on, not an orphan option.
        return addSymbolChangedListener(symbologyInfo, null, optionData,
                listener, true, false);
    }

    @Override
    public SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo,
            NSymbolChangedListener listener) {
        boolean doFlush = true;
        return addSymbolChangedListener(symbologyInfo, null, listener, doFlush);
    }

    @Override
    public SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo,
            Collection<FieldID> additionalFields,
            NSymbolChangedListener listener) {
        boolean doFlush = true;
        return addSymbolChangedListener(symbologyInfo, additionalFields,
                listener, doFlush);
    }

    @Override
    public SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo,
            Collection<FieldID> additionalFields,
            NSymbolChangedListener listener, boolean doFlush) {
        return addSymbolChangedListener(symbologyInfo, additionalFields, null,
                listener, doFlush, false);
    }

    @Override
    public SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo,
            Collection<FieldID> additionalFields,
            NSymbolChangedListener[] listeners, boolean doFlush) {
        SymbolData symbolData = null;
        // Each listener is added with its own full call, and the SymbolData from the last call is
        // returned. An empty array returns null.
        if (listeners.length > 0) {

            for (NSymbolChangedListener listener : listeners) {
                symbolData = addSymbolChangedListener(symbologyInfo,
                        additionalFields, null, listener, doFlush, false);
            }
        }
        return symbolData;
    }

    @Override
    public SymbolData addSymbolChangedListener(SymbologyInfo symbologyInfo,
            Collection<FieldID> origAdditionalFields, OptionData optionData,
            NSymbolChangedListener listener, boolean doFlush,
            boolean isOrphanOption) {
        SymbolData symbolData = null;
        // Runs before the synthetic check, so synthetic symbols also receive the extra field
        // unless option data was given.
        Collection<FieldID> additionalFields = addVolAve20Field(
                origAdditionalFields, optionData);

        // Handle creation and adding listener to synthetic symbology symbols
        symbolData = SyntheticSymbolMgr.addListener(symbologyInfo,
                additionalFields, listener);
        // Synthetic symbologies are handled wholly by SyntheticSymbolMgr and never reach the
        // queue.
        if (symbolData != null) {
            return symbolData;
        }

        // skip over symbols that cannot be subscribed
        if (symbologyInfo != null) {
            if (symbologyInfo.canSubscribe()) {
                // The in-queue count is raised under the lock before the request is queued.
                // removeSymbolIfNoSubscriberInQueue then sees a pending subscriber and keeps the
                // entry alive until the worker thread runs doSubscription, which lowers the count.
                synchronized (getSymbolLock(symbologyInfo.getSubscribedString())) {
                    // when calling from here, we always need to increment
                    // in queue subscriber count
                    symbolData = findOrCreateSymbolData(symbologyInfo, true);
                }
                // Takes the extra field back out for entries already resolved as options. Entries
                // not yet resolved keep it.
                additionalFields = removeVolAve20FieldIfOption(
                        additionalFields, symbolData);
                if (symbolData != null) {
                    Subscription subscription = new Subscription(
                            symbologyInfo, symbolData, additionalFields,
                            optionData, listener, isOrphanOption);
                    addSubscription(subscription);
                }
            }
        }
        return symbolData;
    }

    /**
     * Add the vol ave 20 field to the field collection, unless option data is given.
     * 
     * @param origAdditionalFields
     *            the field collection to hold FIDS for subscription
     * @param optionData
     *            option data of the symbol, or null
     * @return collection of FIDS for the symbol subscription
     */
    private Collection<FieldID> addVolAve20Field(
            Collection<FieldID> origAdditionalFields, OptionData optionData) {
        // Returns the caller's collection untouched when option data is given, when the field is
        // already present or when the field is unknown. Otherwise it returns a new list, so the
        // caller's collection is never changed. For example, null plus no option data yields a
        // one-element list holding field 12039.
        Collection<FieldID> additionalFields = origAdditionalFields;

        if (volAve20FieldID == null) {
            volAve20FieldID = FieldIDList.get(12039);
        }

        if (optionData == null && volAve20FieldID != null) {
            if (origAdditionalFields == null) {
                additionalFields = new ArrayList<>();
                additionalFields.add(volAve20FieldID);
            } else if (!origAdditionalFields.contains(volAve20FieldID)) {
                additionalFields = new ArrayList<>();
                additionalFields.addAll(origAdditionalFields);
                additionalFields.add(volAve20FieldID);
            }
        }
        return additionalFields;
    }

    private Collection<FieldID> removeVolAve20FieldIfOption(
            Collection<FieldID> origAdditionalFields, SymbolData symbolData) {
        Collection<FieldID> additionalFields = origAdditionalFields;

        // Builds a new list without the field, leaving the caller's collection as it was.
        if (symbolData != null && symbolData.getTSymInfo() != null && symbolData.isAnyOption()) {
            if (origAdditionalFields != null && origAdditionalFields.contains(volAve20FieldID)) {
                additionalFields = new ArrayList<>();
                additionalFields.addAll(origAdditionalFields);
                additionalFields.remove(volAve20FieldID);
            }
        }

        return additionalFields;
    }

    // --------------------------------------- removeSymbolChangedListener

    @Override
    public void removeSymbolChangedListener(SymbolData symbolData, NSymbolChangedListener listener) {
        boolean doFlush = true;
        removeSymbolChangedListener(symbolData, listener, doFlush);
    }

    @Override
    public void removeSymbolChangedListener(SymbolData symbolData, NSymbolChangedListener[] listeners, boolean doFlush) {
        for (NSymbolChangedListener listener : listeners) {
            removeSymbolChangedListener(symbolData, listener, doFlush);
        }
    }

    @Override
    public void removeSymbolChangedListener(SymbolData symbolData, NSymbolChangedListener listener, boolean doFlush) {
        // The public forms always ask for option total attributes to be cleaned up.
        boolean cleanupOptionTotalAttributes = true;
        removeSymbolChangedListener(symbolData, listener, doFlush, cleanupOptionTotalAttributes);
    }

    private void removeSymbolChangedListener(SymbolData symbolData, NSymbolChangedListener listener, boolean doFlush, boolean cleanupOptionTotalAttributes) {
        if (symbolData != null) {
            // Removal goes through the same queue as adds, so it runs after any subscription
            // queued earlier. A null SymbolData is ignored.
            UnSubscription unSubscription = new UnSubscription(symbolData, listener, cleanupOptionTotalAttributes);
            addUnSubscription(unSubscription);
        }
    }

    // -----------------------------------------------------------------
    // subscriptions and unsubscriptions are queued and processed on a single thread
    private interface PSubscriptionInfo {
    }

    /**
     * Immutable record of one add request, carried from the caller's thread to the worker thread.
     */
    private static class Subscription implements PSubscriptionInfo {
        final SymbologyInfo symbologyInfo;
        final SymbolData symbolData;
        final Collection<FieldID> additionalFields;
        final OptionData optionData;
        final NSymbolChangedListener listener;
        final boolean isOrphanOption;

        public Subscription(SymbologyInfo symbologyInfo, SymbolData symbolData, Collection<FieldID> additionalFields, OptionData optionData,
                NSymbolChangedListener listener, boolean isOrphanOption) {
            this.symbologyInfo = symbologyInfo;
            this.symbolData = symbolData;
            this.additionalFields = additionalFields;
            this.optionData = optionData;
            this.listener = listener;
            this.isOrphanOption = isOrphanOption;
        }

        public SymbologyInfo getSymbologyInfo() {
            return symbologyInfo;
        }

        public SymbolData getSymbolData() {
            return symbolData;
        }

        public Collection<FieldID> getAdditionalFields() {
            return additionalFields;
        }

        public OptionData getOptionData() {
            return optionData;
        }

        public NSymbolChangedListener getListener() {
            return listener;
        }

        public boolean isOrphanOption() {
            return isOrphanOption;
        }
    }
    /**
     * Immutable record of one remove request for the worker thread.
     */
    private static class UnSubscription implements PSubscriptionInfo {
        private final SymbolData symbolData;
        private final NSymbolChangedListener listener;
        private final boolean cleanupOptionTotalAttributes;

        public UnSubscription(SymbolData symbolData,
                NSymbolChangedListener listener,
                boolean cleanupOptionTotalAttributes) {
            this.symbolData = symbolData;
            this.listener = listener;
            this.cleanupOptionTotalAttributes = cleanupOptionTotalAttributes;
        }

        public SymbolData getSymbolData() {
            return symbolData;
        }

        public NSymbolChangedListener getListener() {
            return listener;
        }

        public boolean isCleanupOptionTotalAttributes() {
            return cleanupOptionTotalAttributes;
        }
    }

    private void addSubscription(Subscription subscription) {
        doSubscriptionThread.add(subscription);
    }
    private void addUnSubscription(UnSubscription unSubscription) {
        doSubscriptionThread.add(unSubscription);
    }
    private class DoSubscriptionThread extends Thread {
        /**
         * Unbounded FIFO queue. One consumer takes requests in the order callers queued them.
         */
        private final LinkedBlockingQueue<PSubscriptionInfo> queue = new LinkedBlockingQueue<PSubscriptionInfo>();
        private boolean stopping = false;

        public void add(PSubscriptionInfo subscription) {
            queue.add(subscription);
        }

        public void flushAndStop() {
            // Only sets the flag. The loop checks it after each request or interrupt, so cleanup
            // also interrupts the thread to wake a blocked take().
            stopping = true;
        }

        @Override
        public void run() {
            while (stopping == false) {
                try {
                    // Blocks until a request arrives. Any exception other than an interrupt is
                    // printed and the loop continues, so one failing request does not stop later
                    // ones.
                    PSubscriptionInfo subscriptionInfo = queue.take();

                    if (subscriptionInfo instanceof Subscription) {
                        Subscription subscription = (Subscription)subscriptionInfo;
                        doSubscription(subscription.getSymbologyInfo(),
                                subscription.getSymbolData(),
                                subscription.getAdditionalFields(),
                                subscription.getOptionData(),
                                subscription.getListener(),
                                subscription.isOrphanOption());
                    } else if (subscriptionInfo instanceof UnSubscription) {
                        UnSubscription subscription = (UnSubscription)subscriptionInfo;
                        doUnsubscribe(subscription.getSymbolData(),
                                subscription.getListener(),
                                subscription.isCleanupOptionTotalAttributes());
                    }

                } catch (InterruptedException e) {
                    // cleanup interrupts the wait after flushAndStop; the loop then ends
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void doSubscription(SymbologyInfo symbologyInfo, SymbolData symbolData, Collection<FieldID> additionalFields,
            OptionData optionData, NSymbolChangedListener listener, boolean isOrphanOption) {
        boolean doNotify = false;

        // The list key is written on every subscription, so symbols still being resolved appear in
        // size, elementAt and the dumps.
        addSymbol(symbolData);

        // Fields are recorded even when nothing is sent now. They go out with the later full
        // subscription after the resolve.
        symbolData.addNewAttributeIDs(additionalFields);
        // Conditionally subscribe new fields if symbol already subscribed (has tsyminfo),
        // unless a resolve is forced on resubscribe
        if (symbolData.getTSymInfo() != null && additionalFields != null && !userData.isForceResolveOnResubscribe()) {
            // Fields are sent at once only when the symbol is already resolved, extra fields were
            // given, the resolve-on-resubscribe setting is off and at least one field still needs
            // subscribing.
            if (symbolData.isFieldSubscriptionNeeded(additionalFields)) {
                symbolData.subscribeFields(false);
            }
        }

        debug("decrementPlaceHolderSubscriptionCount", symbolData);
        // Lowers the count raised in addSymbolChangedListener. From here on the listener count,
        // not the queue count, keeps the entry alive.
        symbolData.decrementInQueueSubscriberCount();

        boolean isSubscribedReal = symbolData.isSubscribedReal();

        debug("isSubscribedReal=" + Boolean.toString(isSubscribedReal), symbolData);
        debug("adding symbol listener:", listener, symbolData);

        if (printSubscriptionCountLevel >= 1) {
            // The three-argument form with true is used when subscription counts are being logged.
            symbolData.addSymbolChangedListener(symbologyInfo, listener, true);
        } else {
            symbolData.addSymbolChangedListener(symbologyInfo, listener);
        }

        // A resolve is needed when the symbol has no live subscription, when its error code is
        // 8206, or when the data source asks to resolve on every re-subscribe. Entries requested
        // through the other route never resolve here and are only notified.
        boolean needResolve = !isSubscribedReal || symbolData.getErrorCode() == 8206
                || userData.isForceResolveOnResubscribe();
        
        if (needResolve && !symbolData.isRequestedThroughBloomberg()) {

            // SDK snapshot listeners mark the entry as a temporary subscription.
            // doForRealSendSubscription clears the mark once the subscribe is handled.
            if (listener instanceof InternalSDKSnapshotSubscription) {
                symbolData.setSDKTmpSubscription(true);
            }

            if (optionData != null) {
                addOptionData(symbolData, optionData);
            }

            // Option data allows the quick path, unless resolve-on-resubscribe is forced, in which
            // case a normal resolve runs.
            if (optionData != null && !userData.isForceResolveOnResubscribe()) {
                resolveAndSubscribe(symbolData, optionData, isOrphanOption);
            } else {
                resolveAndSubscribe(symbolData);
            }
        } else {
            // Already subscribed: the new listener gets a completion event now instead of waiting
            // for a resolve.
            doNotify = true;
        }

        if (symbolData != null) {
            if (doNotify) {
                doNotifySymbolComplete(symbologyInfo, symbolData, optionData, listener);
            }

            logSubscription(symbolData);
        }
    }

    private void resolveAndSubscribe(SymbolData symbolData) {
        // All new subscriptions share newSymbolResolveListener, which finds the entry again by its
        // original symbology.
        resolveSymbol(symbolData.getSymbologyInfo(), newSymbolResolveListener);
    }

    private void resolveAndSubscribe(SymbolData symbolData, OptionData optionData, boolean isOrphanOption) {

        // Chain-created option data that already carries a TSymInfo skips the server resolve. A
        // clone is used so the option data's own TSymInfo is not changed by the error-code resets
        // in doOptionDataQuickSubscribe.
        if (optionData != null && optionData.isCreatedByChain() && optionData.getTSymInfo() != null
                && newSymbolResolveListener != null) {
            newSymbolResolveListener.doOptionDataQuickSubscribe(symbolData.getSymbologyInfo(),
                    (TSymInfo) optionData.getTSymInfo().clone(), isOrphanOption);
        } else {
            resolveSymbol(symbolData.getSymbologyInfo(), newSymbolResolveListener);
        }
    }

    private void doNotifySymbolComplete(SymbologyInfo symbologyInfo, SymbolData symbolData, OptionData optionData,
            NSymbolChangedListener listener) {
        // Nothing is sent while the entry is still pending without an error. A later update from
        // the entry is then left to reach the listener.
        if (symbolData.isRequestComplete() || symbolData.getErrorCode() != 0) {
            boolean notifySymbolComplete = true;
            // for options only notify on a failed resolve or a completed Bloomberg subscription
            if (symbolData.isAnyOption()) {
                // Option data not passed in is taken from the entry's 3868 attribute.
                if (optionData == null) {
                    OptionDataAD foundOptionDataAD = (OptionDataAD)symbolData.getAttribute(3868);
                    if (foundOptionDataAD != null) {
                        optionData = (OptionData)foundOptionDataAD.getValue();
                    }
                }
                if (optionData != null) {
                    // The option symbol is marked complete if the other route is done, is not
                    // needed, or the entry was not requested through it.
                    if (optionData.isBloombergComplete() || !optionData.isNeedBBGSubscription() || !symbolData.isRequestedThroughBloomberg()) {
                        optionData.setOptionSymbolComplete();
                    }
                }

                // For options, an immediate event is sent only for a resolve error, or for an
                // entry subscribed through the other route whose option data reports that route
                // complete. Other option cases are left to later updates.
                if (symbolData.getResolveErrorCode() != 0) {
                    // always notify if failed resolve
                    notifySymbolComplete = true;
                } else if (optionData != null && symbolData.isSubscribedThroughBloomberg()
                        && optionData.isBloombergComplete()) {
                    notifySymbolComplete = true;
                } else {
                    notifySymbolComplete = false;
                }
            }

            if (notifySymbolComplete) {
                // Event type 1 carrying the entry's current error code, so a failed entry reports
                // its failure to the new listener.
                listener.symbolChanged(symbologyInfo,
                        new NSymbolChangedEvent(symbolData.getErrorCode(),
                                1, symbolData));
            }
        }
    }

    private void addOptionData(SymbolData symbolData, OptionData inOptionData) {
        OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
        // Option data is attached only if the entry has no 3868 attribute yet. Existing option
        // data is never replaced.
        if (optionDataAD == null) {
            inOptionData.addOptionDataAttribute(symbolData);
        }
    }

    private void doUnsubscribe(SymbolData inSymbolData, NSymbolChangedListener listener, boolean cleanupOptionTotalAttributes) {
        if (inSymbolData != null) {
            // A synthetic listener is removed entirely by SyntheticSymbolMgr. Nothing below runs
            // for it.
            if (SyntheticSymbolMgr.removeListener(inSymbolData, listener)) {
                // nothing to do
                return;
            }
            // If the given entry does not hold the listener, another entry with the same TSymInfo
            // may. The count check and teardown then apply to that entry instead.
            SymbolData listenersSymbolData = doRemoveSymbolChangedListener(inSymbolData, listener, cleanupOptionTotalAttributes);
            logUnsubscription(inSymbolData);
            // unsubcribe if quote count 0
            if (listenersSymbolData != null && listenersSymbolData.getTotalSubscriptionCount() <= 0) {
                debug("Listener count is 0", listenersSymbolData);
                // Teardown happens only when the total subscription count is zero or less and no
                // add is still queued. The order is: remove from the maps, unsubscribe at the
                // server, let the data source clean up, then clean up the entry itself.
                if (removeSymbolIfNoSubscriberInQueue(listenersSymbolData)) {
                    sendUnsubscribe(listenersSymbolData, true);
                    userData.cleanupSubscribers(listenersSymbolData);
                    listenersSymbolData.cleanup();
                } else {
                    debug("Has subscriber in queue - NOT UNSUBSCRIBING", listenersSymbolData);
                }
            }
        }
    }

    private boolean removeSymbolIfNoSubscriberInQueue(SymbolData symbolData) {
        boolean removed = false;
        if (symbolData != null) {
            String symbolListKey = getSymbolListKey(symbolData);
            debug("removeSymbol() key:" + symbolListKey, symbolData);
            synchronized(symbolCollectionsLock) {
                // Checked under the same lock that findOrCreateSymbolData holds while raising the
                // count. A concurrent add either finds the entry before it is removed and keeps
                // it, or creates a fresh one afterwards.
                if (symbolData.getInQueueSubscriberCount() <= 0) {
                    removed = true;
                    // make sure that any scheduled one day reset task will be canceled
                    cancelRefreshTask(symbolData.getSymbologyInfo());
                    // Removal covers every key the entry could be under: symbology map, success
                    // map, list key, and the "BLT" variants for entries on the other route.
                    symbologyInfoToSymbolDataMap.remove(symbolData.getSymbologyInfo());
                    symbologyInfoToTSymInfoSuccessOnlyMap.remove(symbolData.getSymbologyInfo());
                    symbolList.remove(symbolListKey);
                    currentSort.remove(new SymbolDataWrapper(symbolListKey));
                    // An entry subscribed through the other route under a "BLT" key may also be
                    // listed under its own subscribed string, so that key is removed too.
                    if (symbolData.isSubscribedThroughBloomberg() && symbolListKey.startsWith("BLT")) {
                        String bbgSymbolListKey = symbolData.getSubscribedSymbolString();
                        symbolList.remove(bbgSymbolListKey);
                        currentSort.remove(new SymbolDataWrapper(bbgSymbolListKey));
                    }
                    // Options requested through Bloomberg with ID type "T" are stored under the
                    // "BLT" alias key, which is removed as well.
                    if (symbolData.isRequestedThroughBloomberg() && symbolData.isAnyOption()
                            && symbolData.getSymbologyInfo() != null
                            && "T".equals(symbolData.getSymbologyInfo().getIdType())
                            && symbolListKey.startsWith("T|")) {
                        String aliasSymbolListKey = symbolListKey.replaceFirst("T", "BLT");
                        symbolList.remove(aliasSymbolListKey);
                        currentSort.remove(new SymbolDataWrapper(aliasSymbolListKey));
                    }
                }
            }
        }
        return removed;
    }

    private SymbolData doRemoveSymbolChangedListener(SymbolData symbolData, NSymbolChangedListener listener, boolean cleanupOptionTotalAttributes) {
        SymbolData foundSymbolData = null;
        // The direct entry is tried first. The similar-entry search walks a snapshot iterator,
        // stops at the first entry that held the listener and returns that entry, or null if none
        // did.
        boolean removed = symbolData.removeSymbolChangedListener(listener, cleanupOptionTotalAttributes);
        if (!removed) {
            debug("remove symbol listener failed:", listener, symbolData);
            Iterator<SymbolData> iterator = tSymToSymbolDataMap.getSymbolDatasIterator(symbolData.getTSymInfo());
            while (iterator != null && iterator.hasNext()) {
                SymbolData similarSymbolData = iterator.next();
                removed = similarSymbolData.removeSymbolChangedListener(listener, cleanupOptionTotalAttributes);
                if (removed) {
                    debug("found similar SD, remove symbol listener:", listener, similarSymbolData);
                    foundSymbolData = similarSymbolData;
                    break;
                }
            }
        } else {
            debug("remove symbol listener success:", listener, symbolData);
            foundSymbolData = symbolData;
        }
        return foundSymbolData;
    }

    private void logSubscription(SymbolData symbolData) { // make sure to call after add symbol
        if (printSubscriptionCountLevel >= PRINT_SUBSCRIPTION_ON) {
            StringOut
            .println("added symbol listener:" + symbolData.getSubscribedSymbolString() + ", "
                    + Thread.currentThread().toString() + ", " + userData.toString() + ", "
                    + symbolData.toString());
            if (printSubscriptionCountLevel >= PRINT_SUBSCRIPTION_STACK) {
                StringOut.stackTrace("subscribed sym:" + symbolData.getSubscribedSymbolString());
            }
        }
    }

    private void logUnsubscription(SymbolData symbolData) { // make sure to call before sendUnsubscribe()
        if (printSubscriptionCountLevel >= PRINT_SUBSCRIPTION_ON) {
            StringOut
            .println("unsubscribed sym:" + symbolData.getSubscribedSymbolString() + " count:"
                    + symbolData.getTotalSubscriptionCount() + ", "
                    + Thread.currentThread().toString() + ", " + userData.toString() + ", "
                    + symbolData.toString());
            if (printSubscriptionCountLevel >= PRINT_SUBSCRIPTION_STACK) {
                StringOut.stackTrace("unsubscribed sym:" + symbolData.getSubscribedSymbolString());
            }
        }
    }

    // --------------------------------------- resolveSymbol

    @Override
    public void resolveSymbol(SymbologyInfo symbologyInfo, NSymbolResolveListener listener) {
        resolveSymbol(symbologyInfo, listener, false);
    }

    @Override
    public void resolveSymbol(SymbologyInfo symbologyInfo, NSymbolResolveListener listener, boolean forceResolve) {
        // Null symbology answers the listener at once on the caller's thread with error 4352 and
        // null data.
        if (symbologyInfo == null) {
            // null protection
            listener.symbolResolved(4352, null, null);
            return;
        }
        
        // Lookup order: success map, then resolved-symbol cache, then a TSymInfo already on the
        // entry. The first non-null result wins.
        TSymInfo tSymInfo = symbologyInfoToTSymInfoSuccessOnlyMap.get(symbologyInfo);
        if (tSymInfo != null) {
            StringOut.println("ResolveSymbol - found symbol in map: " + symbologyInfo.getSubscribedString());
        }
        
        if (tSymInfo == null && resolvedSymbolCache != null) {
            tSymInfo = resolvedSymbolCache.getSymbol(symbologyInfo);
            if (tSymInfo != null) {
                StringOut.println("ResolveSymbol - found symbol in cache: " + symbologyInfo.getSubscribedString());
            }
        }
        
        if (tSymInfo == null) {
            SymbolData symbolData = null;
            // This lookup creates and registers an entry when none exists, even though no listener
            // is added and the in-queue count is not raised.
            synchronized (getSymbolLock(symbologyInfo.getSubscribedString())) {
                // here we want to look but not add the listener
                // also don't need to increment the in queue count
                symbolData = findOrCreateSymbolData(symbologyInfo, false);
            }
            if (symbolData != null && symbolData.getTSymInfo() != null) {
                StringOut.println("ResolveSymbol - found symbol data tSymInfo for: " + symbologyInfo.getSubscribedString());
                tSymInfo = symbolData.getTSymInfo();
            }
        }
        
        if (tSymInfo != null) {
            // Codes that shouldAddResolveStatusToCache would not cache are retried. A retry is
            // forced only if more than 500 ms have passed since the stored resolve-error time,
            // which limits repeat requests for a failing symbol.
            int ccode = tSymInfo.getErrorCode();
            if (ccode != 0 
                    && shouldTryResolveAgainError(ccode)) {
                long now = System.currentTimeMillis();
                long lastTried = tSymInfo.getResolveErrorCodeTimestamp();
                
                if (now - lastTried > 500) {
                    forceResolve = true;
                }
            }
        }

        if (forceResolve || tSymInfo == null) {
            
            // A copy is handed to the pending listener and the server, so later changes to the
            // caller's object do not affect the request.
            SymbologyInfo symbologyInfoCopy = new SymbologyInfo(symbologyInfo);
            PendingResolveListener internalListener = getOrAddPendingResolveListener(symbologyInfoCopy, listener);
            // Only the first caller for a key gets a non-null pending listener and sends the
            // request. Later callers are only added to that listener and are told when the one
            // reply arrives.
            if (internalListener != null) { // for not null, this is the first time
                // query and this is the new thread originator
                sendResolve(symbologyInfoCopy, internalListener);
            }
        } else {
            StringOut.println("ResolveSymbol - notifying listener for: " + symbologyInfo.getSubscribedString());
            // A stored option result goes to the orphan-option callback when the listener supports
            // it. Otherwise the plain callback is used, with the stored error code, which may be
            // non-zero.
            if (tSymInfo.isOption() && listener instanceof NOrphanOptionSymbolResolveListener) {
                ((NOrphanOptionSymbolResolveListener)listener).orphanOptionSymbolResolved(tSymInfo.getErrorCode(), symbologyInfo, tSymInfo);
            } else {
                listener.symbolResolved(tSymInfo.getErrorCode(), symbologyInfo, tSymInfo);
            }
        }
    }

    // -------------------------------------------------- refresh
    @Override
    public void refreshSymbol(SymbologyInfo symbologyInfo, TSymInfo tSymInfo, NSymbolRefreshListener listener) {

        // Null symbology is answered at once with 4352. Otherwise the work runs under the symbol's
        // lock and may create an entry.
        if (symbologyInfo != null) {
            synchronized (getSymbolLock(symbologyInfo.getSubscribedString())) {

                // here we want to look but not add the listener
                SymbolData symbolData = findOrCreateSymbolData(symbologyInfo, false);

                if (symbolData != null) {
                    // A subscribed, complete entry is answered from its current data without
                    // asking the server. Any other entry records the given TSymInfo, if there is
                    // one, and goes through the refresh path.
                    if (symbolData.isSubscribed() && symbolData.isRequestComplete()) {
                        listener.symbolRefreshed(symbolData.getErrorCode(), symbologyInfo, symbolData);
                    } else {
                        addTSymInfoMap(tSymInfo, symbolData);
                        refreshSymbol(symbolData, listener);
                    }
                }
            }
        } else {
            listener.symbolRefreshed(4352, null, null);
        }
    }

    @Override
    public SymbolData addListenerToDummySymbolData(SymbologyInfo symbologyInfo, NSymbolChangedListener listener) {
        // The entry is created but never put in any map or subscribed. The listener gets one
        // synchronous event with code 0 and type 1.
        SymbolData symbolData = SymbolDataFactory.newInstance(symbologyInfo.getSubscribedString(), false, userData);
        NSymbolChangedEvent event = new NSymbolChangedEvent(0, 1, symbolData);
        listener.symbolChanged(symbologyInfo, event);
        return symbolData;
    }

    private SymbolData findOrCreateSymbolData(SymbologyInfo symbologyInfo, boolean incrementInQueuePlaceHolder) {
        if (symbologyInfo == null) {
            return null;
        }
        boolean found = true;

        // convert Bloomberg symbols if needed
        doBloombergChecks(symbologyInfo);

        // doBloombergChecks may already have rewritten the symbology string in place, so both
        // lookups below use the rewritten form.
        SymbolData symbolData = null;
        synchronized(symbolCollectionsLock) {
            symbolData = getSymbol(symbologyInfo);

            // if not found by symbology info and an exchange is given, retry by subscribed string
            if (symbolData == null) {
                // Falls back to a symbolList lookup by subscribed string, but only when an
                // exchange code is present.
                if (!Util.isEmpty(symbologyInfo.getExchangeCode())) {
                    symbolData = getSymbol(symbologyInfo.getSubscribedString());
                }
            }

            if (symbolData == null) {
                found = false;
                symbolData = SymbolDataFactory.newInstance(symbologyInfo.getSubscribedString(), true, userData);
                // New entries go only into the symbology map here. symbolList and currentSort get
                // them later, from addSymbol or from a successful resolve.
                symbologyInfoToSymbolDataMap.put(symbolData.getSymbologyInfo(), symbolData);

                debug("findOrCreateSymbolData CREATE", symbolData);
            } else {
                debug("findOrCreateSymbolData FOUND", symbolData);
            }
            if (incrementInQueuePlaceHolder == true) {
                debug("incrementPlaceHolderSubscriptionCount", symbolData);
                symbolData.incrementInQueueSubscriberCount();
            }
        }
        // Default fields are added outside the collections lock, and only for entries created by
        // this call.
        if (!found) {
            // add all default attributes on construct
            for (FieldID fid : currentFIDs) {
                symbolData.addNewAttributeID(fid);
            }
            doRicOverride(symbolData);
        }

        return symbolData;
    }

    private void doRicOverride(SymbolData symbolData) {

        // add the RIC field and, if present, the symbol type field
        FieldID fieldID = FieldIDList.get(30110);
        // Field 3882 is added only when field 30110 exists in FieldIDList.
        if (fieldID != null) {
            symbolData.addNewAttributeID(fieldID);

            fieldID = FieldIDList.get(3882);
            symbolData.addNewAttributeID(fieldID);
        }
    }

    private void doBloombergChecks(SymbologyInfo symbologyInfo) {
        // The symbol type is checked first, and the ID type is used when the type is empty. Only
        // "BLT" symbologies are changed.
        String symbologyType = symbologyInfo.getSymbolType();
        if (symbologyType == null || symbologyType.isEmpty()) {
            symbologyType = symbologyInfo.getIdType();
        }
        // Bloomberg symbols are converted to their fully qualified form
        if (symbologyType.equals("BLT")) {
            // When the other route is connected, the symbol part of the subscribed string is
            // replaced by the fully qualified form and the caller's SymbologyInfo is updated in
            // place. If the lookup throws, or the route is down, the symbology stays as it was.
            String symbolOnlyStr = symbologyInfo.getSymbologySymbolString();
            String fullyQualifiedBloombergSymbol = null;
            // check if BBG exists and use BBG ref data to resolve symbol
            try {
                if (UserDataImpl.isBloombergConnected()) {
                    fullyQualifiedBloombergSymbol = ((UserDataImpl) UserData.getMasterUser()).getCurrentBloombergConnection()
                            .getFullyQualifiedBloombergSymbol(symbolOnlyStr);
                    if (!symbolOnlyStr.equals(fullyQualifiedBloombergSymbol)) {
                        StringOut.println("doBloombergChecks - original Symbol String " + symbolOnlyStr + " changed to " + fullyQualifiedBloombergSymbol);
                    }
                }
            } catch (Exception ex) {
                StringOut.printException(ex);
            }
            if (fullyQualifiedBloombergSymbol != null) {
                if (!symbolOnlyStr.equals(fullyQualifiedBloombergSymbol)) {
                    String subscribeStr = symbologyInfo.getSubscribedString();
                    subscribeStr = subscribeStr.replaceFirst(symbolOnlyStr, fullyQualifiedBloombergSymbol);
                    symbologyInfo.setSymbologyString(subscribeStr);
                    symbologyInfo.updateSubscribedString();
                }
            }
        }
    }

    @Override
    public SymbolData getSymbol(SymbologyInfo symbologyInfo) {
        SymbolData symbolData = null;
        if (symbologyInfo != null) {
            symbolData = symbologyInfoToSymbolDataMap.get(symbologyInfo);
        }
        return symbolData;
    }

    /**
     * Counts entries grouped under this TSymInfo, with center ignored. A value above 1 marks a
     * duplicate.
     */
    private int getNumSymbolDatas(TSymInfo symInfo) {
        return tSymToSymbolDataMap.getNumSymbolDatas(symInfo);
    }

    @Override
    public Iterator<SymbolData> getSymbolDatas(TSymInfo symInfo) {
        Iterator<SymbolData> symbolDatasIterator = null;
        if (symInfo != null) {
            symbolDatasIterator = tSymToSymbolDataMap.getSymbolDatasIterator(symInfo);
        }

        // Never returns null. An unknown or null TSymInfo gives an empty iterator.
        if (symbolDatasIterator == null) {
            ArrayList<SymbolData> list = new ArrayList<>();
            symbolDatasIterator = list.iterator();
        }
        return symbolDatasIterator;
    }

    private void addTSymInfoMap(TSymInfo tSymInfo, SymbolData symbolData) {
        tSymToSymbolDataMap.addTSymInfoMap(tSymInfo, symbolData);
    }

    @Override
    public NSymbolResolveListener getNewSymbolResolveListener() {
        return newSymbolResolveListener;
    }

    /**
     * Shared resolve callback for new subscriptions and forced re-resolves. On success it
     * registers the entry and subscribes it if it has listeners. On error it stamps the error onto
     * the entry.
     */
    private class NewPortfolioSymbolResolveListener implements NSymbolResolveListener, NOrphanOptionSymbolResolveListener {

        @Override
        public void symbolResolved(int error, SymbologyInfo originalSymbologyInfo, TSymInfo tSymInfo) {
            symbolResolved(error, originalSymbologyInfo, tSymInfo, false);
        }
        private void symbolResolved(int error, SymbologyInfo originalSymbologyInfo, TSymInfo tSymInfo, boolean isOrphanOptionSymbol) {
            if (error == 0) {
                // The entry is found by the original symbology. If it was removed during the
                // resolve, only an error line is printed and nothing is subscribed.
                SymbolData symbolData = symbologyInfoToSymbolDataMap.get(originalSymbologyInfo);
                if (symbolData != null) {
                    symbologyInfoToTSymInfoSuccessOnlyMap.put(originalSymbologyInfo, tSymInfo);

                    String symbolListKey = symbolData.getSubscribedSymbolString();
                    // Adds the list key only if it is missing, using the "BLT" alias for options
                    // requested through the other route, as addSymbol does.
                    if (!symbolList.containsKey(symbolListKey)) {
                        // if this is an option with a requested Bloomberg connection - use the BLT alias as the key
                        if (symbolData.isRequestedThroughBloomberg() && symbolData.isAnyOption()) {
                            if ("T".equals(originalSymbologyInfo.getIdType())) {
                                if (symbolListKey.startsWith("T|")) {
                                    symbolListKey = symbolListKey.replaceFirst("T", "BLT");
                                }
                            }
                        }

                        symbolList.put(symbolListKey, symbolData);
                        currentSort.addIfAbsent(new SymbolDataWrapper(symbolListKey, symbolData));
                    }
                    // Error codes are cleared on the TSymInfo before it is installed, so a result
                    // that failed before and now succeeds no longer carries the old code.
                    tSymInfo.setErrorCode(0);
                    tSymInfo.setResolveErrorCode(0);

                    addTSymInfoMap(tSymInfo, symbolData);
                    symbolData.setTSymInfo(tSymInfo, true, true);
                    int totalCount = symbolData.getTotalSubscriptionCount();
                    // Entries with no listeners are resolved but not subscribed. A later
                    // doSubscription sees no live subscription and resolves again.
                    if (totalCount > 0) {
                        if (isOrphanOptionSymbol) {
                            doForRealSendSubscription(symbolData, true, false, true);
                        } else {
                            doForRealSendSubscription(symbolData, true);
                        }
                        // Resolved options that have no option data yet ask for orphan option data
                        // after subscribing.
                        if (tSymInfo.isOption()) {
                            sendOptionRefresh(symbolData);
                        }

                        int numSymDatas = getNumSymbolDatas(tSymInfo);
                        // A duplicate copies values from the first other entry that shares the
                        // TSymInfo, when copying is on. The delayed re-subscribe goes through
                        // doForRealSendSubscription, which sends nothing if the entry is still
                        // marked subscribed.
                        if (numSymDatas > 1 && copyOnDuplicates) {
                            // copy all attributes
                            SymbolData otherSymbolData = findOtherSymbolData(symbolData);
                            copySymbolDataAttributes(otherSymbolData, symbolData);
                        }
                        if (renewOnDuplicate > 0 && numSymDatas > 1) {
                            portfolioScheduler.schedule(new SendSubscribe(symbolData), renewOnDuplicate,
                                    TimeUnit.MILLISECONDS);
                        }

                        // Exchange 114 posts a ServerMessage event with type 10 after the
                        // subscribe.
                        if (tSymInfo.getExchangeInt() == 114) {
                            ServerMessageEvent event = new ServerMessageEvent(this, 10, 0, 0, null);
                            EventRegistry.postEvent("ServerMessage", event);
                        }
                    }
                } else {
                    StringOut.println("ERROR - symbolResolved missing symbol data for: " + originalSymbologyInfo);
                }
            } else {
                handleResolveError(error, originalSymbologyInfo, tSymInfo);
            }
        }
        private void handleResolveError(int error, SymbologyInfo originalSymbologyInfo, TSymInfo tSymInfo) {
            // The entry's existing TSymInfo is kept if present. Otherwise the given one is used,
            // or an empty one when none was given. The entry is marked complete so waiting callers
            // see the error.
            SymbolData symbolData = symbologyInfoToSymbolDataMap.get(originalSymbologyInfo);
            if (symbolData != null) {
                TSymInfo symbolTSymInfo = symbolData.getTSymInfo();
                if (symbolTSymInfo == null) {
                    if (tSymInfo == null) {
                        symbolTSymInfo = new TSymInfo();
                    } else {
                        symbolTSymInfo = tSymInfo;
                    }
                }
                symbolTSymInfo.setErrorCode(error);
                symbolTSymInfo.setResolveErrorCode(error);
                symbolData.setTSymInfo(symbolTSymInfo, true, true);
                symbolData.setRequestComplete(true);
            }
        }

        private void doOptionDataQuickSubscribe(SymbologyInfo originalSymbologyInfo, TSymInfo tSymInfo, boolean isOrphanOption) {
            // Same steps as a successful resolve, using the chain's TSymInfo, but it does not add
            // list keys, send an option refresh or schedule a duplicate re-subscribe.
            SymbolData symbolData = symbologyInfoToSymbolDataMap.get(originalSymbologyInfo);
            if (symbolData != null) {
                symbologyInfoToTSymInfoSuccessOnlyMap.put(originalSymbologyInfo, tSymInfo);
                tSymInfo.setErrorCode(0);
                tSymInfo.setResolveErrorCode(0);
                addTSymInfoMap(tSymInfo, symbolData);
                symbolData.setTSymInfo(tSymInfo, true, true);

                int totalCount = symbolData.getTotalSubscriptionCount();
                if (totalCount > 0) {
                    doForRealSendSubscription(symbolData, true, false, isOrphanOption);

                    if (getNumSymbolDatas(tSymInfo) > 1  && copyOnDuplicates) {
                        // copy all attributes
                        SymbolData otherSymbolData = findOtherSymbolData(symbolData);
                        copySymbolDataAttributes(otherSymbolData, symbolData);
                    }

                    if (tSymInfo.getExchangeInt() == 114) {
                        ServerMessageEvent event = new ServerMessageEvent(this, 10, 0, 0, null);
                        EventRegistry.postEvent("ServerMessage", event);
                    }
                }
            }
        }

        /**
         * Each source attribute that maps to a known FieldID is added to the target, and the
         * source value is copied in. The completion flag is copied last.
         */
        private void copySymbolDataAttributes(SymbolData srcSymbolData, SymbolData dstSymbolData) {
            if (srcSymbolData != null && dstSymbolData != null) {
                // copy all attributes
                List<SymbolAttributeData> attributeList = srcSymbolData.getAttributes();
                for (SymbolAttributeData attribute : attributeList) {
                    SymbolAttributeID id = attribute.getID();
                    FieldID fieldId = FieldIDList.get(id.getAttributeID());
                    if (fieldId != null) {
                        dstSymbolData.addNewAttributeID(fieldId);
                        SymbolAttributeData newSymbolAttribute = dstSymbolData.getAttribute(fieldId.getSymbolAttributeID());
                        if (newSymbolAttribute != null) {
                            newSymbolAttribute.setValue(attribute.getValue());
                        }
                    }
                }
                dstSymbolData.setRequestComplete(srcSymbolData.isRequestComplete());
            }
        }

        /**
         * Returns the first entry in the grouping that is not this very object, by identity, or
         * null.
         */
        private  SymbolData findOtherSymbolData(SymbolData symbolData) {
            SymbolData foundSymbolData = null;
            Iterator<SymbolData> iterator = getSymbolDatas(symbolData.getTSymInfo());
            while (iterator.hasNext() && foundSymbolData == null) {
                SymbolData nextSymbolData = iterator.next();
                if (nextSymbolData != symbolData) {
                    foundSymbolData = nextSymbolData;
                }
            }
            return foundSymbolData;
        }

        @Override
        public void orphanOptionSymbolResolved(int error, SymbologyInfo originalSymbologyInfo, TSymInfo tSymInfo) {
            symbolResolved( error, originalSymbologyInfo, tSymInfo, true);
        }

    }

    /**
     * Requests orphan option data for the symbol if it has no option data yet.
     *
     * @param symbolData
     *            symbol for option query
     */
    private void sendOptionRefresh(SymbolData symbolData) {
        // Does nothing if the entry already has option data (attribute 3868).
        OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
        if (optionDataAD == null) {
            OCPortfolio portfolio = (OCPortfolio) userData.getSubscriber("OCPortfolio");
            // The new option data is tied to this entry, and the other-route requirement is set
            // only for entries subscribed through that route. The server refresh is sent last.
            OptionData optionData = portfolio.requestOrphanOptionData(symbolData, true,
                    new PortfolioDataOptionDataRefreshListener(symbolData));

            optionData.addOptionDataAttribute(symbolData);

            if (symbolData.isSubscribedThroughBloomberg()) { // only check Bloomberg subscription if
                // symbol is subscribed through Bloomberg
                optionData.setNeedBBGSubscription();
            }
            NServerConnection serverConnection = getServerConnection();
            if (serverConnection != null) {
                serverConnection.sendOptionRefresh(symbolData, true);
            }
        }
    }

    private class PortfolioDataOptionDataRefreshListener implements OptionDataRefreshListener {
        private final SymbolData optionSymbolData;

        public PortfolioDataOptionDataRefreshListener(SymbolData optionSymbolData) {
            this.optionSymbolData = optionSymbolData;
        }

        @Override
        public void dataRefreshed(OptionData optionData) {
            // Removes itself first, so it fires only once per registration, then tells the entry's
            // listeners with event type 2.
            optionData.removeOptionDataRefreshListener(this);

            if (optionSymbolData != null) {
                optionSymbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0,
                        2, optionSymbolData));
            }
        }
    }


    @Override
    public void getOrphanOptionDataRefresh( SymbolData symbolData) {
        // Same flow as sendOptionRefresh, but GetOrphanOptionListener also sets the option data
        // into the entry's 3868 attribute when the data arrives.
        OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
        if (optionDataAD == null) {
            OCPortfolio portfolio = (OCPortfolio) userData.getSubscriber("OCPortfolio");
            OptionData optionData = portfolio.requestOrphanOptionData(symbolData, true,
                    new GetOrphanOptionListener(symbolData));
            // add the symbol data to the option data list
            optionData.addOptionDataAttribute(symbolData);

            if (symbolData.isSubscribedThroughBloomberg()) { // only check Bloomberg
                // subscription if symbol
                // is subscribed through
                // Bloomberg
                optionData.setNeedBBGSubscription();
            }
            NServerConnection serverConnection = getServerConnection();
            if (serverConnection != null) {
                serverConnection.sendOptionRefresh(symbolData, true);
            }
        }
    }

    private class GetOrphanOptionListener implements OptionDataRefreshListener {
        private final SymbolData optionSymbolData;

        public GetOrphanOptionListener(SymbolData optionSymbolData) {
            this.optionSymbolData = optionSymbolData;
        }

        @Override
        public void dataRefreshed(OptionData optionData) {
            optionData.removeOptionDataRefreshListener(this);
            if (optionSymbolData != null) {
                // Creates the attribute if missing and sets the option data as its value before
                // notifying, so listeners read the new data.
                OptionDataAD attr = (OptionDataAD) optionSymbolData.getAttribute(3868);
                if (attr == null) {
                    attr = new OptionDataAD(optionSymbolData, 3868);
                }
                optionData.addOptionDataAttribute(optionSymbolData);
                attr.setValue(optionData);
                optionSymbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, optionSymbolData));
            }
        }
    }


    private class RefreshResolveListener implements NSymbolResolveListener {
        private NSymbolRefreshListener listener;

        public RefreshResolveListener(NSymbolRefreshListener listener) {
            this.listener = listener;
        }

        @Override
        public void symbolResolved(int error, SymbologyInfo originalSymbologyInfo, TSymInfo tSymInfo) {
            // The entry is looked up before the error check, so a failure report can still include
            // it. It may be null if the entry is gone.
            SymbolData symbolData = symbologyInfoToSymbolDataMap.get(originalSymbologyInfo);
            if (error == 0) {
                if (symbolData != null) {
                    // Unlike the other resolve listeners, this uses the one-argument setTSymInfo
                    // and does not add the entry to the TSymInfo grouping.
                    symbolData.setTSymInfo(tSymInfo);
                    sendRefresh(symbolData, listener);
                }
            } else {
                listener.symbolRefreshed(error, originalSymbologyInfo, symbolData);
            }
        }
    }

    // --------------------------------------- TSymToSymbolDataMap

    // maps the rentazo TSymInfo (center ignored) to the symbol datas using it
    private static class TSymToSymbolDataMap {

        /**
         * Lists are created on demand with computeIfAbsent and dropped when they become empty in
         * removeSymbolData.
         */
        private ConcurrentHashMap<TSymInfo, TSymToSymbolDataMap.SymbolDataList> map = new ConcurrentHashMap<>();

        public TSymToSymbolDataMap() {
            super();
        }

        public int getNumSymbolDatas(TSymInfo tSymInfo) {
            int size = 0;
            TSymInfo key = getKey(tSymInfo);
            TSymToSymbolDataMap.SymbolDataList list  = map.get(key);
            if (list != null) {
                size = list.getNumSymbolDatas();
            }
            return size;
        }

        private TSymInfo getKey(TSymInfo tSymInfo) {
            if (tSymInfo != null) {
                TSymInfo orig = tSymInfo.getRentazoTSymInfo();
                // The key is a clone of the underlying TSymInfo with center set to 0, so entries
                // differing only in center share one list and the caller's TSymInfo is never
                // changed.
                TSymInfo key = (TSymInfo)orig.clone();
                key.setCenter(0);
                return key;
            }
            return tSymInfo;
        }

        public void addTSymInfoMap(TSymInfo tSymInfo, SymbolData symbolData) {
            if (tSymInfo != null) {
                TSymInfo key = getKey(tSymInfo);
                TSymToSymbolDataMap.SymbolDataList symbolDatas;
                // An entry already in the list is not added twice, so repeated resolves of one
                // entry leave the count unchanged.
                symbolDatas = map.computeIfAbsent(key, k -> new TSymToSymbolDataMap.SymbolDataList());
                symbolDatas.addSymbolData(symbolData);
            }
        }

        /**
         * Entries without a TSymInfo were never grouped, so this returns false and no server
         * unsubscribe follows.
         */
        public boolean removeSymbolData(SymbolData symbolData) {
            boolean unsubscribe = false;
            TSymInfo tSymInfo = symbolData.getTSymInfo();
            if (tSymInfo != null) {
                TSymInfo key = getKey(tSymInfo);
                TSymToSymbolDataMap.SymbolDataList symbolDatas;
                symbolDatas = map.get(key);
                if (symbolDatas != null) {
                    unsubscribe = symbolDatas.removeSymbolData(symbolData);
                    int size = symbolDatas.getNumSymbolDatas();
                    if (size == 0) {
                        map.remove(key);
                    }
                }
            }
            return unsubscribe;
        }

        /**
         * A null TSymInfo gives an empty iterator. A key with no list gives null, which
         * getSymbolDatas turns into an empty iterator.
         */
        public Iterator<SymbolData> getSymbolDatasIterator(TSymInfo tSymInfo) {
            Iterator<SymbolData> returnList = null;
            TSymInfo key = getKey(tSymInfo);
            if (key != null) {
                TSymToSymbolDataMap.SymbolDataList symbolDatas = map.get(key);
                if (symbolDatas != null) {
                    returnList = symbolDatas.getReturnListIterator();
                }
            } else {
                return ImmutableList.<SymbolData>of().iterator();
            }
            return returnList;
        }

        // plain list with a cached copy for iteration
        private static class SymbolDataList {

            /**
             * The iteration copy is rebuilt only after a change. Iterators already handed out keep
             * walking their own older copy, so the main list can change during iteration.
             */
            private boolean returnListDirty = true;
            private List<SymbolData> mainList = new ArrayList<SymbolData>();
            private List<SymbolData> returnList;

            public SymbolDataList() {
            }

            public int getNumSymbolDatas() {
                return mainList.size();
            }

            public synchronized void addSymbolData(SymbolData symbolData) {
            if (!mainList.contains(symbolData)) {
                mainList.add(symbolData);
                setReturnListDirty(true);
            }
            }

            public synchronized boolean removeSymbolData(SymbolData symbolData) {
                // Removes by identity, then checks the remaining entries for an equal TSymInfo
                // under the three-argument equals. If one is found, the result is false and the
                // shared server subscription is kept.
                boolean needsUnsubscribing = true;

                removeFromList(symbolData);
                setReturnListDirty(true);
                if (symbolData.getTSymInfo() != null) {
                    Iterator<SymbolData> symbolIterator = mainList.iterator();
                    while(symbolIterator.hasNext() && needsUnsubscribing == true) {
                        SymbolData listSymbolData = symbolIterator.next();
                        TSymInfo listTSymInfo = listSymbolData.getTSymInfo();
                        if (listTSymInfo != null && symbolData.getTSymInfo() != null) {
                            if (symbolData.getTSymInfo().equals(listTSymInfo, true, true)) {
                                needsUnsubscribing = false;
                            }
                        }
                    }
                }

                return needsUnsubscribing;
            }

            private void removeFromList(SymbolData symbolData) {
                boolean removed = false;
                for (int i = 0; i < mainList.size() && !removed ; i++) {
                    SymbolData listSymbolData = mainList.get(i);
                    if (listSymbolData == symbolData)  {
                        mainList.remove(i);
                        removed = true;
                    }
                }
            }

            private boolean isReturnListDirty() {
                return returnListDirty;
            }

            private void setReturnListDirty(boolean returnListDirty) {
                this.returnListDirty = returnListDirty;
            }

            public synchronized Iterator<SymbolData> getReturnListIterator() {
                if (isReturnListDirty()) {
                    returnList = new ArrayList<SymbolData>();
                    returnList.addAll(mainList);
                    setReturnListDirty(false);
                }
                return returnList.iterator();
            }
        }
    }

    @Override
    public List<SymbolData> getSubscribedSymbolDatas() {
        // A new list copied from the symbology map, covering every entry created, including ones
        // not yet subscribed.
        Collection<SymbolData> subscribedCollection = symbologyInfoToSymbolDataMap.values();
        ArrayList<SymbolData> returnList = new ArrayList<SymbolData>();
        returnList.addAll(subscribedCollection);
        return returnList;
    }

    @Override
    public void reResolveEverything() {
        StringOut.println("PortfolioDataImpl.reResolveEverything()");
        // Every entry loses its route flags and live subscription first. Option-chain,
        // future-contract and resolved-symbol caches are cleared before the forced re-resolves, so
        // none of them can answer from stale data.
        NDepthPortfolio.getMasterUserPortfolio().resetBBGSubscriptionsComplete();
        // mark all as not subscribed and re-resolve all
        for(SymbologyInfo symbologyInfo : symbologyInfoToSymbolDataMap.keySet()) {
            SymbolData sd = symbologyInfoToSymbolDataMap.get(symbologyInfo);
            if (sd != null) {
                sd.setRequestedThroughBloomberg(false);
                sd.setSubscribedThroughBloomberg(false);
                sd.setIsSubscribedReal(false);
            }
        }
        clearOptionChains();
        FutureContractsCollection.getInstance().clearCache();
        com.rentazo.fa.data.futureContract.FutureContractsCollection.getInstance().clearCache();
        clearResolvedSymbolCache();
        // Each forced resolve goes through the pending map, so symbologies sharing a cache key
        // send only one request.
        for(SymbologyInfo symbologyInfo : symbologyInfoToSymbolDataMap.keySet()) {
            resolveSymbol(symbologyInfo, newSymbolResolveListener, true);
        }

        // request the tick rule tables again
        userData.getCurrentServerConnection().sendGetTickRuleTables((short) 1317);
    }

    @Override
    public void clearOptionChains() {
        NServerConnection connection = getServerConnection();
        if (connection != null) {
            OCReader ocReader = (OCReader)connection.getOptionChainReader();
            if (ocReader != null) {
                ocReader.clearOptionChainCache();
            }
        }
    }

    @Override
    public void refreshSingleSymbol(String symbolString) {
        StringOut.println("PortfolioDataImpl.refreshSingleSymbol() - received ServerConstants.NEO_REFRESH_A_SYMBOL from the quote server for symbol: " + symbolString);
        // Matches are collected into a list first. Every match has its cache entry and flags
        // cleared before any forced resolve starts.
        List<SymbolData> symbolDatas = symbologyInfoToSymbolDataMap.values().stream()
                .filter(sd -> SymbolDataUtil.isMatchForExchangeAndAnySymbology(sd, symbolString))
                .collect(Collectors.toList());
        for (SymbolData sd : symbolDatas) {
            // first make sure the cache will re-resolve
            if (resolvedSymbolCache != null) {
                resolvedSymbolCache.removeSymbol(sd.getSymbologyInfo());
            }
            // clear the Bloomberg flags
            if (sd.isRequestedThroughBloomberg() || sd.isSubscribedThroughBloomberg()) {
                sd.setRequestedThroughBloomberg(false);
                sd.setSubscribedThroughBloomberg(false);
            }
            sd.setIsSubscribedReal(false);
        }
        // then force re-resolve
        for (SymbolData sd : symbolDatas) {
            resolveSymbol(sd.getSymbologyInfo() , newSymbolResolveListener, true);
        }
    }

    private void clearResolvedSymbolCache() {
        if (resolvedSymbolCache != null) {
            resolvedSymbolCache.clear();
        }
    }

    @Override
    public void reResolveBloombergSymbols(boolean resolveAll) {
        StringOut.println("PortfolioDataImpl.reResolveBloombergSymbols - resolveAll=" + Boolean.toString(resolveAll));
        List<SymbologyInfo> reResolveList = new ArrayList<SymbologyInfo>();
        // mark as not subscribed and re-resolve
        for(SymbologyInfo symbologyInfo : symbologyInfoToSymbolDataMap.keySet()) {
            SymbolData sd = symbologyInfoToSymbolDataMap.get(symbologyInfo);
            // Only entries on the other route are selected, or every entry when resolveAll is
            // true. The keys are gathered before resolving, so the flag changes are all done
            // first.
            if (sd != null && (sd.isSubscribedThroughBloomberg() || resolveAll) ) {
                sd.setIsSubscribedReal(false);
                sd.setRequestedThroughBloomberg(false);
                sd.setSubscribedThroughBloomberg(false);
                reResolveList.add(symbologyInfo);
            }
        }
        for(SymbologyInfo symbologyInfo : reResolveList) {
            resolveSymbol(symbologyInfo, newSymbolResolveListener, true);
        }
    }

    @Override
    public void reResolveSAPISymbols(boolean resolveAll) {
        StringOut.println("PortfolioDataImpl.reResolveSAPISymbols - resolveAll=" + Boolean.toString(resolveAll));
        List<SymbologyInfo> reResolveList = new ArrayList<SymbologyInfo>();
        for(SymbologyInfo symbologyInfo : symbologyInfoToSymbolDataMap.keySet()) {
            SymbolData sd = symbologyInfoToSymbolDataMap.get(symbologyInfo);
            if (sd != null) {
                // Attribute 4151 is read as a StringAD, and the entry counts as SAPI when its text
                // starts with "Rentazo SAPI". Matching entries are re-resolved like the
                // other-route entries above.
                StringAD mdSource = (StringAD) sd.getAttribute(4151);
                // The symbol counts as SAPI when attribute 4151 is a string starting with "Rentazo
                // SAPI".
                boolean isSAPI = (mdSource != null && mdSource.toString().startsWith("Rentazo SAPI"));
                if (isSAPI || resolveAll) {
                    sd.setIsSubscribedReal(false);
                    sd.setRequestedThroughBloomberg(false);
                    sd.setSubscribedThroughBloomberg(false);
                    reResolveList.add(symbologyInfo);
                }
            }
        }
        for(SymbologyInfo symbologyInfo : reResolveList) {
            resolveSymbol(symbologyInfo, newSymbolResolveListener, true);
        }
    }

    @Override
    public void refreshFieldSubscriptions() {
        // Walks every registered entry, including unresolved ones, and sends field subscriptions
        // with true.
        for (SymbolData symbolData : symbologyInfoToSymbolDataMap.values()) {
            symbolData.subscribeFields(true);
        }
    }

    @Override
    public SymbolData findBloombergSubscribedSymbolData(String bbgSymbologySymbol) {
        // Finds an entry on the other route whose "BLT" alternate ID matches, ignoring case.
        // ConcurrentHashMap iteration order is unspecified, so with several matches any one may be
        // returned.
        Optional<SymbolData> bbgSD = symbologyInfoToSymbolDataMap.values().stream()
                .filter( sd -> sd.isSubscribedThroughBloomberg() || sd.isRequestedThroughBloomberg())
                .filter( sd -> bbgSymbologySymbol.equalsIgnoreCase(sd.getAlternateID("BLT")))
                .findFirst();
        return bbgSD.orElse(null);
    }

    @Override
    public boolean serviceTypeSupported(int serviceType) {
        // Only service type 12 is supported, matching the one element in servicesSupported.
        if (serviceType == 12) {
            return true;
        }
        return false;
    }

    @Override
    public int[] getServiceTypesSupported() {
        return servicesSupported;
    }

    @Override
    public void setCopyOnDuplicates(boolean copyOnDuplicates) {
        this.copyOnDuplicates = copyOnDuplicates;
    }

    /**
     * Equality and hash use only the key string. remove(new SymbolDataWrapper(key)) finds the
     * stored wrapper whatever SymbolData it holds, and addIfAbsent blocks a second wrapper with
     * the same key.
     */
    private static class SymbolDataWrapper {
        public final SymbolData symbolData;
        public final String symbolStr;

        public SymbolDataWrapper(String symbolStr) {
            this.symbolStr = symbolStr;
            symbolData = null;
        }

        public SymbolDataWrapper(String symbolStr, SymbolData sd) {
            this.symbolStr = symbolStr;
            symbolData = sd;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((symbolStr == null) ? 0 : symbolStr.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            SymbolDataWrapper other = (SymbolDataWrapper) obj;
            if (symbolStr == null) {
                if (other.symbolStr != null)
                    return false;
            } else if (!symbolStr.equals(other.symbolStr))
                return false;
            return true;
        }
    }

    /**
     * The key comes from the SymbologyInfo when present, and from the entry's subscribed string
     * otherwise.
     */
    private String getSymbolListKey(SymbolData symbolData) {
        String symbolString = null;
        if (symbolData != null) {
            if (symbolData.getSymbologyInfo() != null) {
                symbolString = symbolData.getSymbologyInfo().getSubscribedString();
            } else {
                symbolString = symbolData.getSubscribedSymbolString();
            }
        }
        return symbolString;
    }

    // inner class needed by scheduleResetTime
    private class RefreshSymbolTask implements Runnable {

        /**
         * One daily reset for one symbology, run on portfolioScheduler.
         */
        SymbologyInfo symbologyInfo;
        public RefreshSymbolTask(SymbologyInfo symbologyInfo) {
            this.symbologyInfo = symbologyInfo;
        }

        @Override
        public void run() {
            // The resetMap entry is removed first, so scheduleResetTime can schedule the next
            // day's reset even if this run finds no entry.
            resetMap.remove(symbologyInfo);
            SymbolData sd = symbologyInfoToSymbolDataMap.get(symbologyInfo);
            if (sd != null) {
                StringOut.println("PortfolioDataImpl - Symbol Reset Time-> force refresh symbol: " + symbologyInfo.getSubscribedString());
                // force a re-resolve/re-subscribe of symbol
                sd.setIsSubscribedReal(false);
                resolveSymbol(symbologyInfo, newSymbolResolveListener, true);
            }
        }
    }

    @Override
    public void scheduleResetTime(SymbolData symbolData) {
        // Attribute 1596 holds the reset time in seconds and is multiplied by 1000. resetMap is
        // static, so only one reset per symbology is pending across all instances.
        final LongAD resetAttribute = (LongAD) symbolData.getAttribute(1596);
        if (resetAttribute != null) {
            SymbologyInfo symbologyInfo = symbolData.getSymbologyInfo();
            if (!resetMap.containsKey(symbologyInfo)) {
                long resetTimeGMT = resetAttribute.getLongValue() * 1000L;
                long currentTimeGMT = System.currentTimeMillis();
                // Force a reset to occur in 30 seconds for the configured test symbol
                if (forceResetTimeTestSymbol != null && forceResetTimeTestSymbol.equalsIgnoreCase(symbolData.getRentazoSymbol())) {
                    resetTimeGMT = currentTimeGMT + 30000; //30 seconds
                }
                // Reset needs to occur at next time the next day
                while (resetTimeGMT < currentTimeGMT) {
                    resetTimeGMT += ONE_DAY_MILLIS;
                }
                long delay = resetTimeGMT - currentTimeGMT + SLACK_TIME_MILLIS;
                // schedule task to re-do resolve and re-subscribe
                RefreshSymbolTask task = new RefreshSymbolTask(symbologyInfo);
                try {
                    // If the scheduler rejects the task with IllegalStateException, the map entry
                    // is cancelled and the exception printed, so nothing is left pending.
                    ScheduledFuture<?> future = portfolioScheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
                    resetMap.put(symbologyInfo,  future);
                } catch (IllegalStateException e) {
                    cancelRefreshTask(symbologyInfo);
                    StringOut.printException(e);
                }
            }
        }
    }

    private void cancelRefreshTask(SymbologyInfo symbologyInfo) {
        // Cancels with interruption. A symbology with no pending reset is ignored.
        ScheduledFuture<?> task = resetMap.remove(symbologyInfo);
        if (task != null) {
            task.cancel(true);
        }
    }

    private class SendSubscribe implements Runnable {

        private final SymbolData symbolData;

        public SendSubscribe(SymbolData symbolData) {
            this.symbolData = symbolData;
        }

        @Override
        public void run() {
            try {
                // Runs on the scheduler thread. Any Throwable is printed so it cannot end the
                // scheduler's task quietly.
                doForRealSendSubscription(symbolData, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cleanup() {
        // shutdownNow returns the tasks that never ran. resetMap values found in that list are
        // removed, and the worker thread is then flagged and interrupted out of its blocking take.
        resetMap.values().removeAll(portfolioScheduler.shutdownNow());
        doSubscriptionThread.flushAndStop();
        doSubscriptionThread.interrupt();
        // The cache is disposed last, after both threads have been asked to stop.
        if (resolvedSymbolCache != null) {
            resolvedSymbolCache.dispose();
        }
    }

    @Override
    public void printSymbolCache() {
        if(resolvedSymbolCache != null) {
            resolvedSymbolCache.printCache();
        }
    }

    @Override
    public void stopNotification(SymbolData symbolData, NSymbolChangedListener listener) {
        if (symbolData != null) {
            symbolData.stopNotification(listener);
        }
    }

    private PendingResolveListener getOrAddPendingResolveListener(SymbologyInfo symbologyInfo, NSymbolResolveListener listener) {
        PendingResolveListener firstTimeResolve = null;
        // The key is the same cache key used by the resolved-symbol cache, so two symbology
        // objects with one key share a single request.
        String key = SymbologyInfo.getResolvedSymbolCacheKey(symbologyInfo);
        synchronized(pendingResolveMap) {
            PendingResolveListener pendingResolve = pendingResolveMap.get(key);
            if (pendingResolve == null) {
                pendingResolve = new PendingResolveListener(symbologyInfo);
                firstTimeResolve = pendingResolve; // do only the new resolve
                pendingResolveMap.put(key, pendingResolve);
            }
            // Each listener is recorded with the symbology it asked with, so it is later called
            // back with its own symbology.
            pendingResolve.addListener(listener, symbologyInfo);
        }
        return firstTimeResolve;
    }

    private void removePendingResolveListener(SymbologyInfo symbologyInfo) {
        String key = SymbologyInfo.getResolvedSymbolCacheKey(symbologyInfo);
        synchronized(pendingResolveMap) {
            pendingResolveMap.remove(key);
        }
    }

    /**
     * Fans one server reply out to every caller that asked for the same key while the request was
     * in flight. It caches the result and removes itself from pendingResolveMap.
     */
    private class PendingResolveListener implements NSymbolResolveListener, NOrphanOptionSymbolResolveListener {

        private SymbologyInfo originalSymbologyInfo;
        private HashMultimap<NSymbolResolveListener, SymbologyInfo> listenerToSymbology = HashMultimap.<NSymbolResolveListener, SymbologyInfo>create();

        public PendingResolveListener(SymbologyInfo originalSymbologyInfo) {
            this.originalSymbologyInfo = originalSymbologyInfo;
        }

        public void addListener(NSymbolResolveListener listener, SymbologyInfo symbologyInfo) {
            listenerToSymbology.put(listener, symbologyInfo);
        }

        @Override
        public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
            symbolResolved(error, symbologyInfo, tSymInfo, false);
        }

        @Override
        public void orphanOptionSymbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
            symbolResolved(error, symbologyInfo, tSymInfo, true);
        }

        private void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo, boolean isOrphanOptionSymbol) {
            // The original symbology is cleared at once, so only the first reply runs the caching
            // and notification. Any later reply only clears the listener set.
            SymbologyInfo origInfo = originalSymbologyInfo;
            originalSymbologyInfo = null;

            Set<NSymbolResolveListener> allListeners = listenerToSymbology.keySet();

            if (origInfo != null) {
                String symbolInfoKey = SymbologyInfo.getResolvedSymbolCacheKey(origInfo);
                // The test switch makes the first matching resolve report 4352 once, then turns
                // itself off.
                if(qatestDoNotCacheNERR_PR_SYM_NOT_FOUND && forceJPMFailResolve && symbolInfoKey.contains("JPM")) {
                    forceJPMFailResolve = false;
                    error = 4352;
                    StringOut.println("**************Setting symbol not found error on JPM symbol resolve for QA testing of NEOBL-1835.");
                }
                
                if (error == 0) {
                    StringOut.println("Resolve complete for symbol: " + symbolInfoKey );
                } else {
                    StringOut.println("Resolve complete [Error:" + error + "] for symbol: " + symbolInfoKey );
                }
                
                // Only codes accepted by shouldAddResolveStatusToCache are cached, and only when
                // there is a TSymInfo to store.
                if (resolvedSymbolCache != null && tSymInfo != null) {
                    if (shouldAddResolveStatusToCache(error)) {
                        Map<String, String> altIDs = tSymInfo.getAlternateIDs();
                        StringBuilder altIDsAppend = new StringBuilder();
                        if (altIDs != null && !altIDs.isEmpty()) {
                            altIDsAppend.append("; Alt IDs: ");
                            altIDs.forEach( (k,v) -> altIDsAppend.append(k+":"+v+", ")); 
                            // Drops the trailing ", " left after the last alternate-ID pair.
                            altIDsAppend.delete(altIDsAppend.length() - 2,altIDsAppend.length());
                        }
                        StringOut.println("Resolve complete adding symbol and altIds to cache: " + symbolInfoKey + altIDsAppend.toString() );
                        addToResolvedSymbolCache(origInfo, tSymInfo);
                    } else {
                        StringOut.println("Resolve complete do not cache for error:" + error + " for symbol: "
                                + symbolInfoKey );
                    }
                }
                
                // Removed before callbacks run. A resolve started from inside a callback therefore
                // begins a new request instead of joining this finished one.
                removePendingResolveListener(origInfo);
                if (allListeners.size() == 1) {
                    StringOut.println("Resolve complete notifying listener for symbol: " + symbolInfoKey );
                } else {
                    StringOut.println("Resolve complete notifying " + allListeners.size() + " listeners for symbol: " + symbolInfoKey );
                }
                // A listener registered under several symbologies is called once per symbology.
                // Orphan-option results use the orphan callback only for listeners that implement
                // it.
                for (NSymbolResolveListener listener : allListeners) {
                    Collection<SymbologyInfo> symbologies = listenerToSymbology.get(listener);
                    for (SymbologyInfo symbology : symbologies) {
                        if (isOrphanOptionSymbol && listener instanceof NOrphanOptionSymbolResolveListener) {
                            ((NOrphanOptionSymbolResolveListener)listener).orphanOptionSymbolResolved(error, symbology, tSymInfo);
                        } else {
                            listener.symbolResolved(error, symbology, tSymInfo);
                        }
                    }
                }
            }
            // Cleared after notifying. The keySet view iterated above is backed by this multimap
            // and is empty afterwards.
            listenerToSymbology.clear();
        }
    }

    private boolean shouldAddResolveStatusToCache(int ccode) {
        // Codes 0 and 4110 are always cached. 4352 is cached too unless the test switch is on, and
        // every other code is not cached.
        boolean addToCache = false;
        if (qatestDoNotCacheNERR_PR_SYM_NOT_FOUND) {
            addToCache = (ccode == 0 || ccode == 4110);
        } else {
            addToCache = (ccode == 0 || ccode == 4110 || ccode == 4352);
        }
        return addToCache;
    }
    
    private boolean shouldTryResolveAgainError(int ccode) {
        // A code is retried exactly when it would not be cached. 0, 4110 and normally 4352 are
        // never retried by resolveSymbol.
        boolean addToCache = shouldAddResolveStatusToCache(ccode);
        return !addToCache;
    }

    private void debug(String text, Object listener, SymbolData sd) {
        // Output appears only when the debugSymbolSubscriptions property is set or the dev level
        // is 2 or more. The listener is shown as simple class name and hash code.
        if (debugSymbolSubscriptions || StringOut.getDevLevel() >= 2) {
            String text2;
            if (listener != null) {
                text2 = text + " " + listener.getClass().getSimpleName() + "[" + listener.hashCode() + "]";
            } else {
                text2 = text + " null";
            }
            debug(text2, sd);
        }
    }
    private void debug(String text, SymbolData sd) {
        if (debugSymbolSubscriptions || StringOut.getDevLevel() >= 2) {
            // Each line carries the current thread name, so lines from the worker, scheduler and
            // caller threads can be told apart.
            String str = Thread.currentThread().getName();
            if (sd != null) {
                StringOut.println("PortfolioData - " +  text + " sd:" + sd.getSubscribedSymbolString() + "-" + sd.hashCode() + " [[thread" + str );
            } else {
                StringOut.println("PortfolioData - " +  text + " [[thread" + str );
            }
        }
    }
}

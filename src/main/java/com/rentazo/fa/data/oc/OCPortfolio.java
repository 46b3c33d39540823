package com.rentazo.fa.data.oc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.Subscriber;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

/**
 * The option chain subscriber of one user, kept by the user data under the key "OCPortfolio"
 * (ConnectionFeaturesBundle names it as a subscriber).
 * <p>
 * It holds two kinds of data:
 * <ul>
 * <li>Option chains, keyed by the subscribed string of their underlier. A chain is shared by all
 * its subscribers and counted; the last {@link #unsubscribe(String)} cleans it up. The underlier
 * is subscribed through the portfolio first; once its symbol is complete the chain is asked for
 * with message 2633 (SUB_REF_CHAIN_FILTERED, option chain service 25). OCReader reads the reply,
 * finds the chain with {@link #removeRequest(int)} and {@link #getOptionChain(String)}, and may
 * retry with message 1223 through {@link #sendSubscribe(String, SymbolData, boolean, short)}.</li>
 * <li>Orphan option data: the option data of a single option symbol asked for outside any chain,
 * keyed by the subscribed string of the option. It is requested with message 2603
 * (SUB_REF_UNDER_SYMBOL), which OCReader answers through {@link #getOrphanOptionData(String)}.
 * Each requesting listener counts as a user; when the last user unsubscribes the entry is dropped,
 * and the option data is cleaned up unless a symbol still carries it as its option data
 * attribute (3868), in which case the attribute cleans it up later.</li>
 * </ul>
 * Requests still waiting for their reply are sent again after the option chain service
 * reconnects.
 */
public class OCPortfolio implements Subscriber {

    /** the key the user data keeps this subscriber under */
    public static final String USER_DATA_KEY = "OCPortfolio";

    /** option chain service (ST_OPTCHAIN) */
    private static final short OPTION_CHAIN_SERVICE = 25;
    /** router service (ST_ROUTER), which answers the underlier resolve messages */
    private static final short ROUTER_SERVICE = 11;

    /** RM_RES_UNDERLYER: plain chain of an underlier */
    private static final short RES_UNDERLYER = 1223;
    /** RM_RES_UNDERLYER_WITH_TYPE */
    private static final short RES_UNDERLYER_WITH_TYPE = 2223;
    /** SUB_REF_UNDER_SYMBOL: option data (underlier, strike, expiry) of one option */
    private static final short REF_UNDER_SYMBOL = 2603;
    /** SUB_REF_CHAIN_FILTERED: chain with option types */
    private static final short REF_CHAIN_FILTERED = 2633;

    /** the OPRA exchange, used for option symbols given as plain strings */
    private static final int OPRA_EXCHANGE = 12;
    /** TSymInfo type of an equity option */
    private static final int OPTION_TYPE = 2;

    /** symbol complete event type */
    private static final int SYMBOL_COMPLETE = 1;

    /** the option data attribute a symbol carries */
    private static final int OPTION_DATA_ATTRIBUTE = 3868;

    private static final int[] SERVICES_SUPPORTED = { OPTION_CHAIN_SERVICE };

    private transient DataSource userData;

    /** chains by the subscribed string of the underlier */
    private final Map<String, ChainEntry> chains = new ConcurrentHashMap<String, ChainEntry>();

    /** orphan option data by the subscribed string of the option */
    private final Map<String, OptionData> orphans = new ConcurrentHashMap<String, OptionData>();

    /** the listeners that requested each orphan option data */
    private final Map<String, Set<OptionDataRefreshListener>> orphanUsers =
            new ConcurrentHashMap<String, Set<OptionDataRefreshListener>>();

    /** requests waiting for a reply: request id to the chain or orphan key */
    private final Map<Integer, String> requests = new ConcurrentHashMap<Integer, String>();

    private final Object lock = new Object();

    public OCPortfolio() {
        super();
    }

    // ------------------------------------------------------------------ Subscriber

    @Override
    public Object getUserDataKey() {
        return USER_DATA_KEY;
    }

    @Override
    public void setUserData(DataSource userData) {
        this.userData = userData;
    }

    @Override
    public boolean serviceTypeSupported(int serviceType) {
        return serviceType == OPTION_CHAIN_SERVICE;
    }

    @Override
    public int[] getServiceTypesSupported() {
        return SERVICES_SUPPORTED.clone();
    }

    /**
     * The replies of requests sent on the lost connection never arrive, so they are forgotten and
     * every chain and orphan still waiting for its data is asked for again. Chains and orphans
     * that already hold their data keep it.
     */
    @Override
    public void renewSubscriptions(int serviceType) {
        if (!serviceTypeSupported(serviceType)) {
            return;
        }
        requests.clear();
        for (Map.Entry<String, ChainEntry> entry : chains.entrySet()) {
            ChainEntry chainEntry = entry.getValue();
            OptionChain chain = chainEntry.chain;
            if (!chain.getHaveOptionInfo() && chain.getErrorCode() == 0) {
                chainEntry.requested.set(false);
                requestChain(entry.getKey(), chainEntry);
            }
        }
        for (Map.Entry<String, OptionData> entry : orphans.entrySet()) {
            OptionData optionData = entry.getValue();
            if (!optionData.isOptionDataComplete()) {
                sendOrphanRequest(entry.getKey(), optionData, optionData.getSymbologyInfo(), true);
            }
        }
    }

    /**
     * Drops every chain and orphan of the user; the chains are cleaned up and their underlier
     * listeners removed from the portfolio.
     */
    @Override
    public void cleanup() {
        List<ChainEntry> chainEntries;
        List<OptionData> orphanList;
        synchronized (lock) {
            chainEntries = new ArrayList<ChainEntry>(chains.values());
            chains.clear();
            orphanList = new ArrayList<OptionData>(orphans.values());
            orphans.clear();
            orphanUsers.clear();
            requests.clear();
        }
        for (ChainEntry chainEntry : chainEntries) {
            disposeChain(chainEntry);
        }
        for (OptionData optionData : orphanList) {
            optionData.cleanup();
        }
    }

    // ------------------------------------------------------------------ requests

    /**
     * Forgets a request once its reply arrived.
     *
     * @return the chain or orphan key the request was sent for, or null when the request is
     *         unknown
     */
    public String removeRequest(int requestID) {
        return requests.remove(Integer.valueOf(requestID));
    }

    /**
     * Sends a chain request for the underlier.
     *
     * @param master the key of the chain, given back by {@link #removeRequest(int)}
     * @param underlier the resolved underlier; nothing is sent before it has its symbol info
     * @param doFlush whether the socket is flushed
     * @param message 1223 or 2223 (router), 2633 or another option chain message
     */
    public void sendSubscribe(String master, SymbolData underlier, boolean doFlush, short message) {
        doSendSubscribe(master, underlier, doFlush, message);
    }

    private boolean doSendSubscribe(String master, SymbolData underlier, boolean doFlush, short message) {
        if (master == null || underlier == null || userData == null) {
            return false;
        }
        TSymInfo tSymInfo = underlier.getTSymInfo();
        if (tSymInfo == null) {
            return false;
        }
        NServerConnection connection = userData.getCurrentServerConnection();
        if (connection == null) {
            return false;
        }
        byte[] data = tSymInfo.getRentazoTSymInfo().getOutputBuffer();
        int requestID = NServerConnection.getNewRequestID();
        requests.put(Integer.valueOf(requestID), master);
        short group = (message == RES_UNDERLYER || message == RES_UNDERLYER_WITH_TYPE)
                ? ROUTER_SERVICE : OPTION_CHAIN_SERVICE;
        StringOut.println("OCPortfolio - requesting option chain (" + message + ") for: " + master
                + " requestID:" + requestID);
        connection.send(group, message, requestID, data, doFlush);
        return true;
    }

    // ------------------------------------------------------------------ option chains

    /**
     * @return the chain subscribed for the underlier's subscribed string, or null
     */
    public OptionChain getOptionChain(String subscribedString) {
        ChainEntry entry = findChainEntry(subscribedString);
        return entry == null ? null : entry.chain;
    }

    /**
     * Subscribes the option chain of the underlier for the listener. The chain is shared with the
     * other subscribers of the same underlier; a chain that already holds its data (or its error)
     * is reported to the new listener at once, otherwise the listener hears from the chain when
     * the data arrives.
     *
     * @return the chain, or null when there is no underlier or user
     */
    public OptionChain subscribeOptionChain(SymbologyInfo underlierInfo, OCDataReceivedListener listener) {
        if (underlierInfo == null || userData == null) {
            return null;
        }
        final String key = underlierInfo.getSubscribedString();
        ChainEntry entry;
        boolean created = false;
        synchronized (lock) {
            entry = chains.get(key);
            if (entry == null) {
                entry = new ChainEntry(key);
                PortfolioData portfolio = userData.getPortfolio();
                SymbolData underlier = portfolio.addSymbolChangedListener(underlierInfo, entry.underlierListener);
                entry.underlier = underlier;
                entry.chain = new OptionChain(underlier);
                chains.put(key, entry);
                created = true;
            }
            entry.chain.incrementSubscriptionCount();
            if (listener != null) {
                entry.chain.addDataReceivedListener(listener);
            }
        }
        StringOut.println("OCPortfolio - subscribe to option chain: " + key + " count:"
                + entry.chain.getSubscriptionCount());

        OptionChain chain = entry.chain;
        if (created) {
            // The underlier may already be complete; then no complete event follows.
            SymbolData underlier = entry.underlier;
            if (underlier != null && underlier.isRequestComplete() && underlier.getTSymInfo() != null) {
                requestChain(key, entry);
            }
        } else if (listener != null) {
            if (chain.getHaveOptionInfo() || chain.getErrorCode() != 0) {
                listener.ocDataReceived(chain.getErrorCode(), chain, chain.getSymbolData());
            }
        }
        return chain;
    }

    /**
     * Ends one subscription of the chain of the underlier; the last one cleans the chain up.
     */
    public void unsubscribe(String subscribedString) {
        ChainEntry toDispose = null;
        synchronized (lock) {
            ChainEntry entry = findChainEntry(subscribedString);
            if (entry == null) {
                return;
            }
            int count = entry.chain.decrementSubscriptionCount();
            if (count <= 0) {
                chains.remove(entry.key);
                removeRequestsFor(entry.key);
                toDispose = entry;
            }
        }
        if (toDispose != null) {
            StringOut.println("OCPortfolio - unsubscribe from option chain: " + toDispose.key);
            disposeChain(toDispose);
        }
    }

    private ChainEntry findChainEntry(String subscribedString) {
        if (subscribedString == null) {
            return null;
        }
        ChainEntry entry = chains.get(subscribedString);
        if (entry == null) {
            entry = chains.get(new SymbologyInfo(subscribedString).getSubscribedString());
        }
        if (entry == null) {
            // the caller may know the chain by its underlier's subscribed string
            for (ChainEntry candidate : chains.values()) {
                SymbolData underlier = candidate.chain.getSymbolData();
                if (underlier != null && subscribedString.equals(underlier.getSubscribedSymbolString())) {
                    return candidate;
                }
            }
        }
        return entry;
    }

    private void requestChain(String key, ChainEntry entry) {
        if (entry.requested.compareAndSet(false, true)) {
            if (!doSendSubscribe(key, entry.chain.getSymbolData(), true, REF_CHAIN_FILTERED)) {
                // no connection yet: renewSubscriptions sends it
                entry.requested.set(false);
            }
        }
    }

    private void disposeChain(ChainEntry entry) {
        SymbolData underlier = entry.underlier;
        if (underlier != null && userData != null) {
            PortfolioData portfolio = userData.getPortfolio();
            if (portfolio != null) {
                portfolio.removeSymbolChangedListener(underlier, entry.underlierListener);
            }
        }
        entry.chain.cleanup();
    }

    private void removeRequestsFor(String key) {
        Iterator<Map.Entry<Integer, String>> iterator = requests.entrySet().iterator();
        while (iterator.hasNext()) {
            if (key.equals(iterator.next().getValue())) {
                iterator.remove();
            }
        }
    }

    // ------------------------------------------------------------------ orphan option data

    /**
     * Requests the option data of the option symbol for the listener.
     *
     * @param optionSymbolData the option
     * @param doFlush whether the socket is flushed
     * @param listener told when the data arrives; at once when it is already there
     * @return the option data, shared with the other requesters of the same option
     */
    public OptionData requestOrphanOptionData(SymbolData optionSymbolData, boolean doFlush,
            OptionDataRefreshListener listener) {
        String key = optionSymbolData.getSubscribedSymbolString();
        SymbologyInfo info = optionSymbolData.getSymbologyInfo();
        if (info == null) {
            info = new SymbologyInfo(key);
        }
        return requestOrphan(key, info, optionSymbolData.getTSymInfo(), doFlush, listener);
    }

    /**
     * Requests the option data of the option given by its subscribe string.
     */
    public OptionData requestOrphanOptionData(String optionSymbol, boolean doFlush,
            OptionDataRefreshListener listener) {
        return requestOrphanOptionData(optionSymbol, doFlush, listener, null);
    }

    /**
     * Requests the option data of the option given by its subscribe string. The option data
     * server knows options in their own symbology only, so an option given in another symbology
     * (e.g. Bloomberg) is requested by the alternate symbol, when one is given.
     */
    public OptionData requestOrphanOptionData(String optionSymbol, boolean doFlush,
            OptionDataRefreshListener listener, String alternateSymbol) {
        SymbologyInfo info = new SymbologyInfo(optionSymbol);
        if (alternateSymbol != null && alternateSymbol.trim().length() > 0
                && !SymbologyInfo.RENTAZO_SYMBOLOGY.equals(info.getIdType())) {
            info = new SymbologyInfo(alternateSymbol.trim());
        }
        String key = info.getSubscribedString();
        TSymInfo tSymInfo = null;
        if (userData != null && userData.getPortfolio() != null) {
            SymbolData known = userData.getPortfolio().getSymbol(info);
            if (known != null) {
                tSymInfo = known.getTSymInfo();
            }
        }
        return requestOrphan(key, info, tSymInfo, doFlush, listener);
    }

    private OptionData requestOrphan(String key, SymbologyInfo info, TSymInfo tSymInfo, boolean doFlush,
            OptionDataRefreshListener listener) {
        OptionData optionData;
        boolean created = false;
        synchronized (lock) {
            optionData = orphans.get(key);
            if (optionData == null || optionData.isDisposed()) {
                optionData = new OptionData(null, userData);
                optionData.setSymbologyInfo(info);
                if (tSymInfo != null) {
                    optionData.setTSymInfo(tSymInfo);
                }
                orphans.put(key, optionData);
                orphanUsers.put(key, new CopyOnWriteArraySet<OptionDataRefreshListener>());
                created = true;
            }
            if (listener != null) {
                Set<OptionDataRefreshListener> users = orphanUsers.get(key);
                if (users == null) {
                    users = new CopyOnWriteArraySet<OptionDataRefreshListener>();
                    orphanUsers.put(key, users);
                }
                users.add(listener);
            }
        }
        if (listener != null && !optionData.listenerInRefreshListeners(listener)) {
            // tells the listener at once when the data is already complete
            optionData.addOptionDataRefreshListener(listener);
        }
        if (created) {
            sendOrphanRequest(key, optionData, info, doFlush);
        }
        return optionData;
    }

    /**
     * Sends message 2603 for the orphan. The option's own symbol info is sent when known;
     * otherwise it is built from the symbol: an OPRA option, or for a futures option
     * ("root;exchange;...") the exchange code of its second token.
     */
    private boolean sendOrphanRequest(String key, OptionData optionData, SymbologyInfo info, boolean doFlush) {
        if (userData == null) {
            return false;
        }
        NServerConnection connection = userData.getCurrentServerConnection();
        if (connection == null) {
            return false;
        }
        TSymInfo requestInfo = optionData.getTSymInfo();
        if (requestInfo != null) {
            requestInfo = requestInfo.getRentazoTSymInfo();
        } else {
            if (info == null) {
                info = new SymbologyInfo(key);
            }
            String symbol = info.getSymbologySymbolString();
            requestInfo = new TSymInfo(symbol);
            requestInfo.setType(OPTION_TYPE);
            requestInfo.setExchange(OPRA_EXCHANGE);
            if (symbol.indexOf(';') > 0) {
                String[] parts = symbol.split(";");
                if (parts.length >= 3) {
                    try {
                        int exchange = Integer.parseInt(parts[1]);
                        requestInfo.setUseExtendedStructure(true);
                        requestInfo.setExchange(exchange);
                    } catch (NumberFormatException e) {
                        StringOut.println("OCPortfolio - no exchange code in futures option " + symbol);
                    }
                }
            }
        }
        int requestID = NServerConnection.getNewRequestID();
        requests.put(Integer.valueOf(requestID), key);
        StringOut.println("OCPortfolio - requesting orphan option data for: " + key + " requestID:" + requestID);
        connection.send(OPTION_CHAIN_SERVICE, REF_UNDER_SYMBOL, requestID, requestInfo.getOutputBuffer(), doFlush);
        return true;
    }

    /**
     * @return the orphan option data requested for the subscribe string, or null
     */
    public OptionData getOrphanOptionData(String subscribedString) {
        if (subscribedString == null) {
            return null;
        }
        OptionData optionData = orphans.get(subscribedString);
        if (optionData == null) {
            optionData = orphans.get(new SymbologyInfo(subscribedString).getSubscribedString());
        }
        return optionData;
    }

    /**
     * Forgets the option data (called by the option data when it is cleaned up).
     */
    public void removeOrphanOptionData(OptionData optionData) {
        if (optionData == null) {
            return;
        }
        synchronized (lock) {
            for (String key : keysOf(optionData)) {
                orphans.remove(key);
                orphanUsers.remove(key);
                removeRequestsFor(key);
            }
        }
    }

    /**
     * The listener no longer wants the option data. A listener that never requested it through
     * this portfolio is only removed from the option data. When the last requesting listener is
     * gone, the option data is forgotten and cleaned up, unless a symbol still carries it.
     */
    public void unsubscribeOrphanOptionData(OptionData optionData, OptionDataRefreshListener listener) {
        if (optionData == null) {
            return;
        }
        if (listener != null) {
            optionData.removeOptionDataRefreshListener(listener);
        }
        boolean release = false;
        synchronized (lock) {
            for (String key : keysOf(optionData)) {
                Set<OptionDataRefreshListener> users = orphanUsers.get(key);
                if (users == null || listener == null || !users.remove(listener)) {
                    continue;
                }
                if (users.isEmpty()) {
                    orphans.remove(key);
                    orphanUsers.remove(key);
                    removeRequestsFor(key);
                    release = true;
                }
            }
        }
        if (release && !isCarriedBySymbol(optionData)) {
            optionData.cleanup();
        }
    }

    private List<String> keysOf(OptionData optionData) {
        List<String> keys = new ArrayList<String>();
        for (Map.Entry<String, OptionData> entry : orphans.entrySet()) {
            if (entry.getValue() == optionData) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /**
     * @return whether a symbol of the portfolio holds the option data as its option data
     *         attribute, which then owns it
     */
    private boolean isCarriedBySymbol(OptionData optionData) {
        TSymInfo tSymInfo = optionData.getTSymInfo();
        if (tSymInfo == null || userData == null || userData.getPortfolio() == null) {
            return false;
        }
        Iterator<SymbolData> symbolDatas = userData.getPortfolio().getSymbolDatas(tSymInfo);
        while (symbolDatas != null && symbolDatas.hasNext()) {
            SymbolData symbolData = symbolDatas.next();
            SymbolAttributeData attribute = symbolData.getAttribute(OPTION_DATA_ATTRIBUTE);
            if (attribute instanceof OptionDataAD && ((OptionDataAD) attribute).getValue() == optionData) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ debug

    /**
     * One line per chain, orphan and waiting request, for the debug window.
     */
    public String dumpAllCompact() {
        StringBuilder sb = new StringBuilder();
        sb.append("OCPortfolio: ").append(chains.size()).append(" chains, ").append(orphans.size())
                .append(" orphan option datas, ").append(requests.size()).append(" pending requests\n");
        for (Map.Entry<String, ChainEntry> entry : chains.entrySet()) {
            OptionChain chain = entry.getValue().chain;
            sb.append("  chain ").append(entry.getKey())
                    .append(" subs=").append(chain.getSubscriptionCount())
                    .append(" info=").append(chain.getHaveOptionInfo())
                    .append(" calls=").append(chain.getCallVector().size())
                    .append(" puts=").append(chain.getPutVector().size())
                    .append(" error=").append(chain.getErrorCode())
                    .append('\n');
        }
        for (Map.Entry<String, OptionData> entry : orphans.entrySet()) {
            OptionData optionData = entry.getValue();
            Set<OptionDataRefreshListener> users = orphanUsers.get(entry.getKey());
            sb.append("  orphan ").append(entry.getKey())
                    .append(" users=").append(users == null ? 0 : users.size())
                    .append(" complete=").append(optionData.isOptionDataComplete())
                    .append(" underlier=").append(optionData.getUnderlier())
                    .append(" error=").append(optionData.getError())
                    .append('\n');
        }
        for (Map.Entry<Integer, String> entry : requests.entrySet()) {
            sb.append("  request ").append(entry.getKey()).append(" -> ").append(entry.getValue()).append('\n');
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ chain entry

    /**
     * A chain with the portfolio subscription of its underlier.
     */
    private final class ChainEntry {
        final String key;
        OptionChain chain;
        SymbolData underlier;
        final AtomicBoolean requested = new AtomicBoolean(false);
        final NSymbolChangedListener underlierListener;

        ChainEntry(String key) {
            this.key = key;
            this.underlierListener = new UnderlierListener(this);
        }
    }

    /**
     * Waits for the underlier to be complete: then the chain is requested, or on a resolve error
     * the chain's listeners are told the error.
     */
    private final class UnderlierListener implements NSymbolChangedListener {
        private final ChainEntry entry;

        UnderlierListener(ChainEntry entry) {
            this.entry = entry;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event == null || !event.isEventType(SYMBOL_COMPLETE)) {
                return;
            }
            OptionChain chain = entry.chain;
            if (chain == null || chains.get(entry.key) != entry) {
                return;
            }
            if (event.getError() != 0) {
                if (!chain.getHaveOptionInfo()) {
                    chain.setErrorCode(event.getError());
                    chain.notifyListeners(event.getError());
                }
                return;
            }
            if (chain.getSymbolData() == null && event.getSymbolData() != null) {
                chain.setSymbolData(event.getSymbolData());
            }
            if (!chain.getHaveOptionInfo()) {
                requestChain(entry.key, entry);
            }
        }

        @Override
        public int getChangeTypeMask() {
            return SYMBOL_COMPLETE;
        }
    }
}

/*
 * Builds and serves the option chain for one underlying symbol. Call and put OptionData entries
 * are added one by one, then finishedAddingOptionInfo drops long-expired entries, gives every call
 * a matching put and vice versa, optionally copies each option once per exchange center, sorts the
 * lists and splits them into per-expiry month collections. The query methods read only those month
 * arrays and filter them by month bit masks, levels, centers, option types and conflict data. The
 * underlier's last price picks the strike nearest to it in each month, and each option's level in
 * the money is counted from there. Portfolio trade and close events mark options dirty through a
 * change mask and flag shared with a one-second timer task, and cleanup cancels the tasks and
 * detaches all listeners and data.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.common.data.NTimer;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

/**
 * Callers must add every option and then call finishedAddingOptionInfo. Until then callChain and
 * putChain are null, so most queries return empty arrays, false or null.
 */
public class OptionChain {
    /**
     * Each mask is a distinct single bit, so a center mask can combine several centers with OR and
     * be tested with AND; createCenterMask turns a center byte into its bit.
     */
    public static final int COMPOSITE_MASK = 0x01;
    public static final int ISE_MASK = 0x02;
    public static final int CBOE_MASK = 0x04;
    public static final int AMEX_MASK = 0x08;
    public static final int PCX_MASK = 0x10;
    public static final int PHLX_MASK = 0x20;
    public static final int BOX_MASK = 0x40;
    public static final int NASD_MASK = 0x80;
    public static final int BATS_MASK = 0x100;
    public static final int C2_MASK = 0x200;
    public static final int NAS_BX_MASK = 0x400;
    public static final int MIA_MASK = 0x800;
    public static final int GEM_MASK = 0x1000;
    public static final int EDGX_MASK = 0x2000;
    public static final int ISE_MERCURY_MASK = 0x4000;
    public static final int MIAX_PEARL_MASK = 0x8000;
    public static final int MIAX_EMERALD_MASK = 0x10000;
    public static final int MEMX_MASK = 0x20000;

    /**
     * Center codes are single ASCII characters stored as bytes. createOptionDataForCenter appends
     * them, upper-cased, to option symbol strings, and createCenterMask maps each one to the mask
     * of the same name.
     */
    public static final byte COMPOSITE_CENTER = (byte) ' ';
    public static final byte ISE_CENTER = (byte) 'i';
    public static final byte CBOE_CENTER = (byte) 'c';
    public static final byte AMEX_CENTER = (byte) 'a';
    public static final byte PCX_CENTER = (byte) 'n';
    public static final byte PHLX_CENTER = (byte) 'x';
    public static final byte BOX_CENTER = (byte) 'b';
    public static final byte NASD_CENTER = (byte) 'q';
    public static final byte BATS_CENTER = (byte) 'z';
    public static final byte C2_CENTER = (byte) 'w';
    public static final byte NAS_BX_CENTER = (byte) 't';
    public static final byte MIA_CENTER = (byte) 'm';
    public static final byte GEM_CENTER = (byte) 'h';
    public static final byte EDGX_CENTER = (byte) 'e';
    public static final byte ISE_MERCURY_CENTER = (byte) 'j';
    public static final byte MIAX_PEARL_CENTER = (byte) 'p';
    public static final byte MIAX_EMERALD_CENTER = (byte) 'd';
    public static final byte MEMX_CENTER = (byte)'u';

    // All non-composite centers
    protected static final byte[] optionCenters = {ISE_CENTER, CBOE_CENTER, AMEX_CENTER, PCX_CENTER,
            PHLX_CENTER, BOX_CENTER, NASD_CENTER, BATS_CENTER, C2_CENTER, NAS_BX_CENTER, MIA_CENTER,
            GEM_CENTER, EDGX_CENTER, ISE_MERCURY_CENTER, MIAX_PEARL_CENTER, MIAX_EMERALD_CENTER, MEMX_CENTER};

    private static final int CALC_LEVELS_TIMEOUT = 1000; // once a sec
    /**
     * Plain int with no synchronization; callers that share a chain between threads must serialize
     * the increment and decrement calls themselves.
     */
    private int subscriptionCount = 0;

    private SymbolData symbolData = null;
    private boolean haveOptionInfo = false; // value that is true after the option info was received from the server
    /**
     * Written from the trade listener when a new price arrives and read by calculateLevels; while
     * it is 0 no levels are computed.
     */
    double lastPrice; // last trade price of the underlier
    /**
     * Iteration over either vector is done inside synchronized blocks on the vector itself,
     * because other threads add, remove or replace elements.
     */
    final Vector<OptionData> putVector = new Vector<OptionData>();
    final Vector<OptionData> callVector = new Vector<OptionData>();
    /**
     * One collection per distinct expiry, in sorted order. Index j here is the same as bit j in
     * every month BitSet and position j in getOptionDates.
     */
    private OptionDataMonthCollection[] callChain;
    private OptionDataMonthCollection[] putChain;
    /**
     * Keyed by the subscribed symbol string. Filled by ensureEquality and addOptionDataCenters and
     * used for opposite-side lookups and findOptionDataFromSubscribeString.
     */
    private final ConcurrentMap<String, OptionData> callMap = new ConcurrentHashMap<String, OptionData>();
    private final ConcurrentMap<String, OptionData> putMap = new ConcurrentHashMap<String, OptionData>();
    /**
     * Accumulates change-type bits from many events. This object and doOnPClose are the same
     * instances handed to notifyChainTask, so both sides see the same state.
     */
    private final AtomicInteger changeTypeMask = new AtomicInteger();
    /**
     * Only ever set to true by notifyChainOfUnderlierValueDirty; nothing in this class sets it
     * back to false.
     */
    private final AtomicBoolean doOnPClose = new AtomicBoolean(false);
    private int errorCode;
    /**
     * -1 means no exchange has been chosen. Values of 0 or less are treated as "no exchange
     * filter" by the root query.
     */
    private int filterOptionExchange = -1;
    private boolean filterOptionExchangeSet = false;
    /**
     * True once a conflict prompt has been queued. From then on notifyListeners stays silent until
     * conflictClosed is also true.
     */
    private boolean conflictNotified = false;
    /**
     * Set either through setConflictClosed or by notifyConflictListeners when no listener took the
     * conflict.
     */
    private boolean conflictClosed = false;
    private OptionConflictData allConflictData;
    private OptionConflictResult conflictResult = null;
    private OptionConflictData userSelectedConflictData = null;
    /**
     * Strike of the first at-the-money option found after construction or cleanup.
     * quickAccessPriceSet makes sure only that first value is kept.
     */
    private double quickAccessInTheMoneyPrice = Double.NaN;
    private AtomicBoolean quickAccessPriceSet = new AtomicBoolean(false);
    /**
     * Copy-on-write lists let notification loops run while listeners are added or removed, without
     * locking.
     */
    private final CopyOnWriteArrayList<OCDataReceivedListener> dataReceivedListeners = new CopyOnWriteArrayList<OCDataReceivedListener>();
    private final CopyOnWriteArrayList<OCNewLevelListener> newLevelListeners = new CopyOnWriteArrayList<OCNewLevelListener>();

    /**
     * Raised by the trade listener when the price leaves any month's current in-the-money band;
     * shared with calculateLevelsTask.
     */
    final AtomicBoolean needToCalculateLevels = new AtomicBoolean(false);
    /**
     * Receives the same needToCalculateLevels flag. This class never schedules it; it is only
     * cancelled and disposed in cleanup.
     */
    private CalculateLevelsTask calculateLevelsTask = new CalculateLevelsTask(this, this.needToCalculateLevels);

    /**
     * Scheduled by the constructor on the shared main timer and shares changeTypeMask and
     * doOnPClose with this chain.
     */
    private NotifyChainTask notifyChainTask = new NotifyChainTask(this, this.changeTypeMask, this.doOnPClose);

    /**
     * Both listeners are registered and removed together as one array through the portfolio.
     */
    private final NSymbolChangedListener[] listeners = {new NewTradeListener(), new PCloseTradeListener()};
    private boolean listenersAdded = false;
    /**
     * Once true, finishedAddingOptionInfo no longer registers portfolio listeners, and
     * setSymbolData removes any that are still attached.
     */
    private boolean disposed = false;

    // constructor
    public OptionChain(SymbolData symbolData) {
        // Goes through the setter, but disposed is still false here, so only the field is
        // assigned.
        this.setSymbolData(symbolData);

        // Add listeners for greek option changes
        EventRegistry.addListener("OCGreekOptionsChanged", new OCGreekOptionsChangedListener(this));

        // The task first runs 1000 ms after construction and then every 1000 ms until cleanup
        // cancels it.
        Timer mainTimer = NTimer.getMainTimer();
        mainTimer.schedule(notifyChainTask, 1000, 1000); // 1 second delay, 1 second tick
    }

    public int getSubscriptionCount() {
        return subscriptionCount;
    }

    /**
     * Returns the count after incrementing. For example, starting at 0, two calls return 1 and
     * then 2.
     */
    public int incrementSubscriptionCount() {
        subscriptionCount++;
        return subscriptionCount;
    }

    /**
     * Never goes below zero: a call at 0 leaves 0 and returns 0.
     */
    public int decrementSubscriptionCount() {
        if (subscriptionCount > 0) {
            subscriptionCount--;
        }
        return subscriptionCount;
    }

    /**
     * If the chain is already disposed but its portfolio listeners are still registered, they are
     * removed against the new symbol data and listenersAdded is cleared so this happens only once.
     */
    public void setSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
        if (this.disposed && this.listenersAdded && symbolData != null) {
            // Already disposed: remove the listeners that were added to the portfolio.
            // Only do this if the listeners were added.
            this.listenersAdded = false;
            final PortfolioData pd = getPortfolioData();
            if (pd != null) {
                pd.removeSymbolChangedListener(symbolData, listeners, true);
            }
        }
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * Uses the string form of attribute 1589 when the symbol has it. Otherwise it falls back to
     * the preferred symbol string. The result keys the saved conflict settings in
     * finishedAddingOptionInfo.
     */
    public String getIssuer() {
        final SymbolAttributeData issuer = this.symbolData.getAttribute(1589);
        if (issuer != null) {
            return issuer.toString();
        }

        return symbolData.getPreferredSymbolString();
    }

    /**
     * Returns null when there is no symbol data, so callers check for null before registering or
     * removing listeners.
     */
    private PortfolioData getPortfolioData() {
        PortfolioData portfolioData = null;
        if (symbolData != null) {
            portfolioData = symbolData.getUserData().getPortfolio();
        }
        return portfolioData;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setConflictClosed(boolean conflictClosed) {
        this.conflictClosed = conflictClosed;
    }

    public double getQuickAccessInTheMoneyPrice() {
        return quickAccessInTheMoneyPrice;
    }

    /**
     * The order of teardown matters: mark the chain disposed first, then stop the timer tasks,
     * then detach listeners, then release the option data. Resetting quickAccessPriceSet lets the
     * next level calculation record a fresh at-the-money price.
     */
    public void cleanup() {
        disposed = true;
        this.quickAccessPriceSet.set(false);
        StringOut.println("Cleanup/dispose option chain #" + System.identityHashCode(this));

        // Cancelling stops future runs; nulling the field makes a second cleanup call skip this
        // block.
        if (this.notifyChainTask != null) {
            this.notifyChainTask.cancel();
            this.notifyChainTask.dispose();
            this.notifyChainTask = null;
        }

        if (this.calculateLevelsTask != null) {
            this.calculateLevelsTask.cancel();
            this.calculateLevelsTask.dispose();
            this.calculateLevelsTask = null;
        }

        // Removes the cancelled tasks from the shared timer's queue right away instead of leaving
        // them there.
        NTimer.getMainTimer().purge();

        EventRegistry.removeListener("OCGreekOptionsChanged", this);

        // Only listeners that finishedAddingOptionInfo actually registered are removed; the flag
        // is cleared first so this is not repeated.
        if (this.listenersAdded && symbolData != null) {
            this.listenersAdded = false;
            final PortfolioData pd = getPortfolioData();
            if (pd != null) {
                pd.removeSymbolChangedListener(symbolData, listeners, true);
            }
        }

        // Empties the vectors and maps and cleans up every option, including the per-center copies
        // and the dummy opposite-side entries.
        cleanupOptionData(this.callVector, this.callMap);
        cleanupOptionData(this.putVector, this.putMap);

        // Only chains that obtained a conflict result in finishedAddingOptionInfo give it back.
        if (this.conflictResult != null) {
            OptionConflictResult.removeResult(getSymbolData());
        }

        // With the month chains gone, getHaveCallsOrPuts returns false and the query methods
        // return empty results.
        callChain = null;
        putChain = null;
    }

    /**
     * Snapshots and clears the vector and map while holding the vector's lock, then calls cleanup
     * on each option after the lock is released, so OptionData.cleanup never runs while the lock
     * is held.
     */
    private void cleanupOptionData(Vector<OptionData> optionDataList, Map<String, OptionData> optionDataMap) {
        OptionData[] optionDataArray = new OptionData[optionDataList.size()];
        synchronized (optionDataList) {
            optionDataArray = optionDataList.toArray(optionDataArray);
            optionDataList.clear();
            if (optionDataMap != null){
                optionDataMap.clear();
            }
        }

        // Goes over the snapshot rather than the vector, which is already empty at this point.
        for (OptionData optionData : optionDataArray) {
            optionData.cleanup();
        }
    }

    public void removeDataReceivedListener(OCDataReceivedListener listener) {
        this.dataReceivedListeners.remove(listener);
    }

    // Listeners with conflict priority are put at the front of the list
    public void addDataReceivedListener(OCDataReceivedListener listener) {
        // Conflict-priority listeners go to index 0 so notifyConflictListeners offers the conflict
        // to them before the others. Any other listener is appended once; a duplicate add does
        // nothing.
        if (listener.ocPriorityConflict()) {
            if (!this.dataReceivedListeners.contains(listener)) {
                this.dataReceivedListeners.add(0, listener);
            }
        } else {
            this.dataReceivedListeners.addIfAbsent(listener);
        }
    }

    /**
     * Listeners are called in list order, so conflict-priority listeners hear about received data
     * first.
     */
    public void notifyListeners(final int errorCode) {
        // If the conflict screen was notified and is not yet closed, do NOT send this notification.
        // If the conflictClosed flag is set as well, then do the notify no matter what, because the conflict has shown.
        if (this.conflictNotified && this.conflictClosed == false) {
            return;
        }
        String symbol = "";
        if (getSymbolData() != null) {
            symbol = getSymbolData().getSubscribedSymbolString();
        }
        StringOut.println("OCPortfolio - subscribe to option chain complete: " + symbol);

        // Each listener receives the error code, this chain and the underlier's symbol data.
        for (OCDataReceivedListener listener : this.dataReceivedListeners) {
            listener.ocDataReceived(errorCode, this, getSymbolData());
        }
    }

    /**
     * Stops at the first listener that returns true. If none does, the conflict counts as closed,
     * so the notifyListeners call that follows is not blocked.
     */
    protected void notifyConflictListeners(final int errorCode) {
        boolean handled = false;
        for (OCDataReceivedListener listener : this.dataReceivedListeners) {
            if (listener.ocConflictReceived(errorCode, this, getSymbolData())) {
                handled = true;
                break;
            }
        }
        // if no one else handled the request, mark the conflict as closed
        if (!handled) {
            this.conflictClosed = true;
        }
    }

    protected void notifyFilterListeners(int errorCode) {
    }

    public void removeNewLevelListener(OCNewLevelListener listener) {
        this.newLevelListeners.remove(listener);
    }

    public void addNewLevelListener(OCNewLevelListener listener) {
        this.newLevelListeners.add(listener);
    }

    /**
     * Called only from calculateLevels, and only when some month's in-the-money band moved.
     */
    private void notifyNewLevelListeners() {
        for (OCNewLevelListener listener : this.newLevelListeners) {
            listener.ocNewLevel(this, getSymbolData());
        }
    }

    /**
     * Merges the new bits into the stored mask inside a lock on the AtomicInteger, so concurrent
     * events cannot lose bits between the get and the set. For example, 0x1 followed by 0x4 leaves
     * 0x5.
     */
    protected void notifyChainOfUnderlierValueDirty(int inChangeType, final boolean inOnPClose) {
        synchronized (this.changeTypeMask) {
            int changeType = this.changeTypeMask.get();
            changeType |= inChangeType;
            this.changeTypeMask.set(changeType);
        }
        // A false argument never clears a true flag that is already pending.
        if (inOnPClose) {
            this.doOnPClose.set(inOnPClose);
        }
    }

    /**
     * Passes the combined change type and the close flag to every call and then every put, locking
     * each vector while it is walked.
     */
    protected void doNotifyChainOfUnderlierValueDirty(int changeType, final boolean onPClose) {
        synchronized (this.callVector) {
            for (OptionData optionData : this.callVector) {
                optionData.setUnderlierValueDirty(true, changeType, onPClose);
            }
        }
        synchronized (this.putVector) {
            for (OptionData optionData : this.putVector) {
                optionData.setUnderlierValueDirty(true, changeType, onPClose);
            }
        }
    }

    /**
     * Links the option back to this chain before storing it. The option only enters putChain once
     * finishedAddingOptionInfo has run.
     */
    public void addPutOption(OptionData putOption) {
        putOption.setOptionChain(this);
        this.putVector.addElement(putOption);
    }

    public void addCallOption(OptionData callOption) {
        callOption.setOptionChain(this);
        this.callVector.addElement(callOption);
    }

    public boolean getHaveOptionInfo() {
        return this.haveOptionInfo;
    }

    /**
     * False before finishedAddingOptionInfo and after cleanup, because both chains are null then.
     */
    public boolean getHaveCallsOrPuts() {
        return (this.callChain != null && this.callChain.length > 0) || (this.putChain != null && this.putChain.length > 0);
    }

    // must be called after all option info is added
    public void finishedAddingOptionInfo(boolean addCenters) {
        // Steps in order: remove expired entries, pair calls with puts, optionally add per-center
        // copies, sort, group by expiry, compute levels, resolve the option-root conflict,
        // register for underlier updates, then notify. Sorting must come after every entry has
        // been added, and grouping assumes equal expiries are next to each other after the sort.
        StringOut.println("OptionChain rcv complete - processing chain");

        validateExpiredOptionDates(); // Remove any Expired options

        // Any Exception or Error while pairing is printed and swallowed, so the chain is still
        // built from whatever the vectors hold.
        try {
            ensureEquality();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Error er) {
            er.printStackTrace();
        }

        // Every option present at this point, including the dummy opposites, gets one copy for
        // each of the 17 non-composite centers. For example, 10 calls become 180.
        if (addCenters) {
            addOptionDataCenters(this.callVector, this.callMap, this.putVector, this.putMap);
        }

        // now we have calls and puts both fully loaded so we can load both charts and sort
        OptionData[] putOptions = new OptionData[this.putVector.size()];
        // The vectors are copied into arrays so they can be sorted with OptionData's natural order
        // and then written back.
        this.putVector.copyInto(putOptions);
        OptionData[] callOptions = new OptionData[this.callVector.size()];
        this.callVector.copyInto(callOptions);

        // now sort
        Arrays.sort(callOptions);
        Arrays.sort(putOptions);

        // Writes the sorted order back into the vectors, so later scans and getCallVector see the
        // same order as the month arrays.
        copyToVector(callOptions, this.callVector);
        copyToVector(putOptions, this.putVector);

        // Put calls and puts into arrays organized by date - which month
        this.callChain = separateByMonth(callOptions);
        this.putChain = separateByMonth(putOptions);

        // Built from the calls only. Puts were paired with calls above, so they add no option
        // roots of their own.
        this.allConflictData = new OptionConflictData();
        this.allConflictData.add(callOptions);

        // Levels need a nonzero underlier price. If attribute 116 is missing, lastPrice stays 0
        // and the levels wait for a trade.
        this.haveOptionInfo = true;
        // Set the levels with the last price
        SymbolAttributeData sad = this.symbolData.getAttribute(116);
        // The attribute is cast to PriceAD directly. Levels are computed here without notifying
        // listeners, because the data-received notification comes later.
        if (sad != null) {
            this.lastPrice = ((PriceAD) sad).getDoubleValue();
            calculateLevels(false, this.lastPrice);
        }

        boolean sendNotify = true;

        // A stored result for this symbol is shared, and incCount records one more chain using it;
        // cleanup gives it back through removeResult.
        this.conflictResult = OptionConflictResult.getResult(getSymbolData());
        if (this.conflictResult != null) {
            this.conflictResult.incCount();
        }

        // When conflicts are enabled, the saved settings are checked first. A match becomes the
        // user's choice, or is stored into the shared result if there is one.
        if (OptionConflictData.isOptionConflictEnabled()) {
            boolean foundDefaultExchange = false;
            boolean symbolConflictEnabled = false;
            final SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            final SettingsData settingsData = settingsCollection.get("OPTION_ROOT_CONFLICTS_DATA");
            if (settingsData != null) {
                if (!foundDefaultExchange) {
                    // Entries are stored as Symbol_0 through Symbol_(SymbolCount-1); a missing
                    // count gives 0 and the loop is skipped.
                    final int symbolCount = settingsData.getInt("SymbolCount", 0);
                    final String issuerStr = getIssuer();
                    // The key is the issuer, a pipe, then the exchange number. For example, issuer
                    // XYZ on exchange 5 gives "XYZ|5".
                    final StringBuffer compareSymbologyBuffer = new StringBuffer();
                    compareSymbologyBuffer.append(issuerStr);
                    compareSymbologyBuffer.append('|');
                    compareSymbologyBuffer.append(getSymbolData().getExchangeInt());
                    final String compareSymbologyStr = compareSymbologyBuffer.toString();

                    // The first entry whose text before the comma equals the key wins. The text
                    // after the comma is parsed into the conflict selection.
                    for (int i = 0; i < symbolCount; i++) {
                        final String symbolExchStr = settingsData.get("Symbol_" + i, "");
                        final int commaIndex = symbolExchStr.indexOf(',');
                        final String symbolStr = symbolExchStr.substring(0, commaIndex);
                        if (compareSymbologyStr.equals(symbolStr)) {
                            final String defaultConflictStr = symbolExchStr.substring(commaIndex + 1);
                            final OptionConflictData conflictData = new OptionConflictData(defaultConflictStr);
                            if (this.conflictResult != null) {
                                this.conflictResult.setResult(conflictData);
                            } else {
                                setUserSelectedConflictData(conflictData);
                            }
                            foundDefaultExchange = true;
                            break;
                        }
                    }
                }
            }
            // An existing shared result takes priority over nothing being chosen and becomes the
            // user-selected conflict data.
            if (this.conflictResult != null && this.conflictResult.getResult() != null) {
                setUserSelectedConflictData(this.conflictResult.getResult());
            } else if (!foundDefaultExchange) {
                // No choice could be found, so the prompt is queued once on the Swing thread and
                // the synchronous notification below is skipped. On that thread the conflict goes
                // out first, and then the regular notification, which notifyListeners blocks if a
                // listener took the conflict and the conflict has not been closed.
                if (this.conflictNotified == false) {
                    sendNotify = false;
                    this.conflictNotified = true;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            notifyConflictListeners(0);
                            notifyListeners(0);
                        }
                    });
                }
            }
        }

        // Underlier updates are only subscribed while the chain is alive. listenersAdded lets
        // cleanup or setSymbolData undo the registration.
        if (disposed == false) {
            this.listenersAdded = true;
            final PortfolioData pd = getPortfolioData();
            if (pd != null) {
                pd.addSymbolChangedListener(this.symbolData.getSymbologyInfo(), null, this.listeners, true);
            }
        }

        // Skipped when the notification was handed to the Swing thread above, or when a conflict
        // prompt was already queued.
        if (sendNotify && this.conflictNotified == false) {
            notifyListeners(0); // call all the listeners
        }

        StringOut.println("OptionChain processing complete");
    }

    /**
     * For every composite option, add an entry into the option chain for each of the option centers.
     *
     * @param inCallOptions the call options
     * @param inCallMap     the call options by subscribed symbol string
     * @param inPutOptions  the put options
     * @param inPutMap      the put options by subscribed symbol string
     */
    private void addOptionDataCenters(Collection<OptionData> inCallOptions, Map<String, OptionData> inCallMap,
                                      Collection<OptionData> inPutOptions, Map<String, OptionData> inPutMap) {
        // The copies are iterated because new options are added to the same collections inside the
        // loops.
        Collection<OptionData> callOptionsCopy = new ArrayList<OptionData>();
        callOptionsCopy.addAll(inCallOptions);
        Collection<OptionData> putOptionsCopy = new ArrayList<OptionData>();
        putOptionsCopy.addAll(inPutOptions);

        // Each option present gets one copy per center, in the order of optionCenters, and each
        // copy is also keyed in the map by its own subscribed symbol string.
        for (OptionData callCompositeOption : callOptionsCopy) {
            for (int center : optionCenters) {
                OptionData callOption = createOptionDataForCenter(callCompositeOption, center);
                inCallOptions.add(callOption);
                String callString = callOption.getSubscribedSymbolString();
                inCallMap.put(callString, callOption);
            }
        }

        for (OptionData putCompositeOption : putOptionsCopy) {
            for (int center : optionCenters) {
                OptionData putOption = createOptionDataForCenter(putCompositeOption, center);
                inPutOptions.add(putOption);
                String putString = putOption.getSubscribedSymbolString();
                inPutMap.put(putString, putOption);
            }
        }
    }

    /**
     * Builds an independent option for one center. It copies the source's symbol info and contract
     * fields, gives it a center-specific symbol string and center mask, and marks it complete and
     * created by the chain.
     */
    private OptionData createOptionDataForCenter(OptionData compositeOption, int center) {
        OptionData newOption = new OptionData(this, compositeOption.getUserData());

        // Copy the composite's TSymInfo and give it the new center
        TSymInfo newTSymInfo = new TSymInfo(compositeOption.getTSymInfo());
        newTSymInfo.setCenter(center); // must happen after copying in the other stuff

        // The center character is appended after a space and the whole string is upper-cased. For
        // example, symbol abc with center 'c' becomes "ABC C", and then "T|ABC C|||||" after the
        // wrapping below.
        String symbolStringWCenter = newTSymInfo.getSymbol();
        symbolStringWCenter += " " + (char) center;
        symbolStringWCenter = symbolStringWCenter.toUpperCase();

        symbolStringWCenter = "T" + "|" + symbolStringWCenter + "|"
                + "|" + "|" + "|"
                + "|";

        // The symbology uses id type T and symbol type O, and takes its exchange code from the
        // copied symbol info, which now carries the new center.
        SymbologyInfo symInfo = new SymbologyInfo(symbolStringWCenter);
        symInfo.setIdType("T");
        symInfo.setSymbolType("O");
        symInfo.setExchangeCode(newTSymInfo.getExchangeInt());

        newOption.setSymbologyInfo(symInfo);

        newOption.setTSymInfo(newTSymInfo);

        newOption.setCreatedByChain(true);

        newOption.setUnderlierSymbolData(this.symbolData);
        // For example, center 'c' gives CBOE_MASK (0x04). findATMOptionData uses this to tell
        // copies from composites, because only composites carry COMPOSITE_MASK.
        newOption.setCenterMask(OptionChain.createCenterMask(center));
        newOption.setStrikePrice(compositeOption.getStrikePrice());

        newOption.setExpireDate(compositeOption.getExpireDate());
        newOption.setLevelInTheMoney(compositeOption.getLevelInTheMoney());
        newOption.setIsCall(compositeOption.isCall());

        newOption.setMonthCharacterIndex(compositeOption.getMonthCharacterIndex());
        newOption.setPutCallCharacterIndex(compositeOption.getPutCallCharacterIndex());
        newOption.setOptionType(compositeOption.getOptionType());
        newOption.setExerciseType(compositeOption.getExerciseType());
        newOption.setContrSize(compositeOption.getContrSize());
        newOption.setContrSizeDbl(compositeOption.getContrSizeDbl());
        newOption.setStrikeQty(compositeOption.getStrikeQty());
        newOption.setPremiumMult(compositeOption.getPremiumMult());
        newOption.setStrikeMult(compositeOption.getStrikeMult());
        newOption.setTimeStamp(compositeOption.getTimeStamp());
        // The opposite-side string is computed for the copy's own symbol data.
        newOption.calcOppositeString();

        // Returned only after every field is set and the option has been marked complete.
        newOption.setOptionDataComplete();
        return newOption;
    }

    /**
     * Split the sorted options into one collection per expiration date
     *
     * @param callOptions from the chain
     */
    private OptionDataMonthCollection[] separateByMonth(OptionData[] callOptions) {
        // The first pass counts distinct consecutive expiries only to size each month list. For
        // example, 12 options over 3 expiries gives lists with an initial capacity of 4.
        long currentOptionTime = 0;
        int expirationDateCount = 0;
        for (OptionData callOption : callOptions) {
            long optionMillis = callOption.getExpireMillis();
            if (optionMillis != currentOptionTime) {
                expirationDateCount++;
                currentOptionTime = optionMillis;
            }
        }
        // The second pass starts a new month whenever the expiry in milliseconds changes. It
        // relies on the input being sorted so that equal expiries are next to each other.
        List<OptionData[]> chainList = new ArrayList<OptionData[]>();
        currentOptionTime = 0;
        List<OptionData> monthOption = null;
        for (OptionData callOption : callOptions) {
            long optionMillis = callOption.getExpireMillis();
            if (optionMillis != currentOptionTime) {
                // next month, store the current month
                if (monthOption != null) {
                    OptionData[] monthOptionArray = new OptionData[monthOption.size()];
                    monthOptionArray = monthOption.toArray(monthOptionArray);
                    chainList.add(monthOptionArray);
                }
                // The division only runs inside the loop, where at least one expiry has been
                // counted, so the divisor is never 0.
                monthOption = new ArrayList<OptionData>(callOptions.length / expirationDateCount);
                currentOptionTime = optionMillis;
            }
            // now store
            if (monthOption != null) {
                monthOption.add(callOption);
            }
        }
        // don't forget the last month
        if (monthOption != null) {
            // The last group has no following expiry to close it, so it is stored after the loop.
            OptionData[] monthOptionArray = new OptionData[monthOption.size()];
            monthOptionArray = monthOption.toArray(monthOptionArray);
            chainList.add(monthOptionArray);
        }
        // The result keeps the sort order, which makes the index here the month index used by
        // every BitSet mask.
        OptionDataMonthCollection[] returnChain = new OptionDataMonthCollection[chainList.size()];
        for (int i = 0; i < returnChain.length; i++) {
            returnChain[i] = new OptionDataMonthCollection();
            returnChain[i].setOptions(chainList.get(i));
        }
        return returnChain;
    }

    /**
     * The maps are rebuilt from the vectors first, because the pairing below looks up opposite
     * sides by subscribed symbol string.
     */
    private void ensureEquality() {
        populateOptionDataMap(this.callMap, this.callVector);
        populateOptionDataMap(this.putMap, this.putVector);
        ensureEquality(this.callVector, this.callMap, this.putVector, this.putMap);
    }

    /**
     * For every call, finds the put whose key matches the call's opposite string and creates a
     * dummy put if there is none. Then the same is done for puts that no call claimed. Afterwards
     * every strike and expiry has both sides.
     */
    private void ensureEquality(Collection<OptionData> inCallOptions, Map<String, OptionData> inCallMap,
                                Collection<OptionData> inPutOptions, Map<String, OptionData> inPutMap) {
        // Collects the keys of puts already paired with a call, including the new dummies, so the
        // second loop does not create calls for them.
        HashSet<String> putOptionsChecked = new HashSet<String>(inCallOptions.size());
        for (OptionData callOption : inCallOptions) {
            OptionData putOption;
            String putString = null;
            // For example, a call whose opposite put is missing gets a dummy put. That dummy's key
            // is then in the checked set, so no second call is made for it.
            putOption = inPutMap.get(callOption.calcOppositeString());
            if (putOption == null) {
                putOption = OptionData.createDummyOppositeOption(callOption);
                inPutOptions.add(putOption);
                putString = putOption.getSubscribedSymbolString();
                inPutMap.put(putString, putOption);
            } else {
                putString = putOption.getSubscribedSymbolString();
            }
            putOptionsChecked.add(putString);
        }

        // New dummy calls go into the call collection, which this loop does not walk, so adding
        // them during iteration is safe.
        for (OptionData putOption : inPutOptions) {
            if (!putOptionsChecked.contains(putOption.getSubscribedSymbolString())) {
                OptionData callOption = inCallMap.get(putOption.calcOppositeString());
                if (callOption == null) {
                    callOption = OptionData.createDummyOppositeOption(putOption);
                    inCallOptions.add(callOption);
                    String callString = callOption.getSubscribedSymbolString();
                    inCallMap.put(callString, callOption);
                }
            }
        }
    }

    /**
     * Clears the map before refilling it; entries with the same subscribed string keep only the
     * last one in the vector.
     */
    private void populateOptionDataMap(ConcurrentMap<String, OptionData> inOptionDataMap, Vector<OptionData> inOptionVector) {
        inOptionDataMap.clear();
        for (OptionData option : inOptionVector) {
            String subscribedString = option.getSubscribedSymbolString();
            inOptionDataMap.put(subscribedString, option);
        }
    }

    /**
     * Joins the option roots of each call month in month order. Puts are not consulted, and an
     * unbuilt chain gives an empty array.
     */
    public OptionRootData[] getOptionRoots() {
        OptionRootData[] returnArray;
        if (this.callChain != null) {
            // Count the roots
            int rootLength = 0;
            for (int i = 0; i < this.callChain.length; i++) {
                rootLength += this.callChain[i].getOptionRoots().length;
            }

            returnArray = new OptionRootData[rootLength];
            int insertAt = 0;
            for (int i = 0; i < callChain.length; i++) {
                OptionRootData[] optionArray = this.callChain[i].getOptionRoots();
                for (int j = 0; j < optionArray.length; j++) {
                    returnArray[insertAt++] = optionArray[j];
                }
            }
        } else {
            returnArray = new OptionRootData[0];
        }
        return returnArray;
    }

    public OptionConflictData getAllOptionConflictData() {
        return allConflictData;
    }

    public OptionConflictData getUserSelectedConflictData() {
        return userSelectedConflictData;
    }

    public boolean isSelectedConflictDataAll(){
        if (this.userSelectedConflictData != null) {
            return this.userSelectedConflictData.isAllSelected();
        }
        return true;
    }

    public void setUserSelectedConflictData(OptionConflictData userSelectedConflictData) {
        if (this.userSelectedConflictData == null || !this.userSelectedConflictData.equals(userSelectedConflictData)) {
            this.userSelectedConflictData = userSelectedConflictData;
        }
    }

    public OptionRootData[] getOptionRoots(OptionTypeBitSet optionTypeBitSet, OptionExerciseTypeBitSet exerciseTypeBitSet) {
        return getOptionRoots(optionTypeBitSet, exerciseTypeBitSet, this.filterOptionExchange);
    }

    /**
     * Returns the full array unchanged when there is no option type, no exercise type, no exchange
     * (0 or less) and the conflict selection covers everything. Otherwise each root is kept only
     * if the filter accepts it.
     */
    private OptionRootData[] getOptionRoots(OptionTypeBitSet optionTypeBitSet, OptionExerciseTypeBitSet exerciseTypeBitSet,
                                            int filterExchange) {
        OptionRootData[] allArray = getOptionRoots();
        if (optionTypeBitSet == null && exerciseTypeBitSet == null && filterExchange <= 0 && isSelectedConflictDataAll()) {
            return allArray;
        }
        ArrayList<OptionRootData> optionRoots = new ArrayList<OptionRootData>();
        // Integer.MAX_VALUE as the level and 1 as the center mask are passed to every root check.
        // The filter is disposed once the loop is done.
        final OptionDataFilter filter = new OptionDataFilter(null, Integer.valueOf(Integer.MAX_VALUE), 1, optionTypeBitSet,
                exerciseTypeBitSet, filterExchange, getUserSelectedConflictData(), null);
        for (int i = 0; i < allArray.length; i++) {
            if (filter.isValid(allArray[i])) {
                optionRoots.add(allArray[i]);
            }
        }
        filter.dispose();

        OptionRootData[] returnArray = new OptionRootData[optionRoots.size()];
        optionRoots.toArray(returnArray);
        return returnArray;
    }

    /**
     * One date per call month, in month order, so position i matches bit i of month masks.
     */
    public GregorianCalendar[] getOptionDates() {
        GregorianCalendar[] returnArray;
        if (this.callChain != null) {
            returnArray = new NCalendar[this.callChain.length];
            for (int i = 0; i < this.callChain.length; i++) {
                returnArray[i] = this.callChain[i].getExpireDate();
            }
        } else {
            returnArray = new GregorianCalendar[0];
        }
        return returnArray;
    }

    public GregorianCalendar[] getOptionDates(OptionTypeBitSet optionTypeBitSet, OptionExerciseTypeBitSet exerciseTypeBitSet) {
        return getOptionDates(optionTypeBitSet, exerciseTypeBitSet, null);
    }

    /**
     * Keeps a month's date only if at least one call or put in that month passes the filter. For
     * example, with three months where only the second has no matching option, two dates come
     * back.
     */
    public GregorianCalendar[] getOptionDates(OptionTypeBitSet optionTypeBitSet, OptionExerciseTypeBitSet exerciseTypeBitSet, OptionRootData rootData) {
        GregorianCalendar[] allArray = getOptionDates();
        // The fast path is only taken when no exchange filter has ever been set (-1). Any other
        // value goes through the filtered scan.
        if (optionTypeBitSet == null && exerciseTypeBitSet == null && rootData == null && this.filterOptionExchange == -1 &&
            isSelectedConflictDataAll()) {
            return allArray;
        }
        ArrayList<GregorianCalendar> optionDates = new ArrayList<GregorianCalendar>();
        final OptionDataFilter filter = new OptionDataFilter(null, Integer.valueOf(Integer.MAX_VALUE), 1,
                optionTypeBitSet, exerciseTypeBitSet, getUserSelectedConflictData(), rootData);

        // The same BitSet is reused; clearing it and setting only bit i limits both lookups to
        // month i.
        BitSet dateMask = new BitSet();
        for (int i = 0; i < allArray.length; i++) {
            dateMask.clear();
            dateMask.set(i);
            filter.setExpireDatesMask(dateMask);
            OptionData[] callOptions = getCallOptions(filter);
            OptionData[] putOptions = getPutOptions(filter);
            if ((callOptions != null && callOptions.length != 0) || (putOptions != null && putOptions.length != 0 )) {
                optionDates.add(allArray[i]);
            }
        }
        filter.dispose();

        GregorianCalendar[] returnArray = new GregorianCalendar[optionDates.size()];
        optionDates.toArray(returnArray);
        return returnArray;
    }

    public List<GregorianCalendar> getExpirationDates() {
        List<GregorianCalendar> list = new ArrayList<GregorianCalendar>();
        GregorianCalendar[] optionDates = getOptionDates();
        for (GregorianCalendar date : optionDates) {
            list.add(date);
        }
        return list;
    }

    /**
     * With no type filters this returns every expiry. Otherwise it uses the filtered dates, which
     * also apply the exchange and conflict settings.
     */
    public List<GregorianCalendar> getExpirationDates(OptionTypeBitSet optionTypeBitSet, OptionExerciseTypeBitSet exerciseTypeBitSet) {
        if (optionTypeBitSet == null && exerciseTypeBitSet == null) {
            return getExpirationDates();
        }

        List<GregorianCalendar> list = new ArrayList<GregorianCalendar>();
        GregorianCalendar[] optionDates = getOptionDates(optionTypeBitSet, exerciseTypeBitSet);
        for (GregorianCalendar date : optionDates) {
            list.add(date);
        }
        return list;
    }

    /**
     * Returns the month index of the exact calendar value, or -1 when the date is null or not
     * found; the first match wins.
     */
    public int findOptionChainIndex(final GregorianCalendar inCalendar) {
        int index = -1;
        if (inCalendar != null) {
            final GregorianCalendar[] dates = getOptionDates();
            for (int i = 0; i < dates.length && index == -1; i++) {
                if (inCalendar.equals(dates[i])) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * The bit index is the date's position in getExpirationDates. Only the first equal date sets a
     * bit, so the mask has at most one bit. Null entries still take up an index.
     */
    public BitSet createMonthMaskFromExpirationDate(GregorianCalendar findDate) {
        BitSet retMask = new BitSet();
        if (findDate != null) {
            int bit = 0;
            List<GregorianCalendar> allDates = getExpirationDates();
            for (GregorianCalendar date : allDates) {
                if (date != null) {
                    if (findDate.equals(date)) {
                        retMask.set(bit);
                        return retMask;
                    }
                }
                bit++;
            }
        }
        return retMask;
    }

    /**
     * Sets a bit for every expiry that the wanted list contains, using equals. The wanted list
     * must not be null.
     */
    public BitSet createMonthMaskFromDates(List<GregorianCalendar> wantedDates) {
        BitSet retMask = new BitSet();
        int bit = 0;
        List<GregorianCalendar> allDates = getExpirationDates();
        for (GregorianCalendar date : allDates) {
            if (date != null) {
                if (wantedDates.contains(date)) {
                    retMask.set(bit);
                }
            }
            bit++;
        }
        return retMask;
    }

    /**
     * Returns a copy, so callers can change it without touching the chain's own vector.
     */
    public Vector<OptionData> getPutVector() {
        return new Vector<OptionData>(putVector);
    }

    public Vector<OptionData> getCallVector() {
        return new Vector<OptionData>(callVector);
    }

    /**
     * get Options for the selected expiration months, within the specified center
     *
     * @param monthMask  The selected expire dates
     * @param level      The level in the money to filter by
     * @param centerMask The Mask of the selected centers
     * @return
     */
    public OptionData[] getPutOptions(BitSet monthMask, int level, int centerMask) {
        final OptionDataFilter filter = new OptionDataFilter(monthMask, Integer.valueOf(level), centerMask, null, null, getUserSelectedConflictData(), null);
        return getPutOptions(filter);
    }


    /**
     * get Options for the selected expiration months, within the specified center
     *
     * @param monthMask  The selected expire dates
     * @param level      The level in the money to filter by
     * @param centerMask The Mask of the selected centers
     * @return
     */
    public OptionData[] getPutOptions(BitSet monthMask, int level, int centerMask,
                                      OptionTypeBitSet optionTypeBitSet) {
        final OptionDataFilter filter = new OptionDataFilter(monthMask, Integer.valueOf(level), centerMask,
                optionTypeBitSet, null, getUserSelectedConflictData(), null);
        return getPutOptions(filter);
    }

    /**
     * Goes through the put months whose bit is set in the filter's expiry mask, or all of them
     * when there is no mask, and collects the options the filter accepts, in month order.
     */
    public OptionData[] getPutOptions(OptionDataFilter filter) {
        Vector<OptionData> optionsVector = new Vector<OptionData>();
        if (this.putChain != null) {
            BitSet datesMask = filter.getExpireDatesMask();
            boolean showAll = (datesMask == null);
            for (int j = 0; j < putChain.length; j++) {
                if (showAll || datesMask.get(j)) {
                    OptionData[] options = putChain[j].getOptions();
                    for (OptionData optionData : options) {
                        if (filter.isValid(optionData)) {
                            optionsVector.addElement(optionData);
                        }
                    }
                }
            }
        }
        return optionsVector.toArray(new OptionData[optionsVector.size()]);
    }

    /**
     * get Options for the selected expiration months, within the specified center
     *
     * @param monthMask  The selected expire dates
     * @param level      The level in the money to filter by
     * @param centerMask The Mask of the selected centers
     * @return
     */
    public OptionData[] getCallOptions(BitSet monthMask, int level, int centerMask) {
        final OptionDataFilter filter = new OptionDataFilter(monthMask, Integer.valueOf(level), centerMask, null, null, getUserSelectedConflictData(), null);
        return getCallOptions(filter);
    }

    /**
     * get Options for the selected expiration months, within the specified center
     *
     * @param monthMask  The selected expire dates
     * @param level      The level in the money to filter by
     * @param centerMask The Mask of the selected centers
     * @return
     */
    public OptionData[] getCallOptions(BitSet monthMask, int level, int centerMask,
                                       OptionTypeBitSet optionTypeBitSet) {
        final OptionDataFilter filter = new OptionDataFilter(monthMask, Integer.valueOf(level), centerMask,
                optionTypeBitSet, null, getUserSelectedConflictData(), null);
        return getCallOptions(filter);
    }

    /**
     * Same walk as getPutOptions, over the call months.
     */
    public OptionData[] getCallOptions(final OptionDataFilter filter) {
        Vector<OptionData> optionsVector = new Vector<OptionData>();
        if (this.callChain != null) {
            BitSet datesMask = filter.getExpireDatesMask();
            boolean showAll = (datesMask == null);
            for (int j = 0; j < this.callChain.length; j++) {
                if (showAll || datesMask.get(j)) {
                    OptionData[] options = this.callChain[j].getOptions();
                    for (OptionData optionData : options) {
                        if (filter.isValid(optionData)) {
                            optionsVector.addElement(optionData);
                        }
                    }
                }
            }
        }
        return optionsVector.toArray(new OptionData[optionsVector.size()]);
    }

    /**
     * Stops at the first call, then the first put, that passes the filter. A null month mask means
     * every month is checked.
     */
    public boolean hasOptions(BitSet monthMask, int level, int centerMask, OptionTypeBitSet optionTypeBitSet) {
        final OptionDataFilter filter = new OptionDataFilter(monthMask, Integer.valueOf(level), centerMask,
                optionTypeBitSet, null, getUserSelectedConflictData(), null);
        boolean showAll = (monthMask == null);
        if (this.callChain != null) {
            for (int j = 0; j < this.callChain.length; j++) {
                if (showAll || monthMask.get(j)) {
                    OptionData[] monthOptions = this.callChain[j].getOptions();
                    for (OptionData optionData : monthOptions) {
                        if (filter.isValid(optionData)) {
                            return true;
                        }
                    }
                }
            }
        }
        if (this.putChain != null) {
            for (int j = 0; j < this.putChain.length; j++) {
                if (showAll || monthMask.get(j)) {
                    OptionData[] monthOptions = this.putChain[j].getOptions();
                    for (OptionData optionData : monthOptions) {
                        if (filter.isValid(optionData)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same early-exit search as the overload above, but uses an existing filter and its own expiry
     * mask.
     */
    public boolean hasOptions(OptionDataFilter filter) {
        boolean showAll;
        BitSet monthMask = filter.getExpireDatesMask();
        showAll = (monthMask == null);
        if (this.callChain != null) {
            for (int j = 0; j < this.callChain.length; j++) {
                if (showAll || monthMask.get(j)) {
                    OptionData[] monthOptions = this.callChain[j].getOptions();
                    for (OptionData optionData : monthOptions) {
                        if (filter.isValid(optionData)) {
                            return true;
                        }
                    }
                }
            }
        }
        if (this.putChain != null) {
            for (int j = 0; j < this.putChain.length; j++) {
                if (showAll || monthMask.get(j)) {
                    OptionData[] monthOptions = this.putChain[j].getOptions();
                    for (OptionData optionData : monthOptions) {
                        if (filter.isValid(optionData)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks in the call map first, then the put map. The maps are empty until
     * finishedAddingOptionInfo has paired the options.
     */
    public OptionData findOptionDataFromSubscribeString(final String optionSubscribeString) {
        OptionData foundOptionData = null;
        if (this.callMap != null && this.putMap != null) {
            foundOptionData = this.callMap.get(optionSubscribeString);
            if (foundOptionData == null) {
                foundOptionData = this.putMap.get(optionSubscribeString);
            }
        }
        return foundOptionData;
    }

    /**
     * Looks through calls first, then puts, comparing the option symbol case-insensitively.
     */
    public OptionData findOptionData(final String optionSymbolString) {
        OptionData foundOptionData = findOptionData(optionSymbolString, this.callVector);
        if (foundOptionData == null) {
            foundOptionData = findOptionData(optionSymbolString, this.putVector);
        }
        return foundOptionData;
    }

    /**
     * A linear scan under the vector's lock that skips null options and options without symbol
     * info; returns null for a null symbol string.
     */
    private OptionData findOptionData(final String optionSymbolString, Vector<OptionData> optionVector) {
        OptionData foundOptionData = null;
        if (optionSymbolString != null) {
            synchronized (optionVector) {
                for (OptionData optionData : optionVector) {
                    if (optionData == null) {
                        continue;
                    }
                    final TSymInfo tSymInfo = optionData.getTSymInfo();
                    if (tSymInfo == null) {
                        continue;
                    }
                    String securityID = tSymInfo.getSymbol();
                    if (securityID != null && securityID.equalsIgnoreCase(optionSymbolString)) {
                        foundOptionData = optionData;
                        break;
                    }
                }
            }
        }
        return foundOptionData;
    }

    /**
     * Picks the call or put months, finds the month whose expiry matches exactly, and returns its
     * first option at level 0 whose mask is exactly COMPOSITE_MASK. Per-center copies at the money
     * are skipped.
     */
    public OptionData findATMOptionData(boolean isCall, long inExpireMillis, int inCenterMask) {
        OptionData foundATMOptionData = null;
        OptionDataMonthCollection[] monthCollection = this.callChain;
        if (!isCall) {
            monthCollection = this.putChain;
        }
        if (monthCollection != null) {
            OptionDataMonthCollection foundMonthCollection = null;
            for (int i = 0; i < monthCollection.length && foundMonthCollection == null; i++) {
                long monthMillis = monthCollection[i].getExpireDateMillis();
                if (monthMillis == inExpireMillis) {
                    foundMonthCollection = monthCollection[i];
                }
            }
            if (foundMonthCollection != null) {
                OptionData[] options = foundMonthCollection.getOptions();
                for (int i = 0; i < options.length && foundATMOptionData == null; i++) {
                    int levelInTheMoney = options[i].getLevelInTheMoney();
                    if (levelInTheMoney == 0) {
                        int centerMask = options[i].getCenterMask();
                        if (OptionChain.COMPOSITE_MASK == centerMask) {
                            foundATMOptionData = options[i];
                        }
                    }
                }
            }
        }
        return foundATMOptionData;
    }

    // this is the method in the Timer task
    protected void calculateLevels() {
        // Uses the most recent lastPrice and notifies new-level listeners only if some month's
        // band changed.
        calculateLevels(true, this.lastPrice);
    }

    /**
     * Makes sure the call and put level passes run one at a time, whether they are started from
     * loading or from a repeat calculation.
     */
    private Object chainModificationSemaphore = new Object();

    /**
     * do the calculation of the at the money index and set the levels
     * @param doNotify
     * @param inLastPrice
     */
    private void calculateLevels(boolean doNotify, double inLastPrice) {
        // A zero last price means no price yet, so nothing is computed.
        if (this.lastPrice != 0) {
            boolean callChanged = false;
            boolean putChanged = false;
            // Both chains must be non-null here. The levels are computed together so listeners are
            // told only once, after both sides.
            synchronized (chainModificationSemaphore) {
                callChanged = calculateLevels(inLastPrice, this.callChain);
                putChanged = calculateLevels(inLastPrice, this.putChain);
            }
            if ((callChanged || putChanged) && doNotify) {
                notifyNewLevelListeners();
            }
        }
    }

    /**
     * For each month, the at-the-money index is the strike closest to the price among the first
     * strike at or above it and the one before it; a tie goes to the lower strike. The band edges
     * are the midpoints to the neighbouring strikes. For example, with strikes 90, 95, 100, 105
     * and price 97: 100 is the first at or above, and the distances are 3 and 2, so index 1 (95)
     * is at the money and the band is 92.5 to 97.5.
     */
    private boolean calculateLevels(double inLastPrice, OptionDataMonthCollection[] optionChain) {
        boolean somethingChanged = false;
        for (int j = 0; j < optionChain.length; j++) {
            int atTheMoneyIndex = -1;
            int beginningOfLastPriceIndex = -1;
            double lastStrikePrice = 0;
            OptionData[] monthOptions = optionChain[j].getOptions();
            // Strikes must be ascending within the month. The loop stops in the iteration after
            // the at-the-money index is found.
            for (int i = 0; i < monthOptions.length && atTheMoneyIndex == -1; i++) {
                double strikePrice = monthOptions[i].getStrikePrice();
                if (strikePrice >= inLastPrice) {
                    // found the first "in the money"
                    // Now test which one is closer, this or the last one
                    if (i > 0) {
                        double iDiff = strikePrice - inLastPrice;
                        double iMinus1Price = monthOptions[i - 1].getStrikePrice();
                        double iMinus1Diff = inLastPrice - iMinus1Price;
                        if (iMinus1Diff <= iDiff) {
                            atTheMoneyIndex = i - 1;
                        } else {
                            atTheMoneyIndex = i;
                        }
                    } else {
                        atTheMoneyIndex = i;
                    }
                }
                // Remembers where the latest distinct strike begins. If every strike is below the
                // price, that run becomes the at-the-money position. For example, strikes 90, 95,
                // 100, 100 with price 120 give index 2.
                if (lastStrikePrice != strikePrice) {
                    beginningOfLastPriceIndex = i;
                    lastStrikePrice = strikePrice;
                }
            }
            // An empty month keeps -1 and is skipped.
            if (atTheMoneyIndex == -1) {
                atTheMoneyIndex = beginningOfLastPriceIndex;
            }
            if (atTheMoneyIndex != -1) {
                // got one
                double atTheMoneyPrice = monthOptions[atTheMoneyIndex].getStrikePrice();
                double lowInTheMoney = 0;
                double highInTheMoney = 0;
                // At the lowest strike the band starts at 0. At the highest it ends at the strike
                // itself, so any price above it falls outside the band.
                if (atTheMoneyIndex != 0) {
                    double atTheMoneyIndexMinus1Price = monthOptions[atTheMoneyIndex - 1].getStrikePrice();
                    lowInTheMoney = (atTheMoneyPrice + atTheMoneyIndexMinus1Price) / 2;
                } else {
                    lowInTheMoney = 0;
                }
                if (atTheMoneyIndex < monthOptions.length - 1) {
                    double atTheMoneyIndexPlus1Price = monthOptions[atTheMoneyIndex + 1].getStrikePrice();
                    highInTheMoney = (atTheMoneyIndexPlus1Price + atTheMoneyPrice) / 2;
                } else {
                    highInTheMoney = atTheMoneyPrice;
                }
                double oldLowInTheMoney = optionChain[j].getLowInTheMoney();
                double oldHighInTheMoney = optionChain[j].getHighInTheMoney();
                // Any change to either edge in any month makes the method report a change.
                if (oldLowInTheMoney != lowInTheMoney || oldHighInTheMoney != highInTheMoney) {
                    somethingChanged = true;
                }
                optionChain[j].setLowInTheMoney(lowInTheMoney);
                optionChain[j].setHighInTheMoney(highInTheMoney);
                // Now run through and set levels
                doSettingOfLevels(monthOptions, atTheMoneyIndex);
            }
        }
        return somethingChanged;
    }

    /**
     * run through the array from the found index (at the money) in both directions and set the levels in the money
     *
     * @param monthOptions
     * @param atTheMoneyIndex
     */
    private void doSettingOfLevels(OptionData[] monthOptions, int atTheMoneyIndex) {
        // Only the first call after construction or cleanup records its strike for
        // getQuickAccessInTheMoneyPrice.
        double currentLevelPrice = monthOptions[atTheMoneyIndex].getStrikePrice();
        if (quickAccessPriceSet.compareAndSet(false, true)) quickAccessInTheMoneyPrice = currentLevelPrice;
        int optionLevel = 0;
        // Walking up from the money, each new distinct strike raises the level by one, and equal
        // strikes share a level. With 95, 100, 105 starting at 95, the levels are 0, 1, 2.
        for (int i = atTheMoneyIndex; i < monthOptions.length; i++) {
            double newPrice = monthOptions[i].getStrikePrice();
            if (newPrice != currentLevelPrice) {
                // new price, new level
                currentLevelPrice = newPrice;
                optionLevel++;
            }
            monthOptions[i].setLevelInTheMoney(optionLevel);
        }
        currentLevelPrice = monthOptions[atTheMoneyIndex].getStrikePrice();
        optionLevel = 0;
        // The walk down restarts at 0 and counts distinct strikes the same way. The at-the-money
        // entry is set to 0 again, and with 95 and 90 the levels are 0 and 1.
        for (int i = atTheMoneyIndex; i >= 0; i--) {
            double newPrice = monthOptions[i].getStrikePrice();
            if (newPrice != currentLevelPrice) {
                // new price, new level
                currentLevelPrice = newPrice;
                optionLevel++;
            }
            monthOptions[i].setLevelInTheMoney(optionLevel);
        }
    }

    // inner classes to handle changes of the underlying symbol

    private class PCloseTradeListener implements NSymbolChangedListener {
        /**
         * The mask value is handed to the portfolio at registration; its meaning is defined by the
         * event types.
         */
        public int getChangeTypeMask() {
            return 128;
        }

        /**
         * An event of type 128 marks every option dirty with the close flag and no extra change
         * bits. Any other trade, bid or ask event passes its own type on instead.
         */
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event.getType() == 128) {
                OptionChain.this.notifyChainOfUnderlierValueDirty(0, true);
            } else if (event instanceof NSymbolTradeBidAskChangedEvent) {
                doSymbolTradeBidAsk(((NSymbolTradeBidAskChangedEvent) event).getTradeBidAskInfo());
            }
        }

        private void doSymbolTradeBidAsk(TradeBidAskInfo tradeInfo) {
            OptionChain.this.notifyChainOfUnderlierValueDirty(tradeInfo.getType(), false);
        }
    }

    /**
     * Tracks the underlier's price. For qualifying trades it updates lastPrice and asks for the
     * levels to be recalculated when the price leaves a month's band. It always forwards the
     * change type so options are marked dirty.
     */
    private class NewTradeListener implements NSymbolChangedListener {
        public int getChangeTypeMask() {
            return 28;
        }

        public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
            if (event instanceof NSymbolTradeBidAskChangedEvent) {
                final TradeBidAskInfo tradeInfo = ((NSymbolTradeBidAskChangedEvent) event).getTradeBidAskInfo();
                if (tradeInfo != null) {
                    doSymbolTradeBidAsk(tradeInfo);
                }
            }
        }

        private void doSymbolTradeBidAsk(final TradeBidAskInfo tradeInfo) {
            // Volume-only updates neither move the price nor mark options dirty.
            if (tradeInfo.isForVolumeOnly()) {
                return;
            }

            // Only new info of type 1 changes lastPrice; the price object is expected to be
            // present for those events.
            if (tradeInfo.getIsNewInfo() && tradeInfo.getType() == 1) {
                PriceAD price = tradeInfo.getPrice();
                double tradePrice = price.getDoubleValue();
                OptionChain.this.lastPrice = tradePrice;
                final boolean isInCurrentRange = getIsInCurrentRange(OptionChain.this.lastPrice);
                // The levels are not computed here. The shared flag is raised so the work happens
                // outside the event thread.
                if (isInCurrentRange == false) {
                    OptionChain.this.needToCalculateLevels.set(true);
                }
            }

            OptionChain.this.notifyChainOfUnderlierValueDirty(tradeInfo.getType(), false);
        }

        /**
         * Returns false as soon as any call or put month reports that the price is outside its
         * band. If the chains are not built yet, the null access throws and is swallowed, and the
         * result stays true.
         */
        private boolean getIsInCurrentRange(double price) {
            boolean isInCurrentRange = true;
            try {
                int i = 0;
                while (i < OptionChain.this.callChain.length && isInCurrentRange) {
                    isInCurrentRange = OptionChain.this.callChain[i].getIsInCurrentRange(price);
                    i++;
                }
                int j = 0;
                while (j < OptionChain.this.putChain.length && isInCurrentRange) {
                    isInCurrentRange = OptionChain.this.putChain[j].getIsInCurrentRange(price);
                    j++;
                }
            }
            catch (Exception e) {
            }
            return isInCurrentRange;

        }
    }

    private class OCGreekOptionsChangedListener extends EREventListener {
        public OCGreekOptionsChangedListener(Object target) {
            super(target);
        }

        /**
         * Marks every call and put so its greeks are calculated again, then notifies each one,
         * holding each vector's lock while it is walked.
         */
        public void doEvent(EventObject event) {
            notifyOptionDatas(OptionChain.this.callVector);
            notifyOptionDatas(OptionChain.this.putVector);
        }

        private void notifyOptionDatas(Vector<OptionData> optionDataVector) {
            synchronized (optionDataVector) {
                for (OptionData optionData : optionDataVector) {
                    optionData.setGreeksNeedToBeCalculated();
                    optionData.notifySymbol();
                }
            }
        }
    }

    public int getFilterOptionExchange() {
        return this.filterOptionExchange;
    }

    /**
     * Any call, even with -1, counts as having set the filter.
     */
    public void setFilterOptionExchange(int filterOptionExchange) {
        this.filterOptionExchange = filterOptionExchange;
        this.filterOptionExchangeSet = true;
    }

    public boolean hasOptionExchangeFilterBeenSet() {
        return this.filterOptionExchangeSet;
    }

    /**
     * Before any filter has been set, changes are allowed. After one has been set, they are
     * allowed only while the stored exchange is positive.
     */
    public boolean canChangeExchangeFilter() {
        if (this.filterOptionExchangeSet) {
            return this.filterOptionExchange > 0;
        }
        return true;
    }

    /**
     * Looks only at call months and stops as soon as the collected list holds more than one entry.
     */
    public boolean hasOptionsOnMultipleExchanges() {
        List<Integer> exchanges = new ArrayList<Integer>();
        if (this.callChain != null) {
            for (OptionDataMonthCollection monthData : this.callChain) {
                monthData.addExchanges(exchanges);
                if (exchanges.size() > 1) {
                    break; // from for loop
                }
            }
        }
        return exchanges.size() > 1;
    }

    /**
     * Collects exchanges from every call month and turns each number into an ExchangeCode, in the
     * order the months added them.
     */
    public List<ExchangeCode> getOptionsExchanges() {
        List<Integer> exchanges = new ArrayList<Integer>();
        if (this.callChain != null) {
            for (OptionDataMonthCollection monthData : this.callChain) {
                monthData.addExchanges(exchanges);
            }
        }
        List<ExchangeCode> exchangeCodes = new ArrayList<ExchangeCode>();
        for (Integer exchange : exchanges) {
            ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchange.intValue());
            exchangeCodes.add(exchangeCode);
        }
        return exchangeCodes;
    }

    /**
     * Clears the vector and refills it with the array's contents, in order.
     */
    private static void copyToVector(OptionData[] optionArray, Vector<OptionData> optionVector) {
        optionVector.clear();
        for (OptionData optionData : optionArray) {
            optionVector.addElement(optionData);
        }
    }

    /**
     * Prints one line per option using its toString.
     */
    private void printOptionVector(Vector<OptionData> inVector) {
        for (OptionData optionData : inVector) {
            StringOut.println(optionData.toString());
        }
    }

    /**
     * Maps a center character to its single-bit mask. For example, ' ' gives 0x01 and 'u' gives
     * 0x20000; any other value gives 0.
     */
    public static int createCenterMask(int center) {
        int centerMask = 0;
        switch (center) {
            case COMPOSITE_CENTER: {
                centerMask = COMPOSITE_MASK;
                break;
            }
            case ISE_CENTER: {
                centerMask = ISE_MASK;
                break;
            }
            case CBOE_CENTER: {
                centerMask = CBOE_MASK;
                break;
            }
            case AMEX_CENTER: {
                centerMask = AMEX_MASK;
                break;
            }
            case PCX_CENTER: {
                centerMask = PCX_MASK;
                break;
            }
            case PHLX_CENTER: {
                centerMask = PHLX_MASK;
                break;
            }
            case BOX_CENTER: {
                centerMask = BOX_MASK;
                break;
            }
            case NASD_CENTER: {
                centerMask = NASD_MASK;
                break;
            }
            case BATS_CENTER: {
                centerMask = BATS_MASK;
                break;
            }
            case C2_CENTER: {
                centerMask = C2_MASK;
                break;
            }
            case NAS_BX_CENTER: {
                centerMask = NAS_BX_MASK;
                break;
            }
            case MIA_CENTER: {
                centerMask = MIA_MASK;
                break;
            }
            case GEM_CENTER: {
                centerMask = GEM_MASK;
                break;
            }
            case EDGX_CENTER: {
                centerMask = EDGX_MASK;
                break;
            }
            case ISE_MERCURY_CENTER: {
                centerMask = ISE_MERCURY_MASK;
                break;
            }
            case MIAX_PEARL_CENTER: {
                centerMask = MIAX_PEARL_MASK;
                break;
            }
            case MIAX_EMERALD_CENTER: {
                centerMask = MIAX_EMERALD_MASK;
                break;
            }
            case MEMX_CENTER: {
                centerMask = MEMX_MASK;
                break;
            }
            default: {
                break;
            }
        }

        return centerMask;
    }

    // Filter out any options that expired more than 8 days ago
    public void validateExpiredOptionDates() {
        // A single current time is used for both vectors, so calls and puts are judged against the
        // same cutoff.
        long now = System.currentTimeMillis();
        validateExpiredOptionDates(this.callVector, true, now);
        validateExpiredOptionDates(this.putVector, true, now);
    }

    /**
     * Walks the vector from the end so that removing an element does not shift the entries still
     * to be checked. Null entries are always flagged for removal.
     */
    private void validateExpiredOptionDates(Vector<OptionData> options, boolean removeBad, long nowMillis) {
        if (options != null && options.isEmpty() == false) {
            // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms; the long literal keeps the product in long
            // arithmetic.
            long MILLIS_8_DAYS = 8 * 24 * 60 * 60 * 1000L;
            for (int x = options.size() - 1; x >= 0; x--) {
                OptionData data = options.get(x);
                boolean doRemove = false;
                if (data == null) {
                    doRemove = true;
                } else {
                    long expireMillis = data.getExpireMillis();
                    // An expiry of 0 is never removed. For example, an option that expired nine
                    // days ago is removed, and one that expired seven days ago is kept.
                    if (expireMillis != 0 && (expireMillis + MILLIS_8_DAYS) < nowMillis) {
                        StringOut.println("Warning! Expired OptionData in option chain: " + data.toString());
                        doRemove = true;
                    }
                }
                if (removeBad && doRemove) {
                    options.remove(x);
                }
            }
        }
    }
}

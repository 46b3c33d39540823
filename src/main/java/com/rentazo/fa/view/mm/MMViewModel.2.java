package com.rentazo.fa.view.mm;

import com.google.common.base.Optional;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.dob.DepthOfBook;
import com.rentazo.fa.data.mm.MMCollectionData;
import com.rentazo.fa.data.mm.MMEntryGrouper;
import com.rentazo.fa.data.mm.MMGroupCriteria;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.pending.OEMMEntryFilter;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMChangeOrderModeEvent;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MMViewModel extends AbstractTableModel {

    public MMViewModel(MMView view) {
        this.view = view;
    }

    private void setupTimers() {
        if (symbolData != null && !disposed.get()) {
            final long currentTime = System.currentTimeMillis();
            long startGMT;
            long endGMT;
            startGMT = symbolData.getStartOfMarketGMT();
            final boolean primaryMarketOpen = symbolData.isPrimaryMarketOpen();
            if (primaryMarketOpen) {
                // Advances the open time past now, so the first start-of-market run is always in
                // the future. For example, with an open at 09:30 and now at 10:00, startGMT moves
                // to 09:30 tomorrow.
                while (currentTime >= startGMT) {
                    startGMT += millisecondsInDay;
                }
            } else {
                // When the primary market is closed, the first start-of-market run is scheduled
                // for now, so it fires almost at once.
                startGMT = currentTime;
            }
            //set the timer to kick off every millisecondsInDay from startGMT time
            //if startGMT is not after currentTime, then loop until it is bigger
            endGMT = symbolData.getEndOfMarketGMT();
            //set the timer to kick off every millisecondsInDay from endGMT time
            //if endGMT is not after currentTime, then loop until it is bigger
            while (currentTime >= endGMT) {
                endGMT += millisecondsInDay;
            }
            // Only used for the log line. For example, an end at 16:00 with now at 15:00 gives
            // 3600000.
            long millisToGo = endGMT - currentTime;
            StringOut.println(millisToGo + " millis till auto suppression of MM.");
            final Date startDate = new Date(startGMT);
            final Date endDate = new Date(endGMT);
            // A TimerTask can be scheduled only once, so new task objects are built after the old
            // ones are cancelled. Holding timerLock keeps the cancel and the reschedule together,
            // so only one start and end pair is ever queued.
            synchronized (timerLock) {
                cleanupTimers();
                startOfMarketAutoSuppressMMTimerTask = new StartOfMarketAutoSuppressMMTimerTask();
                endOfMarketAutoSuppressMMTimerTask = new EndOfMarketAutoSuppressMMTimerTask();
                // Both tasks repeat every 86400000 ms from their first time. The disposed check
                // above keeps this from scheduling on the timer cancelled in cleanup, which would
                // throw IllegalStateException.
                autoSuppressTimer.scheduleAtFixedRate(startOfMarketAutoSuppressMMTimerTask, startDate, millisecondsInDay);
                autoSuppressTimer.scheduleAtFixedRate(endOfMarketAutoSuppressMMTimerTask, endDate, millisecondsInDay);
            }
        }
    }

    private void cleanupTimers() {
        synchronized (timerLock) {
            if (startOfMarketAutoSuppressMMTimerTask != null) {
                startOfMarketAutoSuppressMMTimerTask.cancel();
                startOfMarketAutoSuppressMMTimerTask = null;
            }
            if (endOfMarketAutoSuppressMMTimerTask != null) {
                endOfMarketAutoSuppressMMTimerTask.cancel();
                endOfMarketAutoSuppressMMTimerTask = null;
            }
            if (retryStartOfMarketAutoSuppressMMTimerTask != null) {
                retryStartOfMarketAutoSuppressMMTimerTask.cancel();
                retryStartOfMarketAutoSuppressMMTimerTask = null;
            }
            if (retryEndOfMarketAutoSuppressMMTimerTask != null) {
                retryEndOfMarketAutoSuppressMMTimerTask.cancel();
                retryEndOfMarketAutoSuppressMMTimerTask = null;
            }
            // Resets the flag so that the next start-of-market task after rescheduling logs again.
            startOfMarketAutoSuppressMMTimerTaskLogged = false;
        }
    }

    public void changeOrderModeUpdated(MMChangeOrderModeEvent event) {
        // Cleared first, so leaving the mode, or an event with no message, leaves no earlier order
        // behind.
        changeModeOrderMessage = null;
        this.changeOrderMode = event.isChangeOrderMode();
        if (changeOrderMode) {
            changeModeOrderMessage = event.getOrderMessage();
            if (changeModeOrderMessage != null) {

                selectOrder(changeModeOrderMessage);
            }
        } else {
            fireTableDataChanged();
        }
    }

    public boolean getIsOrderInMultiTier(OEMessage orderMessage) {
        boolean bMulti = false;
        if (orderMessage != null && viewOptions.getGroupCriterea().isCollapseOrders()) {
            // Defaults to the ask side when tag 26 is not a trade type field.
            boolean isSell = true;
            String orderId = orderMessage.getString(17);
            OEField field = orderMessage.findField(26);
            if (field instanceof OEFieldTradeType) {
                OEFieldTradeType tradeType = (OEFieldTradeType) field;
                TradeType tt = TradeType.fromValue(tradeType.getInteger());
                isSell = TradeType.isSell(tt);
            }
            MontageEntry[] entries = null;
            if (isSell) {
                entries = askSort;
            } else {
                entries = bidSort;
            }
            if (entries != null) {
                MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
                // Locks the array object that is referenced at this moment.
                synchronized (entries) {
                    MontageEntry foundEntry = null;
                    for (int i = 0; i < entries.length; i++) {
                        if (entries[i] instanceof OEMontageEntry) {
                            // Only user-editable order entries are matched against the order's tag
                            // 17 value. Util.equals is used so that a missing ID on either side
                            // does not throw.
                            if (spinnerOptions.isUserEditable(entries[i])) {
                                OEMontageEntry entry = (OEMontageEntry) entries[i];
                                OEMessage entryMessage = entry.getMessage();
                                String entryOrderID = entryMessage.getString(17);
                                if (Util.equals(orderId, entryOrderID)) {
                                    foundEntry = entry;
                                    break;
                                }
                            }
                        }
                    }
                    if (foundEntry != null) {
                        bMulti = isOrderInMultiOrderTier(foundEntry, isSell);
                    }
                    // Returns false when no entry matches.
                    return bMulti;
                }
            }
        }
        return bMulti;
    }

    public boolean isChangeOrderMode() {
        return changeOrderMode;
    }

    public void cleanup() {
        cleanup(true);
    }

    public void cleanup(boolean cleanUpModel) {
        cleanup(cleanUpModel, true);
    }

    private MMCollectionData getMainCollection() {
        NDepthPortfolio mmPortfolio = (NDepthPortfolio) UserData.getMasterUser().getSubscriber("DepthPortfolio");
        MMCollectionData mainCollection = mmPortfolio.getCollectionData(symbolData, depthSubscription.isShowAtBest());
        return mainCollection;
    }

    public void cleanup(boolean cleanUpModel, boolean clearSymbolData) {
        // Option symbols drop their depth subscription even when the symbol is kept, because
        // setViewOptions subscribes them afresh.
        if (clearSymbolData || (symbolData != null && symbolData.isOption())) {
            unsubscribeDepth(depthChangedListener.getSubscriptionID());
            depthChangedListener.setSubscriptionID(null);
        }

        if (clearSymbolData) {
            clearBidAndAskEntries();
            setSymbolData(null);
            cleanupTimers();
        }
        // compareAndSet makes the timer shutdown happen once. A cancelled Timer cannot take new
        // tasks, so the model cannot schedule again after this.
        if (cleanUpModel && disposed.compareAndSet(false, true)) {
            cleanupTimers();
            autoSuppressTimer.purge();
            autoSuppressTimer.cancel();
        }
        clear();
    }

    public boolean isIDColumn(int column) {
        boolean idColumn = false;
        int colID = getColumnID(column);
        if (colID == 1000 || colID == 3000) {
            idColumn = true;
        }
        return idColumn;
    }

    public void setGroupCriteria(MMGroupCriteria groupCriteria) {
        viewOptions.setGroupCriterea(groupCriteria);
        entryGrouper.setCriterea(groupCriteria);
    }

    public MMView getMMView() {
        return view;
    }

    public MMViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(MMViewOptions viewOptions) {
        if (viewOptions != null) {
            cleanup(false, false);
            // cleanup(false, false) keeps the symbol and the timers. Only an option subscription
            // is dropped.
            this.viewOptions = viewOptions;
            unselectHeldOrders();
            setGroupCriteria(viewOptions.getGroupCriterea());
            // Options were unsubscribed above and need a new subscription. Other symbols have
            // their live subscription changed in place.
            if (symbolData != null && symbolData.isOption()) {
                subscribeDepth(viewOptions.getSpinnerOptions());
            } else {
                changeSubscription(viewOptions.getSpinnerOptions());
            }
            entryGrouper.setEntryOptions(viewOptions.getSpinnerOptions());
            entryGrouper.setHeldSuppressed(viewOptions.getSpinnerOptions().isHeldSuppressed());
            entryGrouper.setStopSuppressed(viewOptions.getSpinnerOptions().isStopSuppressed());
            entryGrouper.setAsianMontage(viewOptions.isAsianMontageMM());

            // Deferred to the Swing event thread, since this may be called from elsewhere.
            SwingUtilities.invokeLater(() -> fireTableDataChanged());
        }
    }

    /**
     * @return true if rx subscription is Asian Montage
     */
    public boolean isAsianMontage() {
        if (entryGrouper != null) {
            return entryGrouper.isAsianMontage();
        }
        return false;
    }

    /**
     * @return true iff left column is Ask column (rx subscription is Asian Montage)
     */
    public boolean isAskBeforeBid() {
        boolean askFirst = false;
        if (isAsianMontage()) {
            // Reads the model column ID of the leftmost visible column, so a column drag can swap
            // the order.
            int modelColumn = getColumnID(view.getTable(0).convertColumnIndexToModel(0));
            askFirst = (modelColumn > 2500);
        }
        return askFirst;
    }

    public boolean isAskColumn(int row, int columnID) {
        boolean bAskColumn = isAskColumnID(columnID);
        if (columnID == 2500) {
            // Column 2500 carries both sides. Rows below the ask length are ask rows, and the rest
            // are bid rows.
            bAskColumn = (row < getAskLength());
        }
        return bAskColumn;
    }

    public void setAskBeforeBid() {
        if (isAsianMontage() && view != null) {
            if (view.isDualSpinnerViewMode && view.mmSpinnerKeysParent != null) {
                view.mmSpinnerKeysParent.setAskFirst(isAskBeforeBid(), true);
            }
        }
    }

    public boolean isMultiColorNeeded(int row, int column) {
        boolean bMultiColor = false;
        if (viewOptions.getGroupCriterea().isCollapseMarketData()) {
            int columnID = getColumnID(column);
            if (columnID == 1010 || columnID == 3010
                    || columnID == 2500) {
                MMViewEntry viewEntry = getViewEntryAt(row, column);
                // Multi-color applies only when collapsed market data merges more than one field
                // ID into the cell.
                bMultiColor = viewEntry.getFieldIDCount() > 1 ? true : false;
            }
        }
        return bMultiColor;
    }

    private void setDepthSubscription(NDepthSubscription depthSubscription) {
        this.depthSubscription = depthSubscription;
        entryGrouper.setDepthSubscription(depthSubscription);
    }

    public void setSymbolData(SymbolData symbolData) {
        if (symbolData != null) {
            StringOut.println("MMViewModel setSymbolData to " + symbolData.getSubscribedSymbolString());
        }
        // The first clause short-circuits, so symbolData is not dereferenced when it differs from
        // the current one. Outside OC, a non-option Bloomberg symbol is processed again even when
        // it is the same object.
        if (this.symbolData != symbolData || (this.symbolData != null && this.symbolData.isSubscribedThroughBloomberg()
                // outside OC, a non-option Bloomberg symbol is resubscribed even when unchanged
                && !symbolData.isAnyOption() && !(view.getParentView().getParentILFrame() instanceof OCFrame))) {
            cachedAskLength = 0;
            deSelectAllOrders();
            // Unsubscribes and clears the ID before the symbol is replaced, so the old
            // subscription is not left running for the new symbol.
            unsubscribeDepth(depthChangedListener.getSubscriptionID());
            depthChangedListener.setSubscriptionID(null);
            this.symbolData = symbolData;
            // A symbol that failed to resolve is stored, but gets no timers or subscription.
            if (symbolData != null && symbolData.getResolveErrorCode() == 0) {
                entryGrouper.setSymbolData(symbolData);
                setupTimers();
                subscribeDepth(viewOptions.getSpinnerOptions());

                OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
                if (oeDefaults != null) {
                    String lookupKey = null;
                    OrderDefaultSet orderDefaultSet = null;
                    int exchangeID = symbolData.getExchangeInt();
                    // Exchange 0 skips the lookup. Precision changes only when a default set is
                    // found; otherwise it keeps its earlier value, which starts at 4.
                    if (exchangeID != 0) {
                        lookupKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchangeID);
                        if (lookupKey != null) {
                            orderDefaultSet = oeDefaults.getOrderDefaultSet(lookupKey);
                        }
                    }
                    if (orderDefaultSet != null) {
                        symbolDecimalPrecision = orderDefaultSet.getIntProperty(
                                "oe.default.decimal.precision",
                                4);
                    }
                }
            }
        }
    }

    private NDepthSubscription createDepthSubscription(MMSpinnerOptions entryOptions) {
        boolean showMM = viewOptions.getShowMM();
        boolean showNYOB = viewOptions.getShowNYOB();
        if (viewOptions.getAutoSuppressMMAndNYOB()) {
            // With auto suppress on, MM and NYOB are hidden when either the market or the primary
            // market is closed.
            if (symbolData != null && (!symbolData.isMarketOpen() || !symbolData.isPrimaryMarketOpen())) {
                showMM = false;
                showNYOB = false;
            }
        }
        int subTypeMask = viewOptions.getSubTypeMask();
        // Bit 0x400 of the mask is forced to match showNYOB, whatever the options mask holds.
        if (showNYOB) {
            subTypeMask |= 0x400;
        } else {
            subTypeMask &= ~0x400;
        }

        NDepthSubscription subscriptionInfo = new NDepthSubscription.Builder()
                .showMM(showMM)
                .showECN(viewOptions.getShowECN())
                .subTypeMask(subTypeMask)
                .oeFilter(createOEFilter())
                .asianMontage(viewOptions.isAsianMontageMM())
                .fieldsEnabled(viewOptions.getThemeColors().getFieldsEnabled())
                .entryOptions(entryOptions)
                .showOrders(entryOptions.isShowOrders())
                .showAllAccounts(entryOptions.isAllAccounts())
                .accounts(entryOptions.getSelectedAccounts())
                .showAtBest(viewOptions.getGroupCriterea().isAtBest())
                .viewID(view.hashCode())
                .build();
        // This also stores the subscription on the model and the grouper. Calling it is not
        // side-effect free.
        setDepthSubscription(subscriptionInfo);

        return subscriptionInfo;
    }

    private void subscribeDepth(MMSpinnerOptions entryOptions) {
        if (symbolData != null) {
            synchronized (subCollectionSync) {
                NDepthSubscription subscriptionInfo = createDepthSubscription(entryOptions);
                NDepthSubscriptionID subscriptionID = NDepthSubscriptionID.getNextID();
                // The listener holds the new ID before subscribing, so later changeSubscription
                // and cleanup calls use this subscription's ID.
                depthChangedListener.setSubscriptionID(subscriptionID);
                Optional<NDepthSubscriptionID> subId = Optional.of(subscriptionID);
                depthOfBook.subscribe(symbolData, subscriptionInfo, depthChangedListener, subId);
            }
        }
    }

    private void changeSubscription(MMSpinnerOptions entryOptions) {
        NDepthSubscription subscriptionInfo = createDepthSubscription(entryOptions);
        depthOfBook.changeSubscription(subscriptionInfo, depthChangedListener.getSubscriptionID());
    }

    private void unsubscribeDepth(NDepthSubscriptionID subscriptionID) {
        synchronized (subCollectionSync) {
            depthOfBook.unsubscribe();
        }
    }

    /**
     * Receives depth callbacks for this model. Only selection restore, refresh and sort callbacks
     * do any work.
     */
    class ViewModelDepthChangedListener implements NDepthChangedListener {
        private NDepthSubscriptionID subscriptionID;

        public NDepthSubscriptionID getSubscriptionID() {
            return subscriptionID;
        }

        public void setSubscriptionID(NDepthSubscriptionID subscriptionID) {
            this.subscriptionID = subscriptionID;
        }

        @Override
        public void clearAllEntries(SymbologyInfo symbologyInfo) {
        }

        @Override
        public void entryChanged(SymbologyInfo symbologyInfo, MontageEntry entry) {
        }

        @Override
        public void entryPut(SymbologyInfo symbologyInfo, MontageEntry entry) {
            // An order entry put back after being removed gets its selection restored. Dual
            // spinner mode keeps a separate selection for each side.
            if (entry instanceof OEMontageEntry && entry.equals(lastRemovedOrder)) {
                if (view.isDualSpinnerViewMode) {
                    if (entry.getIsSell()) {
                        if (selectedAskOrder != null) {
                            selectedAskOrder.setSelected(false);
                        }
                        entry.setSelected(true);
                        selectedAskOrder = entry;
                        setSelectedAskOrder(entry);
                    } else {
                        if (selectedBidOrder != null) {
                            selectedBidOrder.setSelected(false);
                        }
                        entry.setSelected(true);
                        selectedBidOrder = entry;
                        setSelectedBidOrder(entry);
                    }
                } else {
                    if (selectedOrder != null) {
                        selectedOrder.setSelected(false);
                    }
                    entry.setSelected(true);
                    selectedOrder = entry;
                    setSelectedOrder(entry);
                }
            }
        }

        @Override
        public void entryRemoved(SymbologyInfo symbologyInfo, MontageEntry entry) {
            if (entry instanceof OEMontageEntry) {
                // Only order entries are remembered, so entryPut ignores market data entries.
                lastRemovedOrder = entry;
            }
        }

        @Override
        public void receivedError(SymbologyInfo symbologyInfo, int error) {
        }

        @Override
        public void refreshComplete(MMSubCollectionData inSubCollection) {
            setSubCollection(inSubCollection);
        }

        // Use an atomic reference to ensure repeated sort requests are batched. We only care about the latest sort info
        private final AtomicReference<MMSortInfo> pendingSort = new AtomicReference<>();

        @Override
        public void collectionSorted(MMSortInfo sortInfo) {
            // Only the call that finds the slot empty posts a runnable. Later calls just overwrite
            // the slot. For example, three sorts before the event thread runs give one doSort with
            // the third sort info. The runnable clears the slot, so the next call posts again.
            if (pendingSort.getAndSet(sortInfo) == null) {
                SwingUtilities.invokeLater(() -> {
                    MMSortInfo latest = pendingSort.getAndSet(null);
                    if (latest != null) {
                        doSort(latest);
                    }
                });
            }
        }

        /**
         * Unlike collectionSorted, every call here runs its own sort, with no batching.
         */
        void collectionSortedNow(MMSortInfo sortInfo) {
            new InvokeLater(sortInfo) {
                @Override
                public void run() {
                    MMSortInfo sortInfo = (MMSortInfo) getObject();
                    doSort(sortInfo);
                }
            }.invoke();
        }
    }

    private OEMMEntryFilter createOEFilter() {
        OEFilter filter = new OEFilter();
        if (symbolData != null) {
            filter.addField(new OEFieldString(19, symbolData.getRentazoSymbol()));
            filter.addField(new OEFieldLong(29, symbolData.getExchangeInt()));
        } else if (view.getSymbolData() != null) {
            filter.addField(new OEFieldString(19, view.getSymbolData().getRentazoSymbol()));
            filter.addField(new OEFieldLong(29, view.getSymbolData().getExchangeInt()));
        }

        OEMMEntryFilter entryFilter = new OEMMEntryFilter(filter);
        entryFilter.setOptions(viewOptions.getSpinnerOptions());
        return entryFilter;
    }


    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    // Variables declaration
    private static final int[] combinedTableIDs = new int[]{4000, 4020, 4040, 4060, 4080, 4120, 4140, 4320, 4220,
            4240, 4260, 4280};

    private static final int[] combinedTableIDWithAggrNumber = new int[]{4000, 4020, 4040, 4060, 4080, 4100, 4300,
            4120, 4140, 4160, 4220, 4240, 4260, 4280, 4320};
    private SymbolData symbolData;
    private int symbolDecimalPrecision = 4;
    private final Object subCollectionSync = new Object();
    private MMView view;
    private MMEntryGrouper entryGrouper = new MMEntryGrouper();
    private MMViewOptions viewOptions = new MMViewOptions();
    private Object timerLock = new Object();
    private
    StartOfMarketAutoSuppressMMTimerTask startOfMarketAutoSuppressMMTimerTask = null;
    private
    EndOfMarketAutoSuppressMMTimerTask endOfMarketAutoSuppressMMTimerTask = null;
    private
    StartOfMarketAutoSuppressMMTimerTask retryStartOfMarketAutoSuppressMMTimerTask = null;
    private
    EndOfMarketAutoSuppressMMTimerTask retryEndOfMarketAutoSuppressMMTimerTask = null;
    private boolean startOfMarketAutoSuppressMMTimerTaskLogged = false;
    private Timer autoSuppressTimer = new Timer("MMViewModel auto suppress timer");
    private final DepthOfBook depthOfBook = new DepthOfBook(resubscribeListener);
    private MontageEntry[] bidSort, askSort;
    private boolean changeOrderMode = false;
    private OEMessage changeModeOrderMessage = null;
    private ViewModelDepthChangedListener depthChangedListener = new ViewModelDepthChangedListener();
    private NDepthSubscription depthSubscription;
    private MontageEntry selectedOrder;
    private MontageEntry lastRemovedOrder;
    private MontageEntry selectedBidOrder;
    private MontageEntry selectedAskOrder;
    /**
     * Read once at class load from the system property, and fixed for the JVM's lifetime.
     */
    private static boolean showAggrNumbers = Boolean.getBoolean("showAggrNumbers");
    /**
     * Sized 15 with aggregate numbers on, or 12 otherwise. The two ID lists also differ in order,
     * not only in length.
     */
    private static final MMFieldID[] montageFieldIDs = new MMFieldID[showAggrNumbers ? combinedTableIDWithAggrNumber.length
            : combinedTableIDs.length];
    Logger log = LoggerFactory.getLogger("oe.montage.view");
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * 24 * 60 * 60 * 1000 ms. This is the repeat period for both auto-suppress tasks.
     */
    private static final long millisecondsInDay = 86400000L;
    private int cachedAskLength = 0;
    private int cachedBidLength = 0;
}

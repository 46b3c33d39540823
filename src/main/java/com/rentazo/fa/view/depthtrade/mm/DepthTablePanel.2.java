package com.rentazo.fa.view.depthtrade.mm;

import com.google.common.base.Optional;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.dob.DepthOfBook;
import com.rentazo.fa.data.mm.MMEntry;
import com.rentazo.fa.data.mm.MMEntryGrouper;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.pending.OEMMEntryFilter;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.mm.MMSpinnerOptions;
import com.rentazo.fa.view.mm.MMViewOptions;
import com.rentazo.util.StringOut;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class DepthTablePanel extends JPanel implements NSymbolChangedListener,
        OEMessageReceivedHandler<OEMessageReceivedEvent> {
    /**
     * A cancel column maps to the same order collections as the order column on its side.
     */
    private int cancelBuysIndex = 0;
    private int buyOrdersIndex = 1;
    private int sellOrdersIndex = 5;
    private int cancelSellsIndex = 6;

    private DepthTicketView view;
    private DepthTableEventHandler depthTableEventHandler;
    DepthTable table;
    private DepthTableModel model;
    private Style1ScrollPaneLayer layer;
    SymbolData symbolData;
    double tick = 0.01;
    private double lastPlus = 0D;
    private double previousTickLookupPrice = 0;

    // when set, the table is not re-centered on depth updates
    private boolean blockRecenteringOnUpdate = false;

    private boolean symbolChangedNeedsCentering = false;
    private DepthOfBook depthOfBook = new DepthOfBook(resubscribeListener);
    private ViewModelDepthChangedListener depthChangedListener;
    private final Object subCollectionSync = new Object();
    private MMViewOptions viewOptions = new MMViewOptions();
    private NDepthSubscription depthSubscription;
    private MMEntryGrouper entryGrouper = new MMEntryGrouper();
    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];
    private MMViewEntry[] marketViewEntries = new MMViewEntry[0];
    private DepthTableRow highlightedCellRow;
    private ColoringManager coloringManager = new ColoringManager();
    private DepthTradingPrefs depthTicketPrefs;
    int centerDepthMode = 0;

    private boolean hideSpread;
    private boolean hideWithoutBidsAsks;
    private Rectangle previewRect;
    private DepthTableRow previewDragStartRow;
    private double previewRectPrice;
    private String previewChildRowOrder = "";
    private String previewDragStartOrder = "";
    private DepthTableEvent previewEvent;
    private boolean blockScrollpaneAdjustmentListener = false;
    private boolean rowsRedoneForLastPlus = false;

    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    private final boolean mlsChildFeatureSupported;

    private void subscribeDepth(final MMSpinnerOptions entryOptions) {

        if (symbolData != null) {
            synchronized (subCollectionSync) {

                final NDepthSubscription subscriptionInfo =
                        createDepthSubscription(entryOptions);

                // Each subscribe gets a new ID. It is stored in the listener before subscribing,
                // so changeSubscription can later address the same subscription.
                final NDepthSubscriptionID subscriptionID = NDepthSubscriptionID.getNextID();
                depthChangedListener.setSubscriptionID(subscriptionID);

                Optional<NDepthSubscriptionID> subId =
                        Optional.of(subscriptionID);

                depthOfBook.subscribe(symbolData, subscriptionInfo,
                        depthChangedListener, subId);
            }

        }

    }

    private NDepthSubscription createDepthSubscription(MMSpinnerOptions entryOptions) {
        boolean showChildOrders = mlsChildFeatureSupported;

        final boolean showMM = viewOptions.getShowMM();
        final boolean showNYOB = viewOptions.getShowNYOB();
        final boolean showECN = viewOptions.getShowECN();

        int subTypeMask = getSubTypeMask();

        if (showNYOB) {
            subTypeMask |= 0x400;
        } else {
            subTypeMask &= ~0x400;
        }

        // The array is cloned so that forcing the first two flags does not change the theme's own
        // settings.
        boolean[] marketDataEnabled =
                (boolean[]) coloringManager.mmThemeColors.getFieldsEnabled()
                        .clone();
        // Fields 0 and 1 are requested whatever the theme enables.
        marketDataEnabled[1] = true;
        marketDataEnabled[0] = true;

        final NDepthSubscription subscriptionInfo = new NDepthSubscription.Builder()
                .showMM(showMM).showECN(showECN).subTypeMask(subTypeMask)
                .oeFilter(createOEFilter()).asianMontage(viewOptions.isAsianMontageMM())
                .fieldsEnabled(marketDataEnabled).entryOptions(entryOptions)
                .showOrders(entryOptions.isShowOrders())
                .showMLSChildOrders(showChildOrders)
                .showAllAccounts(entryOptions.isAllAccounts())
                .accounts((entryOptions.getSelectedAccounts()))
                .viewID(view.hashCode()).build();

        // Building a subscription also makes it the current one, so changeSubscription updates it
        // too.
        setDepthSubscription(subscriptionInfo);
        return subscriptionInfo;
    }

    private void changeSubscription(MMSpinnerOptions entryOptions) {
        NDepthSubscription subscriptionInfo = createDepthSubscription(entryOptions);
        depthOfBook.changeSubscription(subscriptionInfo,
                depthChangedListener.getSubscriptionID());
    }

    /**
     * The result is the same on every call. Bit 0x400 is never set here; createDepthSubscription
     * decides it.
     */
    private int getSubTypeMask() {
        int subTypeMask = 8193;
        subTypeMask |= 2;
        subTypeMask |= 0x20;
        subTypeMask |= 0x400000;
        subTypeMask |= 4;
        subTypeMask |= 0x80;
        subTypeMask |= 0x100;
        subTypeMask |= 0x10;
        subTypeMask |= 0x19f8000;
        subTypeMask |= 0x200000;

        subTypeMask |= 0x2000000;

        return subTypeMask;
    }

    private OEMMEntryFilter createOEFilter() {
        OEFilter filter = new OEFilter();
        // Without symbol data the filter has no fields.
        if (symbolData != null) {
            filter.addField(new OEFieldString(
                    19, symbolData
                    .getRentazoSymbol()));
            filter.addField(new OEFieldLong(
                    29, symbolData
                    .getExchangeInt()));
        }
        OEMMEntryFilter entryFilter = new OEMMEntryFilter(filter);
        entryFilter.setOptions(viewOptions.getSpinnerOptions());
        return entryFilter;
    }

    private void setDepthSubscription(NDepthSubscription depthSubscription) {
        this.depthSubscription = depthSubscription;
    }

    private NDepthSubscription getDepthSubscription() {
        return depthSubscription;
    }

    DepthTableRow getParentRowByPrice(double price) {
        return table.getRowByPrice(price);
    }

    DepthTableRow getRowByPriceAndOrder(double price, OEMessage order) {
        return table.getRowByPriceAndOrder(price, order);
    }

    @Override
    public int getChangeTypeMask() {
        // All bits are set, so every change type is accepted.
        return -1;
    }

    boolean isBlockRecenteringOnUpdate() {
        /**
         * the user can force no recentering
         * via the depth manual centering checkbox
         */
        return blockRecenteringOnUpdate ||
                depthTicketPrefs.isManualCentering();
    }

    void setBlockRecenteringOnUpdate(boolean blockRecenteringOnUpdate) {
        this.blockRecenteringOnUpdate = blockRecenteringOnUpdate;
    }

    void handleDepthTableEvent(DepthTableEvent e) {
        if (!allowEventForSymbol(e)) {
            return;
        }

        depthTableEventHandler.handleDepthTableEvent(e);
        if (layer != null) {
            layer.handleDepthTableEvent(e);
        }
    }

    /**
     * True for synthetic symbols, and for options when there is no view or options trading is off
     * for the symbol.
     */
    boolean isSpeciallyHandledSymbol() {
        if (symbolData != null) {
            if (symbolData.isSyntheticSymbol()) {
                return true;
            }
            if (symbolData.isAnyOption()
                    && (view == null || !view.isOptionsTradingEnabled(symbolData))) {
                return true;
            }
        }
        return false;
    }

    private boolean allowEventForSymbol(DepthTableEvent e) {
        // For these symbols only preview and change-ticket-recent events pass; all other actions
        // are dropped.
        if (isSpeciallyHandledSymbol()) {
            DepthTableEvent.Action eventAction = e.getAction();
            boolean isPreview = eventAction.equals(DepthTableEvent.Action.PREVIEW);
            boolean isChangeTicket =
                    eventAction.equals(DepthTableEvent.Action.CHANGE_TICKET_RECENT);

            return isPreview || isChangeTicket;
        }
        return true;
    }

    /**
     * @deprecated use {@link #getMostRecentOrderAt(DepthTableRow, int)}
     */
    @Deprecated
    OEMessage getMostRecentOrderAt(int row, int col) {
        return getMostRecentOrder(getAllOrdersAt(row, col));
    }

    OEMessage getMostRecentOrderAt(DepthTableRow rowObject, int col) {
        return getMostRecentOrder(getAllOrdersAt(rowObject, col));
    }

    OEMessage getMostRecentOrderAtLevel(DepthTableRow row, int col) {
        return getMostRecentOrder(getAllOrdersAt(row, col));
    }

    /**
     * @deprecated use {@link #getAllOrdersAt(DepthTableRow, int)}
     */
    @Deprecated
    Collection<OEMessage> getAllOrdersAt(int row, int col) {
        return getAllOrdersAt(getRow(row), col);
    }

    Collection<OEMessage> getAllOrdersAt(DepthTableRow depthTableRow, int col) {

        if (depthTableRow != null) {
            if (col == buyOrdersIndex || col == cancelBuysIndex) {
                return depthTableRow.getBuyOrders();
            } else if (col == sellOrdersIndex || col == cancelSellsIndex) {
                return depthTableRow.getSellOrders();
            }
        }
        return Collections.<OEMessage>emptyList();
    }


    Collection<OEMessage> getAllOrdersAtLevel(DepthTableRow depthTableRow, int col) {
        if (depthTableRow != null) {
            if (col == buyOrdersIndex || col == cancelBuysIndex) {
                return depthTableRow.getLevelBuyOrders();
            } else if (col == sellOrdersIndex || col == cancelSellsIndex) {
                return depthTableRow.getLevelSellOrders();
            }
        }
        return Collections.<OEMessage>emptyList();
    }

    /**
     * Unlike the methods above, the cancel columns return an empty list here.
     */
    Collection<OEMessage> getAllReplaceableOrdersAtLevel(DepthTableRow depthTableRow, int col) {
        if (depthTableRow != null) {
            if (col == buyOrdersIndex) {
                return depthTableRow.getLevelReplaceableBuyOrders();
            } else if (col == sellOrdersIndex) {
                return depthTableRow.getLevelReplaceableSellOrders();
            }
        }
        return Collections.<OEMessage>emptyList();
    }

    boolean hasOrdersAt(int row, int column) {
        DepthTableRow depthTableRow = getRow(row);
        if (depthTableRow != null) {
            // Only the two order columns can report orders; any other column gives false.
            if (column == buyOrdersIndex) {
                return depthTableRow.getRowBuyOrderCount() > 0;
            } else if (column == sellOrdersIndex) {
                return depthTableRow.getRowSellOrderCount() > 0;
            }
        }
        return false;
    }

    DepthTableRow getRow(int viewIndex) {
        return table.getObjectAt(viewIndex);
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo,
                              NSymbolChangedEvent event) {
    }

    void setHighlightedCell(DepthTableRow row) {
        highlightedCellRow = row;
    }

    void toggleHighlightedCell(DepthTableRow row) {
        // Rows are compared by identity, so toggling the same row clears the highlight.
        if (highlightedCellRow == row) {
            highlightedCellRow = null;
        } else {
            highlightedCellRow = row;
        }
    }

    private class ViewModelDepthChangedListener implements NDepthChangedListener {
        private NDepthSubscriptionID subscriptionID;
        private boolean marketChanged = false;
        /**
         * Double.MAX_VALUE stands for no best price seen yet.
         */
        double currentBestBid = Double.MAX_VALUE;
        double currentBestAsk = Double.MAX_VALUE;
        /**
         * Each firing after 1000 ms sets allowAddAllRows back to true.
         */
        private Timer volatilityLimiter = new Timer(1000, e -> allowAddAllRows = true);
        private boolean allowAddAllRows = true;

        public ViewModelDepthChangedListener() {
        }

        public NDepthSubscriptionID getSubscriptionID() {
            return subscriptionID;
        }

        private void setSubscriptionID(NDepthSubscriptionID subscriptionID) {
            this.subscriptionID = subscriptionID;
        }

        @Override
        public void clearAllEntries(
                SymbologyInfo symbologyInfo) {
        }

        @Override
        public void entryChanged(SymbologyInfo symbologyInfo,
                                 MontageEntry entry) {
        }

        @Override
        public void entryPut(SymbologyInfo symbologyInfo,
                             MontageEntry entry) {

        }

        @Override
        public void entryRemoved(SymbologyInfo symbologyInfo,
                                 MontageEntry entry) {
        }

        @Override
        public void receivedError(SymbologyInfo symbologyInfo, int error) {

        }

        @Override
        public void refreshComplete(MMSubCollectionData inSubCollection) {

        }

        // a pending sort garanteed to run at least once after the last new added
        private final AtomicReference<MMSortInfo> pendingSort = new AtomicReference<MMSortInfo>();

        @Override
        public void collectionSorted(final MMSortInfo sortInfo) {
            // Coalesces bursts of sorts so that at most one runnable is queued on the event
            // thread. Only the call that finds no pending sort schedules one; later calls just
            // replace the pending value. The runnable therefore always handles the newest sort,
            // and a sort that arrives after the runnable has taken its value schedules a fresh
            // one.
            if (pendingSort.getAndSet(sortInfo) == null) {
                SwingUtilities.invokeLater(() -> {
                    // Taking the value and clearing it in one step lets the next incoming sort
                    // schedule again. Nothing is drawn once the panel is disposed.
                    final MMSortInfo latest = pendingSort.getAndSet(null);
                    if (latest != null && !isDisposed.get()) {
                        doSort(latest);
                    }
                });
            }
        }

        private void doSort(MMSortInfo sortInfo) {
            blockScrollpaneAdjustmentListener = true;
            savePreviewRowInCaseNeedToScroll();

            // Entries are cleared before the symbol check, so a sort for another symbol still
            // leaves the entries empty.
            clearAllMMEntries();

            // ignore sorts for a symbol other than the subscribed one
            TSymInfo currentTSymInfo = null;
            if (symbolData != null) {
                currentTSymInfo = symbolData.getTSymInfo();
            }
            // If there is no symbol data, currentTSymInfo is null, so a sort that carries a symbol
            // never matches and is dropped.
            if (!sortInfo.getTSymInfo().equals(currentTSymInfo)) {
                return;
            }

            MontageEntry[] bidSort = sortInfo
                    .getBidSort();
            MontageEntry[] askSort = sortInfo
                    .getAskSort();
            MontageEntry[] dataSort = sortInfo
                    .getDataSort();

            MontageEntry bestBid = null;
            MontageEntry firstBid = null;
            if (bidSort != null && bidSort.length > 0) {
                bestBid = bidSort[0];
                firstBid = bidSort[0];
                int bidAt = 1;
                // Walks the bids until the first MMEntry and makes it bestBid. If none is an
                // MMEntry, bestBid ends as the last entry. While searching, firstBid moves past
                // leading entries priced at Long.MAX_VALUE.
                for (boolean bFound = (bestBid instanceof MMEntry); !bFound && bidAt < bidSort.length; bFound = (bestBid instanceof MMEntry), bidAt++) {
                    //guarantee that we make first a non maxvalue entry
                    if (firstBid.getPrice() == Long.MAX_VALUE) {
                        firstBid = bidSort[bidAt];
                    }
                    bestBid = bidSort[bidAt];
                }
            }
            MontageEntry bestAsk = null;
            if (askSort != null && askSort.length > 0) {
                bestAsk = askSort[0];
                int askAt = 1;
                // Same search as for bids: bestAsk becomes the first MMEntry, or the last entry if
                // there is none.
                for (boolean bFound = (bestAsk instanceof MMEntry); !bFound && askAt < askSort.length; bFound = (bestAsk instanceof MMEntry), askAt++) {
                    bestAsk = askSort[askAt];
                }
            }

            MMViewEntry[] askEntries = DepthTablePanel.this.entryGrouper
                    .calcAskEntries(askSort, dataSort,
                            bestBid, bestAsk, firstBid);
            askViewEntries = removeDuplicates(askEntries);
            // Asks must be grouped and deduplicated first, because the bid grouping takes the
            // deduplicated ask count.
            MMViewEntry[] bidEntries = DepthTablePanel.this.entryGrouper
                    .calcBidEntries(bidSort, askSort,
                            dataSort, askViewEntries.length);
            bidViewEntries = removeDuplicates(bidEntries);
            // Market entries are built from the ask and bid arrays before deduplication.
            marketViewEntries = DepthTablePanel.this.entryGrouper
                    .calcMarketEntries(askEntries, bidEntries,
                            dataSort);

            // A synthetic symbol with at most two rows builds its rows directly and skips the tick
            // check, sorting and recentering below.
            if (symbolData.isSyntheticSymbol() &&
                    model.getObjectCount() <= 2) {
                createRowsForSyntheticData(askViewEntries, bidViewEntries);
                return;
            }

            double newBestBid = DepthTablePanel.this.getBestBid();
            double newBestAsk = DepthTablePanel.this.getBestAsk();
            /**
             * if the best bid/ask changed, remember it and, in centering
             * mode 1, flag the market as changed so the table recenters.
             */

            if (currentBestBid != newBestBid ||
                    currentBestAsk != newBestAsk) {
                currentBestAsk = newBestAsk;
                currentBestBid = newBestBid;
                if (centerDepthMode == 1) {
                    marketChanged = true;
                }
            }

            checkIfMarketMovedAndAddRows();
            //We need to clear old rows that where out of range before
            // showing nee rows because if the tick size changes we might
            // wind up having two rows at same price when the tick size grows
            model.clearOldOutOfRangeRows();
            // Once set, this flag is never cleared in this class, so the tick is looked up and the
            // rows rebuilt at most once.
            if (!rowsRedoneForLastPlus) {
                // the tick size may depend on the price level
                boolean tickChangedForLastPlus = checkIfTickChangedForLastPlus(marketViewEntries);
                if (tickChangedForLastPlus) {
                    rowsRedoneForLastPlus = true;
                    table.addAllRowsToTable();
                }
            }
            matchEntriesWithRows(bidViewEntries, "bsize");
            matchEntriesWithRows(askViewEntries, "asize");

            // always get market entries at the end, these
            // will put information into the !Info row
            // that depends on the info that is processed previously
            // e.g. !Info row will depend on empty field flags
            // being addressed in the first two
            matchEntriesWithRows(marketViewEntries, "info");

            // Synthetic and child rows are pruned only after all entries are matched, so rows that
            // are still current keep their data.
            model.clearOldSyntheticRows();
            model.clearOldChildRows();

            /**
             * Here we have rows with all the right (ie not empty) entries,
             * so now run a sort
             */

            table.sortTable();
            // Listeners are notified only after sorting, so they see the final row order.
            model.fireDirtyRowsChanged();
            // refresh the status only when one of the tool areas is shown
            if (depthTicketPrefs.isShowToolsOrderSummary() ||
                    depthTicketPrefs.isShowToolsRecenterButton() ||
                    depthTicketPrefs.isShowToolsDisplayOptions()) {
                updateStatusNow();
            }

            boolean shouldCenterAtMarket = marketChanged ||
                    hideSpread || hideWithoutBidsAsks || symbolChangedNeedsCentering;

            // A symbol change recenters even when manual centering or the block flag would
            // otherwise prevent it.
            if (shouldCenterAtMarket &&
                    (!isBlockRecenteringOnUpdate()
                            || symbolChangedNeedsCentering)) {
                table.recenterAtMkt();
            }

            // marketChanged only covers the sort just handled. The next sort must detect a new
            // best bid or ask again.
            marketChanged = false;

            blockScrollpaneAdjustmentListener = false;
        }

        private boolean checkIfTickChangedForLastPlus(MMViewEntry[] entriesToIterateThrough) {
            boolean tickChanged = false;
            double bestAsk = getBestAsk();
            double bestBid = getBestBid();
            double tickLookupPrice;
            String whichOne = "";
            // prefer bestAsk, then bestBid
            if (bestAsk != Double.MAX_VALUE && bestAsk != 0) {
                tickLookupPrice = bestAsk;
                whichOne = "bestAsk";
            } else if (bestBid != Double.MAX_VALUE && bestBid != 0) {
                tickLookupPrice = bestBid;
                whichOne = "bestBid";
            } else {
                // fall back to last plus, if it is valid, use it
                tickLookupPrice = lastPlus;
                whichOne = "lastPlus";
                for (MMViewEntry viewEntry : entriesToIterateThrough) {
                    if (viewEntry.isSymbolFieldFlag()) {
                        if (SymbolAttributeType.fromSymbolAttrID(viewEntry.getID())
                                == SymbolAttributeType.LAST_PLUS) {
                            double viewEntryPrice = viewEntry.getPriceDouble();
                            if (isValidPrice(viewEntryPrice)) {
                                tickLookupPrice = viewEntryPrice;
                            }
                        }
                    }
                }
            }
            // if something has actually changed, then calculate the new
            // tick size
            if (tickLookupPrice != previousTickLookupPrice) {
                previousTickLookupPrice = tickLookupPrice;
                if (symbolData != null && symbolData.isRequestComplete()
                        && symbolData.getErrorCode() == 0) {
                    // market price can be Double.MAX_VALUE here
                    if (isValidPrice(tickLookupPrice)) {
                        double newTick =
                                symbolData.getTickIncrement(tickLookupPrice);
                        // ignore 0 tick sizes
                        if (newTick != tick && newTick != 0) {
                            tickChanged = true;
                            StringOut.println("Depth Trader using: " + whichOne +
                                    " to determine tick increment of " + newTick);
                            setTick(newTick);
                        }
                    }
                }
            }
            return tickChanged;
        }

        /**
         * Remembers the previewed row, its rect and price, so the view
         * can scroll back to it after the rows are rebuilt.
         */
        private void savePreviewRowInCaseNeedToScroll() {
            // With an empty table the previously saved preview state is kept as it was.
            if (table.getRowCount() == 0) {
                return;
            }
            previewEvent = layer.getPreviewEvent();
            if (previewEvent != null) {
                DepthTableRow eventFrozenRow = previewEvent.getRowObject();
                DepthTableRow frozenRowInTable = null;
                if (eventFrozenRow != null) {
                    frozenRowInTable =
                            table.findPreviewRowNow(previewEvent);
                }
                if (frozenRowInTable != null) {
                    previewRectPrice = frozenRowInTable.getPrice();
                    // The row index is converted to a view index because the table is sorted, so
                    // model and view order can differ.
                    previewRect = table.getCellRect(
                            table.convertRowIndexToView(frozenRowInTable
                                    .getRowIndex()), 0, true);
                    // The drag start row is only recorded for drag actions. For other actions the
                    // earlier values stay.
                    if (previewEvent.getAction() == DepthTableEvent.Action.DRAG_MOVE
                            || previewEvent.getAction() == DepthTableEvent.Action.DRAG_START) {
                        previewDragStartRow = layer.getDragStartRow();
                        previewDragStartOrder = getPreviewChildRowOrder(previewDragStartRow);
                    }
                    previewChildRowOrder = getPreviewChildRowOrder(frozenRowInTable);
                }
            }
        }

        /**
         * Returns field 17 of the first sell order, or of the first buy order if there are no sell
         * orders. Returns an empty string for a non-child row or a row with no orders.
         */
        private String getPreviewChildRowOrder(DepthTableRow row) {
            String order = "";
            if (row != null && row.isChildRow()) {
                ArrayList<OEMessage> childOrders = new ArrayList<OEMessage>();
                childOrders.addAll(row.getSellOrders());
                childOrders.addAll(row.getBuyOrders());
                if (!childOrders.isEmpty()) {
                    order = childOrders.get(0).getStringValue(17);
                }
            }
            return order;
        }
    }

}

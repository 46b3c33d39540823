package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.event.mm.SelectMMOrderEvent;
import com.rentazo.util.Util;
import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table model that keeps the bid and ask montage arrays, tracks the selected orders on each side,
 * and caches how many of each side's orders are editable.
 */
public class MMViewModel extends AbstractTableModel {
    private SymbolData symbolData;

    private MMView view;

    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];

    private MMViewOptions viewOptions = new MMViewOptions();

    private MontageEntry[] bidSort;

    private MontageEntry[] askSort;
    private boolean isAskCountDirty = true;
    private int askCount = 0;
    private boolean isBidCountDirty = true;
    private int bidCount = 0;


    private boolean suppressNotify = false;

    private boolean changeOrderMode = false;

    Logger log = LoggerFactory.getLogger("oe.montage.view");

    private MontageEntry lastRemovedOrder;

    private MontageEntry selectedAskOrder;

    private long lastSelectedTime;

    private long lastBidSelectedTime;
    private long lastAskSelectedTime;

    /**
     * Does nothing for an order that is not selectable, so a held, stop or collapsed multi-order
     * entry never becomes the ask selection.
     */
    protected void setSelectedAskOrder(MontageEntry inSelectedOrder) {
        if( !isOrderSelectable(inSelectedOrder, true) ) {
            return;
        }

        // Compares identity, not equals, so passing the current ask order again skips the deselect
        // and reselect work but still reaches the final setSelectedOrder call.
        if( inSelectedOrder != selectedAskOrder && getSubCollection() != null ) {
            log.debug("set selected ASK/SELL order: " + getMontageEntryDescription(inSelectedOrder));
            log.debug("previous selected ASK/SELL order: " + getMontageEntryDescription(selectedAskOrder));

            if( selectedAskOrder != null ) {
                selectedAskOrder.setSelected(false);

                MontageEntry[] entries = getEntriesArray(selectedAskOrder.getIsSell());
                int foundIndex = findIndex(entries, selectedAskOrder);

                // Re-sorts only when the previous order is still in the ask array, matched by
                // aggregate number.
                if( foundIndex != -1 ) {
                    getSubCollection().sortCollection();
                }

                if( selectedAskOrder instanceof OEMontageEntry ) {
                    OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedAskOrder;
                    String groupID = oeMontageEntry.getGroupID();

                    if( groupID != null ) {
                        // clear the grouped mark on every order sharing this group
                        List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
                        OEMontageEntry groupEntry;

                        for( int x = 0; x < groupedList.size(); x++ ) {
                            groupEntry = groupedList.get(x);
                            groupEntry.setGrouped(false);
                        }


                    }
                }
            }

            selectedAskOrder = inSelectedOrder;

            // A null argument clears the ask selection and leaves the timestamps untouched.
            if( selectedAskOrder != null ) {
                selectedAskOrder.setSelected(true);
                // mark last time a new order was selected (used to determine order to select when orders are added/deleted)
                lastAskSelectedTime = lastSelectedTime = OEServerConnection.getOEServerDateTimeBestGuess();

                if( selectedAskOrder instanceof OEMontageEntry ) {
                    OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedAskOrder;
                    String groupID = oeMontageEntry.getGroupID();

                    if( groupID != null ) {
                        List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
                        OEMontageEntry groupEntry;

                        for( int x = 0; x < groupedList.size(); x++ ) {
                            groupEntry = groupedList.get(x);
                            groupEntry.setGrouped(true);
                        }


                    }
                }
                // Re-sorts after the selected and grouped flags change.
                getSubCollection().sortCollection();
            }
        }

        setSelectedOrder(selectedAskOrder);
    }


    /**
     * Returns null while the chosen side has not been set.
     */
    private MontageEntry[] getEntriesArray(boolean isSell) {
        MontageEntry[] entries = null;

        if( isSell ) {
            entries = askSort;
        } else {
            entries = bidSort;
        }
        return entries;
    }


    private void deSelectAllOrders() {
        setSelectedOrder(null);
    }


    /**
     * Matches on aggregate number rather than object identity and returns -1 for a null entry; the
     * array must hold no null elements.
     */
    private int findIndex(MontageEntry[] entries, MontageEntry inEntry) {
        int foundIndex = -1;

        if( inEntry != null ) {
            for( int i = 0; i < entries.length && foundIndex == -1; i++ ) {
                if( Util.equals(entries[i].getAggrNum(), inEntry.getAggrNum()) ) {
                    foundIndex = i;

                    break;
                }


            }
        }

        return foundIndex;
    }


    /**
     * Picks the next order after the old one and wraps to the start, so repeated calls cycle
     * through the side's orders.
     */
    private void selectMMOrder(boolean selectNext, boolean isSell, MontageEntry oldSelectedOrder, int viewType) {

        MontageEntry[] entries = null;

        if( isSell ) {
            entries = askSort;
        } else {
            entries = bidSort;
        }

        if( entries != null ) {
            // Locks the array instance read above; if the field is replaced meanwhile, this call
            // keeps scanning the old array.
            synchronized( entries ) {
                MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();
                int currentOrderIndex = -1;

                // When not stepping forward the index stays -1, so the first pass scans the whole
                // array and the wrap pass is empty.
                if( selectNext ) {
                    currentOrderIndex = findIndex(entries, oldSelectedOrder);
                }

                MontageEntry foundEntry = null;

                for( int i = currentOrderIndex + 1; i < entries.length && foundEntry == null; i++ ) {
                    if( entries[i] instanceof OEMontageEntry && spinnerOptions.isSelectable(entries[i]) &&
                        isOrderSelectable(entries[i], isSell) ) {
                        foundEntry = entries[i];
                    }
                }

                if( foundEntry == null ) {
                    // The wrap pass runs up to and including the old order's index and tests
                    // isUserEditable instead of isSelectable, so the old order can be chosen
                    // again.
                    for( int i = 0; i < currentOrderIndex + 1 && foundEntry == null; i++ ) {
                        if( entries[i] instanceof OEMontageEntry && spinnerOptions.isUserEditable(entries[i]) &&
                            isOrderSelectable(entries[i], isSell) ) {
                            foundEntry = entries[i];
                        }
                    }
                }

                if( foundEntry != null ) {
                    setSelectedOrder(foundEntry, viewType);
                }
            }
        }
    }

    /**
     * A null group ID never matches. Any exception, such as a side that has not been set, is
     * printed, and the orders found up to that point are returned.
     */
    private List<OEMontageEntry> findAllGroupedOrders(String searchGroupID, boolean isSell) {
        List<OEMontageEntry> groupedOrders = new ArrayList<OEMontageEntry>();
        MontageEntry[] entryList = null;

        if( isSell ) {
            entryList = askSort;
        } else {
            entryList = bidSort;
        }

        try {
            for( int i = 0; i < entryList.length; i++ ) {
                if( entryList[i] instanceof OEMontageEntry ) {
                    OEMontageEntry oeEntry = (OEMontageEntry) entryList[i];
                    String entryGroupID = oeEntry.getGroupID();

                    if( entryGroupID != null && entryGroupID.equals(searchGroupID) ) {
                        groupedOrders.add(oeEntry);
                    }
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        return groupedOrders;
    }

    /**
     * An order is unselectable if it sits inside a collapsed tier of several orders, or if held or
     * stop orders are suppressed and it is one.
     */
    protected boolean isOrderSelectable(MontageEntry entry, boolean isSell) {

        boolean selectable = !isOrderInMultiOrderTier(entry, isSell);

        if( viewOptions.getSpinnerOptions().isHeldSuppressed() && entry instanceof OEMontageEntry ) {
            OEMontageEntry oemEntry = (OEMontageEntry) entry;

            if( oemEntry.isHeldOrder() ) {
                selectable = false;
            }
        }

        if( viewOptions.getSpinnerOptions().isStopSuppressed() && entry instanceof OEMontageEntry ) {
            OEMontageEntry oemEntry = (OEMontageEntry) entry;

            if( oemEntry.isStopOrder() ) {
                selectable = false;
            }
        }

        return selectable;
    }


    protected boolean isOrderInMultiOrderTier(MontageEntry entry, boolean isSell) {
        boolean bMultiOrder = false;

        // Only matters when orders are collapsed; a tier holding a single order stays selectable.
        if( viewOptions.getGroupCriterea().isCollapseOrders() && entry instanceof OEMontageEntry ) {
            OEMontageEntry oeEntry = (OEMontageEntry) entry;

            if( isSell ) {
                for( MMViewEntry view : askViewEntries ) {
                    if( view.isIncludesOrder() && view.getOrderCount() > 1 && view.containsOrder(oeEntry) ) {
                        bMultiOrder = true;

                        break;
                    }
                }
            } else {
                for( MMViewEntry view : bidViewEntries ) {
                    if( view.isIncludesOrder() && view.getOrderCount() > 1 && view.containsOrder(oeEntry) ) {
                        bMultiOrder = true;

                        break;
                    }
                }
            }
        }

        return bMultiOrder;
    }


    /**
     * Bids come first, then asks. If either array is missing, the exception is printed and the
     * list holds whatever was collected before it.
     */
    protected List<OEMontageEntry> findAllOrders() {
        List<OEMontageEntry> allOrders = new ArrayList<OEMontageEntry>();

        try {
            for( MontageEntry montageEntry : bidSort ) {
                if( montageEntry instanceof OEMontageEntry ) {
                    allOrders.add((OEMontageEntry) montageEntry);
                }
            }


            for( MontageEntry montageEntry : askSort ) {
                if( montageEntry instanceof OEMontageEntry ) {
                    allOrders.add((OEMontageEntry) montageEntry);
                }
            }
        }
        catch( Exception e ) {
            e.printStackTrace();
        }

        return allOrders;
    }


    private MontageEntry findOrder(Object aggrNum, boolean isSell) {
        MontageEntry foundEntry = null;

        if( aggrNum != null ) {
            MontageEntry[] searchArray = bidSort;

            if( isSell ) {
                searchArray = askSort;
            }

            for( MontageEntry entry : searchArray ) {
                if( aggrNum.equals(entry.getAggrNum()) ) {
                    foundEntry = entry;

                    break;
                }


            }
        }

        return foundEntry;
    }


    /**
     * The first user-editable order in sort order, or null if there is none.
     */
    private MontageEntry findFirstOrder(MontageEntry[] entrySort) {
        MontageEntry firstOrder = null;

        if( entrySort != null ) {
            MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();

            try {
                for( int i = 0; i < entrySort.length && firstOrder == null; i++ ) {
                    if( entrySort[i] instanceof OEMontageEntry && spinnerOptions.isUserEditable(entrySort[i]) ) {
                        firstOrder = entrySort[i];
                    }
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }
        return firstOrder;
    }


    /**
     * Only this user's editable orders count. The comparison is strict, so when creation times
     * tie, the earliest in sort order wins.
     */
    private MontageEntry findMyNewestOrder(MontageEntry[] entrySort) {
        MontageEntry newestOrder = null;

        if( entrySort != null ) {
            MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();

            try {
                for( int i = 0; i < entrySort.length; i++ ) {
                    if( entrySort[i] instanceof OEMontageEntry && spinnerOptions.isUserEditable(entrySort[i]) &&
                        isMyOrder((OEMontageEntry) entrySort[i]) ) {
                        if( newestOrder == null ) {
                            newestOrder = entrySort[i];
                        } else if( newestOrder.getCreationTime() < entrySort[i].getCreationTime() ) {
                            newestOrder = entrySort[i];
                        }
                    }
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }


        return newestOrder;
    }

    private boolean isMyOrder(OEMontageEntry entry) {
        boolean isMyOrder = false;

        String orderUserName = entry.getUserName();

        // An order with a null user name is never counted as this user's.
        if( OEServerConnectionImpl.getOEUserID().equals(orderUserName) ) {
            isMyOrder = true;
        }

        return isMyOrder;
    }


    /**
     * Recounts only when the dirty flag is set. With no symbol data it returns 0 and leaves the
     * flag set, so the first real call still counts.
     */
    public int getEditableBidCount() {
        if( symbolData == null ) {
            return 0;
        }

        if( isBidCountDirty ) {
            bidCount = countEditableOrders(bidSort, false);
        }

        isBidCountDirty = false;

        return bidCount;


    }

    public int getEditableAskCount() {
        if( symbolData == null ) {
            return 0;
        }

        if( isAskCountDirty ) {
            askCount = countEditableOrders(askSort, true);
        }

        isAskCountDirty = false;

        return askCount;


    }


    /**
     * Editable orders that sit in a collapsed multi-order tier are not counted, matching
     * isOrderSelectable.
     */
    private int countEditableOrders(MontageEntry[] entrySort, boolean isSell) {
        int count = 0;

        if( entrySort != null ) {
            MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();

            try {
                for( MontageEntry montageEntry : entrySort ) {
                    if( montageEntry instanceof OEMontageEntry && spinnerOptions.isUserEditable(montageEntry) &&
                        !isOrderInMultiOrderTier(montageEntry, isSell) ) {
                        count++;
                    }
                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
        }

        return count;
    }


    /**
     * Returns true only in single-spinner mode when a selection was made; in dual mode each side
     * is checked against its own last selection time and false is returned.
     */
    private boolean selectNewestOrder() {
        boolean doNotify = false;

        if( viewOptions.getSpinnerOptions().isShowOrders() && viewOptions.getSpinnerOptions().isAutoSelect() &&
            !changeOrderMode ) {
            MontageEntry newestBid = findMyNewestOrder(bidSort);
            MontageEntry newestAsk = findMyNewestOrder(askSort);

            if( newestBid != null || newestAsk != null ) {
                if( view.isDualSpinnerViewMode ) {
                    //select newest of bid/ask or both if both are newer than the last order selected
                    if( newestBid != null ) {
                        long bidEntryTime = newestBid.getCreationTime();
                        // Millisecond timestamps are cut to the creation-time scale, e.g.
                        // 12,345,678 ms becomes 12,345. An order created at 12,345 is then not
                        // newer, so the newest order must be strictly later than the last
                        // selection.
                        long lastBidTime = lastBidSelectedTime / 1000;

                        if( bidEntryTime > lastBidTime ) {
                            setSelectedBidOrder(newestBid);
                        }
                    }

                    if( newestAsk != null ) {
                        long askEntryTime = newestAsk.getCreationTime();
                        long lastAskTime = lastAskSelectedTime / 1000;

                        if( askEntryTime > lastAskTime ) {
                            setSelectedAskOrder(newestAsk);
                        }
                    }
                } else {
                    // When the bid and ask creation times are equal, the ask is chosen.
                    MontageEntry newestEntry = findNewestEntry(newestBid, newestAsk);

                    if( newestEntry != null ) {
                        long entryTime = newestEntry.getCreationTime();
                        long lastTime = lastSelectedTime / 1000;

                        if( entryTime > lastTime ) {
                            setSelectedOrder(newestEntry);

                            doNotify = true;
                        }
                    }
                }
            }
        }

        return doNotify;
    }

    private MontageEntry findNewestEntry(MontageEntry bidEntry, MontageEntry askEntry) {
        MontageEntry newestEntry = null;

        if( bidEntry != null && askEntry != null ) {
            if( bidEntry.getCreationTime() > askEntry.getCreationTime() ) {
                newestEntry = bidEntry;
            } else {
                newestEntry = askEntry;
            }
        } else if( bidEntry == null && askEntry != null ) {
            newestEntry = askEntry;
        } else if( bidEntry != null && askEntry == null ) {
            newestEntry = bidEntry;
        }

        return newestEntry;
    }


    /**
     * Keeps the current selection while it still exists. Otherwise it falls back to the first
     * editable order, preferring the bid side when both sides have one. If orders are hidden, or
     * change mode is on and not ignored, the selection is cleared.
     */
    protected boolean selectClosestOrder(boolean ignoreChangeMode) {
        boolean doNotify = false;

        if( viewOptions.getSpinnerOptions().isShowOrders() && (!changeOrderMode || ignoreChangeMode) ) {
            MontageEntry selected = getSelectedOrder();

            if( selected != null ) {
                // The last removed order stays selected even though it is gone, so the selection
                // does not jump at once. That holds until it shows up again, and then the marker
                // is cleared.
                boolean isLastRemoved = selected.equals(lastRemovedOrder);

                if( !orderExists(selected) ) {
                    if( !isLastRemoved ) {
                        setSelectedOrder(null);

                        selected = null;
                    }
                } else {
                    if( isLastRemoved ) {
                        lastRemovedOrder = null;
                    }

                    // True only when an existing selection was kept; choosing a fallback order
                    // returns false.
                    doNotify = true;
                }
            }

            if( selected == null ) {
                MontageEntry firstBid = findFirstOrder(bidSort);
                MontageEntry firstAsk = findFirstOrder(askSort);

                if( firstBid != null || firstAsk != null ) {
                    if( firstBid != null && firstAsk == null ) {
                        setSelectedOrder(firstBid);
                    } else if( firstBid == null && firstAsk != null ) {
                        setSelectedOrder(firstAsk);
                    } else {
                        setSelectedOrder(firstBid);
                    }
                }
            }
        } else {
            setSelectedOrder(null);
        }

        return doNotify;
    }


    /**
     * Returns true if the message's order was already selected. Otherwise it selects the matching
     * editable order, and if none matches nothing changes.
     */
    private boolean checkOrderSelected(OEMessage orderMessage) {
        boolean wasAlreadySelected = false;

        if( orderMessage != null && viewOptions.getSpinnerOptions().isShowOrders() ) {
            String orderId = orderMessage.getString(17);
            OEMontageEntry currentEntry = (OEMontageEntry) getSelectedOrder();

            if( currentEntry != null ) {
                OEMessage currentMessage = currentEntry.getMessage();
                String currentOrderID = currentMessage.getString(17);

                if( Util.equals(orderId, currentOrderID) ) {
                    wasAlreadySelected = true;
                }
            }

            if( !wasAlreadySelected ) {
                // A message without a trade-type field is treated as a sell order.
                boolean isSell = true;
                OEField field = orderMessage.findField(26);

                if( field instanceof OEFieldTradeType ) {
                    OEFieldTradeType tradeType = (OEFieldTradeType) field;
                    TradeType tt = TradeType.fromValue(tradeType.getInteger());

                    isSell = TradeType.isSell(tt);
                }

                MontageEntry[] entries = null;

                if( isSell ) {
                    entries = askSort;
                } else {
                    entries = bidSort;
                }

                if( entries != null ) {
                    MMSpinnerOptions spinnerOptions = viewOptions.getSpinnerOptions();

                    synchronized( entries ) {
                        MontageEntry foundEntry = null;

                        for( int i = 0; i < entries.length; i++ ) {
                            if( entries[i] instanceof OEMontageEntry && spinnerOptions.isUserEditable(entries[i]) ) {
                                OEMontageEntry entry = (OEMontageEntry) entries[i];
                                OEMessage entryMessage = entry.getMessage();
                                String entryOrderID = entryMessage.getString(17);

                                if( Util.equals(orderId, entryOrderID) ) {
                                    foundEntry = entry;

                                    break;
                                }
                            }
                        }

                        if( foundEntry != null ) {
                            // Holds back notifications while one or both sides change, so exactly
                            // one notification goes out afterwards.
                            suppressNotify = true;

                            if( view.isDualSpinnerViewMode ) {
                                // In dual mode the opposite side gets its closest order first if
                                // it has none, so both spinners have a selection.
                                if( isSell ) {
                                    if( getSelectedBidOrder() == null ) {
                                        selectClosestBidOrder(true);
                                    }

                                    setSelectedAskOrder(foundEntry);
                                } else {
                                    if( getSelectedAskOrder() == null ) {
                                        selectClosestAskOrder(true);
                                    }

                                    setSelectedBidOrder(foundEntry);
                                }
                            } else {
                                setSelectedOrder(foundEntry);
                            }

                            suppressNotify = false;

                            notifyNewSelectedOrder();
                        }
                    }
                }
            }
        }

        return wasAlreadySelected;
    }


    /**
     * Bid-only version of selectClosestOrder, with the same last-removed handling.
     */
    protected boolean selectClosestBidOrder(boolean ignoreChangeMode) {
        boolean doNotify = false;

        if( viewOptions.getSpinnerOptions().isShowOrders() && (!changeOrderMode || ignoreChangeMode) ) {
            MontageEntry selectedBid = getSelectedBidOrder();

            if( selectedBid != null ) {
                boolean isLastRemoved = selectedBid.equals(lastRemovedOrder);

                if( !orderExists(selectedBid) ) {
                    if( !isLastRemoved ) {
                        setSelectedBidOrder(null);

                        selectedBid = null;
                    }
                } else {
                    if( isLastRemoved ) {
                        lastRemovedOrder = null;
                    }

                    doNotify = true;
                }
            }

            if( selectedBid == null ) {
                MontageEntry firstBid = findFirstOrder(bidSort);

                if( firstBid != null ) {
                    setSelectedBidOrder(firstBid);
                }
            }
        } else {
            setSelectedBidOrder(null);
        }

        return doNotify;
    }


    /**
     * Ask-only version of selectClosestOrder, with the same last-removed handling.
     */
    protected boolean selectClosestAskOrder(boolean ignoreChangeMode) {
        boolean doNotify = false;

        if( viewOptions.getSpinnerOptions().isShowOrders() && (!changeOrderMode || ignoreChangeMode) ) {
            MontageEntry selectedAsk = getSelectedAskOrder();

            if( selectedAsk != null ) {
                boolean isLastRemoved = selectedAsk.equals(lastRemovedOrder);

                if( !orderExists(selectedAsk) ) {
                    if( !isLastRemoved ) {
                        setSelectedAskOrder(null);

                        selectedAsk = null;
                    }
                } else {
                    if( isLastRemoved ) {
                        lastRemovedOrder = null;
                    }

                    doNotify = true;
                }
            }

            if( selectedAsk == null ) {
                MontageEntry firstAsk = findFirstOrder(askSort);

                if( firstAsk != null ) {
                    setSelectedAskOrder(firstAsk);
                }
            }
        } else {
            setSelectedAskOrder(null);
        }

        return doNotify;
    }

    /**
     * Uses equals, unlike findIndex, which matches on aggregate number. The side's array must be
     * set.
     */
    private boolean orderExists(MontageEntry inEntry) {
        boolean exists = false;

        boolean isSell = inEntry.getIsSell();
        MontageEntry[] entrySort;

        entrySort = bidSort;

        if( isSell ) {
            entrySort = askSort;
        }

        for( int i = 0; i < entrySort.length && !exists; i++ ) {
            if( entrySort[i].equals(inEntry) ) {
                exists = true;
            }
        }
        return exists;
    }


    public void selectOrder(OEMessage orderMessage) {
        checkOrderSelected(orderMessage);
    }


    /**
     * Only events from a spinner-keys view are handled; events from any other source are ignored.
     */
    public void selectOrder(SelectMMOrderEvent e) {
        boolean isSell = e.isSellSide();
        boolean selectNext = e.isSelectNext();


        if( e.getSource() instanceof MMSpinnerKeysView ) {
            MMSpinnerKeysView spinnerKeysView = (MMSpinnerKeysView) e.getSource();

            MontageEntry oldSelectedOrder = getSelectedOrder(spinnerKeysView.getViewType());

            selectMMOrder(selectNext, isSell, oldSelectedOrder, spinnerKeysView.getViewType());

            updateLastChangedTime();

            return;
        }
    }
}

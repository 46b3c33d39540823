package com.rentazo.fa.view.mm;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.MMEntry;
import com.rentazo.fa.data.mm.MMEntryGrouper;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.util.StringOut;
import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

public class MMViewModel extends AbstractTableModel {
    private int[] bidTier = new int[0];
    private int[] askTier = new int[0];
    private SymbolData symbolData;
    private MMView view;
    private MMEntryGrouper entryGrouper = new MMEntryGrouper();
    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];
    private boolean containsOrderEntries = false;
    private MMViewOptions viewOptions = new MMViewOptions();

    private MontageEntry[] bidSort;
    private MontageEntry[] askSort;

    private boolean isAskCountDirty = true;
    private boolean isBidCountDirty = true;

    private boolean suppressNotify = false;
    private boolean changeOrderMode = false;
    private OEMessage changeModeOrderMessage = null;
    private MMSubCollectionData subCollection;
    private MontageEntry selectedOrder;
    private MontageEntry selectedBidOrder;
    private MontageEntry selectedAskOrder;

    public MontageEntry getTopBid() {
        return getTopBid(true);
    }

    public MontageEntry getTopBid(boolean includeOEEntry) {
        MontageEntry returnEntry = null;

        if ((bidSort != null) && (bidSort.length > 0)) {
            // Returns the first valid bid that does not carry the Long.MAX_VALUE sentinel price,
            // or null if none qualifies.
            for (int i = 0; i < bidSort.length && (returnEntry == null); i++) {
                MontageEntry foundEntry = bidSort[i];
                if (isEntryValid(includeOEEntry, foundEntry)) {
                    if (foundEntry.getPrice() != Long.MAX_VALUE) {
                        returnEntry = foundEntry;
                    }
                }
            }
        }

        return returnEntry;
    }

    public MontageEntry getTopAsk() {
        return getTopAsk(true);
    }

    public MontageEntry getTopAsk(boolean includeOEEntry) {
        MontageEntry returnEntry = null;

        if ((askSort != null) && (askSort.length > 0)) {
            // The Asian montage keeps its best ask at the end of askSort, so the scan starts
            // there. Long.MIN_VALUE marks an unpriced ask.
            if (isAsianMontage()) {
                for (int i = askSort.length - 1; i >= 0 && (returnEntry == null); i--) {
                    MontageEntry foundEntry = askSort[i];
                    if (isEntryValid(includeOEEntry, foundEntry)) {
                        if (foundEntry.getPrice() != Long.MIN_VALUE) {
                            returnEntry = foundEntry;
                        }
                    }
                }
            } else {
                for (int i = 0; i < askSort.length && (returnEntry == null); i++) {
                    MontageEntry foundEntry = askSort[i];
                    if (isEntryValid(includeOEEntry, foundEntry)) {
                        if (foundEntry.getPrice() != Long.MIN_VALUE) {
                            returnEntry = foundEntry;
                        }
                    }
                }
            }
        }

        return returnEntry;
    }

    private int findViewEntryIndex(MMViewEntry[] inEntries, long inPrice, boolean backwards) {
        int foundIndex = -1;
        if (backwards) {
            // Returns the first entry whose range contains the price, scanning from the end when
            // backwards, or -1 if no range matches.
            for (int i = inEntries.length - 1; i >= 0 && (foundIndex == -1); i--) {
                if (inEntries[i].isInRange(inPrice)) {
                    foundIndex = i;
                }
            }
        } else {
            for (int i = 0; i < inEntries.length && (foundIndex == -1); i++) {
                if (inEntries[i].isInRange(inPrice)) {
                    foundIndex = i;
                }
            }
        }

        return foundIndex;
    }

    public int findTierIndex(MMViewEntry[] inEntries, int[] entryTier, int inEntryIndex, boolean backwards) {
        int foundTier = -1;
        if (backwards) {
            for (int i = entryTier.length - 1; i >= 0 && (foundTier == -1); i--) {
                // entryTier holds the last entry index of each tier. The result is the first tier,
                // in scan order, whose end is at or past the entry, or -1 if none is.
                if (inEntryIndex <= entryTier[i]) {
                    foundTier = i;
                }
            }
        } else {
            for (int i = 0; i < entryTier.length && (foundTier == -1); i++) {
                if (inEntryIndex <= entryTier[i]) {
                    foundTier = i;
                }
            }
        }

        return foundTier;
    }

    private int findNextTierEntryIndex(MMViewEntry[] inEntries,
            int[] entryTier,
            int inEntryIndex,
            boolean nextClosest,
            final int numberOfLevels, boolean backwards) {
        int nextEntryIndex = inEntryIndex;

        int foundTier = findTierIndex(inEntries, entryTier, inEntryIndex, backwards);
        if (foundTier != -1) {

            int levelCount = numberOfLevels;
            if (inEntryIndex >= 0 && inEntryIndex < inEntries.length) {
                // A non-zero offset spends one of the requested levels. For example,
                // numberOfLevels 2 from tier 3 with nextClosest moves to tier 2 instead of tier 1.
                if (inEntries[inEntryIndex].getOffset() != 0) {
                    levelCount--;
                }
            }

            if (nextClosest) {
                foundTier -= levelCount;
            } else if (!nextClosest) {
                foundTier += levelCount;
            }

            // Clamp so a jump past either end lands on the first or last tier instead of indexing
            // out of entryTier.
            if (foundTier < 0) {
                foundTier = 0;
            } else if (foundTier > entryTier.length - 1) {
                foundTier = entryTier.length - 1;
            }

            int entryIndex = entryTier[foundTier];
            // when walking backwards, the tier starts right after the end of the following tier
            if (backwards && foundTier < entryTier.length - 1) {
                entryIndex = entryTier[foundTier + 1] + 1;
            }

            if (entryIndex >= 0 && entryIndex < inEntries.length) {
                nextEntryIndex = entryIndex;
            }

            // A sentinel price (MIN or MAX) is not a real level. Retry with one level fewer, and
            // with no levels left, stay on the starting entry.
            long price = inEntries[nextEntryIndex].getPrice();
            if (price == Long.MIN_VALUE || price == Long.MAX_VALUE) {
                if (levelCount > 1) {
                    nextEntryIndex = findNextTierEntryIndex(inEntries, entryTier, inEntryIndex, nextClosest,
                            levelCount - 1, backwards);
                } else {
                    nextEntryIndex = inEntryIndex;
                }
            }
        }

        return nextEntryIndex;
    }

    public int getCurrentMarketLevel(MontageEntry inEntry) {
        MMViewEntry[] inEntries = bidViewEntries;
        int[] entryTier = bidTier;
        if (inEntry.getIsSell()) {
            inEntries = askViewEntries;
            entryTier = askTier;
        }

        // Fallback server price base, used only when this side has no view entries to take one
        // from.
        int dataPriceBase = 0x2C;
        if (inEntries != null && inEntries.length > 0) {
            dataPriceBase = inEntries[0].getServerPriceBase();
        }
        int currentMarketLevel = -1;
        int entryIndex = findViewEntryIndex(inEntries, inEntry.getPrice(dataPriceBase), isAsianMontage() && inEntry
                .getIsSell());
        // A price outside every range still maps to level 0 when it betters the first entry: above
        // it for a bid, below it for an ask.
        if (entryIndex == -1 && inEntries.length > 0) {
            if (!inEntry.getIsSell()) {
                long firstPrice = inEntries[0].getPrice();
                if (inEntry.getPrice() > firstPrice) {
                    entryIndex = 0;
                }
            } else {
                long firstPrice = inEntries[0].getPrice();
                if (inEntry.getPrice() < firstPrice) {
                    entryIndex = 0;
                }
            }
        }
        if (entryIndex != -1) {
            currentMarketLevel = findTierIndex(inEntries, entryTier, entryIndex, inEntry.getIsSell() && isAsianMontage());
        }

        return currentMarketLevel;
    }

    public double getNextMarketLevel(MontageEntry inEntry,
            boolean nextClosest,
            final int numberOfLevels) {
        double returnPrice = inEntry.getDoubleValue();
        MMViewEntry[] inEntries = bidViewEntries;
        int[] entryTier = bidTier;
        if (inEntry.getIsSell()) {
            inEntries = askViewEntries;
            entryTier = askTier;

            // Tier order for Asian asks runs the other way, so closer and further swap.
            if (isAsianMontage())
            { // note: on Asian montage model the ask direction is flipped
                nextClosest = !nextClosest;
            }
        }

        int dataPriceBase = 0x2C;
        if (inEntries != null && inEntries.length > 0) {
            dataPriceBase = inEntries[0].getServerPriceBase();
        }
        int foundIndex = findViewEntryIndex(inEntries, inEntry.getPrice(dataPriceBase), isAsianMontage() && inEntry
                .getIsSell());
        // When the price matches no view entry, the entry's own value is returned unchanged.
        if (foundIndex >= 0) {
            int entryIndex = findNextTierEntryIndex(inEntries,
                    entryTier,
                    foundIndex,
                    nextClosest,
                    numberOfLevels, inEntry.getIsSell() && isAsianMontage());
            MMViewEntry viewEntry = inEntries[entryIndex];
            long longPrice = viewEntry.getPrice();
            returnPrice = NumberFormatUtil.getDoubleValue(longPrice, viewEntry.getServerPriceBase(), viewEntry
                    .getDisplayPriceBase());
        }

        return returnPrice;
    }

    private void doSort(MMSortInfo sortInfo) {
        TSymInfo currentTSymInfo = null;
        if (symbolData != null) {
            currentTSymInfo = symbolData.getTSymInfo();
        } else {
            isBidCountDirty = true;
            isAskCountDirty = true;

            setBidSort(null);
            setAskSort(null);
        }

        // A sort result for any symbol other than the current one is dropped. With no symbolData
        // the sorts have just been cleared, and this comparison against null returns early.
        if (!sortInfo.getTSymInfo().equals(currentTSymInfo)) {
            return;
        }

        isBidCountDirty = true;
        isAskCountDirty = true;

        MontageEntry[] bidSort = getBidArray(sortInfo);

        MontageEntry[] askSort = getAskArray(sortInfo);

        MontageEntry[] dataSort = sortInfo.getDataSort();

        int prevMaxRow = 0;
        // Row count is taken from the old view entries before they are replaced. It stays 0 when
        // either previous sort is null, so the finished listener can tell whether the row count
        // changed.
        if ((this.bidSort != null) && (this.askSort != null)) {
            prevMaxRow = Math.max(bidViewEntries.length, askViewEntries.length);
        }
        setBidSort(bidSort);
        setAskSort(askSort);

        // Notification is held back while the selection is re-picked, so the selection helpers
        // skip their own notifications until the view entries are rebuilt.
        suppressNotify = true;
        if (changeOrderMode && changeModeOrderMessage != null) {
            checkOrderSelected(changeModeOrderMessage);
        } else if (viewOptions.getSpinnerOptions().isAutoSelect()) {
            selectNewestOrder();
        } else {
            if (view.isDualSpinnerViewMode) {
                selectClosestBidOrder(false);
                selectClosestAskOrder(false);
            } else {
                selectClosestOrder(false);
            }
        }
        suppressNotify = false;

        // find the best bid and ask entries to pass on for building the view entries
        MontageEntry bestBid = null;
        MontageEntry firstBid = null;
        if ((bidSort != null) && (bidSort.length > 0)) {
            bestBid = getFirstBid(bidSort, false);

            firstBid = getFirstBid(bidSort, true);
        }

        MontageEntry bestAsk = null;
        int askAt;
        if ((askSort != null) && (askSort.length > 0)) {
            if (isAsianMontage()) {
                bestAsk = askSort[askSort.length - 1];
                askAt = askSort.length - 2;
                // For the Asian montage the best ask sits at the end of askSort, so the scan runs
                // backwards from the last entry. The init clause tests the last entry and askAt
                // starts one before it. If no entry is a valid MMEntry, bestAsk is left as the
                // last one examined rather than null.
                for (boolean bFound = ((bestAsk instanceof MMEntry) && (isEntryValid(false, bestAsk))); !bFound && (askAt >= 0); bFound = ((bestAsk instanceof MMEntry) && (isEntryValid(
                        false,
                        bestAsk))), askAt--) {
                    bestAsk = askSort[askAt];
                }
            } else {
                bestAsk = askSort[0];
                askAt = 1;
                for (boolean bFound = ((bestAsk instanceof MMEntry) && (isEntryValid(false, bestAsk))); !bFound && (askAt < askSort.length); bFound = ((bestAsk instanceof MMEntry) && (isEntryValid(
                        false,
                        bestAsk))), askAt++) {
                    bestAsk = askSort[askAt];
                }
            }
        }

        // View entries are built by the worker. Tiers, selection and table events are updated in
        // ModelFinishedListener.finished once the worker reports back.
        CreateViewEntriesWorker worker = new CreateViewEntriesWorker(entryGrouper,
                bidSort,
                askSort,
                dataSort,
                bestBid,
                bestAsk,
                firstBid,
                new ModelFinishedListener(prevMaxRow));
        worker.execute();
    }

    class ModelFinishedListener implements CreateViewEntriesFinishedListener {
        private int prevMaxRow;

        public ModelFinishedListener(int prevMaxRow) {
            this.prevMaxRow = prevMaxRow;
        }

        @Override
        public void finished(MMViewEntries viewEntries) {
            askViewEntries = viewEntries.getAskViewEntries();
            bidViewEntries = viewEntries.getBidViewEntries();

            containsOrderEntries = initHasOrderEntries();

            boolean tierOrders = viewOptions.getGroupCriterea().getCollapseOrders();

            bidTier = calcBidTiers(bidViewEntries, tierOrders, symbolData);

            askTier = calcAskTiers(askViewEntries, isAsianMontage(), tierOrders);

            // reset the order selection
            suppressNotify = true;
            if (changeOrderMode && changeModeOrderMessage != null) {
                checkOrderSelected(changeModeOrderMessage);
            } else {
                if (view != null && view.isDualSpinnerViewMode) {
                    selectClosestBidOrder(false);
                    selectClosestAskOrder(false);
                } else {
                    selectClosestOrder(false);
                }
            }
            suppressNotify = false;

            // A selection that falls inside a tier grouping several orders is cleared, and this
            // happens before the single notifyNewSelectedOrder call.
            if ((selectedOrder != null) && isOrderInMultiOrderTier(selectedOrder, selectedOrder.getIsSell())) {
                setSelectedOrder(null);
            }
            if ((selectedAskOrder != null) && isOrderInMultiOrderTier(selectedAskOrder, true)) {
                setSelectedAskOrder(null);
            }
            if ((selectedBidOrder != null) && isOrderInMultiOrderTier(selectedBidOrder, false)) {
                setSelectedBidOrder(null);
            }

            notifyNewSelectedOrder();

            adjustBidAskArrow();

            verifyGroupedOrdersSelection(getSelectedOrder());
            int curMaxRow = Math.max(bidViewEntries.length, askViewEntries.length);
            // Same row count with a single scroll bar only needs a row update. Any change in rows,
            // or dual scroll bars, forces a full data change.
            if (prevMaxRow == curMaxRow && !viewOptions.isDualScrollBars()) {
                fireTableRowsUpdated(0, curMaxRow);
            } else {
                fireTableDataChanged();
            }

            view.setViewToCenterLater(false);
        }
    }

    private MontageEntry getFirstBid(MontageEntry[] bidSort, boolean ignoreOE) {
        MontageEntry bestBid;
        int bidAt;
        // Caller must pass a non-empty array. Invalid entries are skipped in order, and if none is
        // valid the last entry is returned.
        bestBid = bidSort[0];
        bidAt = 1;
        for (boolean bFound = isEntryValid(ignoreOE, bestBid); !bFound && bidAt < bidSort.length; bFound = isEntryValid(
                ignoreOE,
                bestBid), bidAt++) {
            if (bestBid.getPrice() == Long.MAX_VALUE) {
                bestBid = bidSort[bidAt];
            }
            bestBid = bidSort[bidAt];
        }
        return bestBid;
    }

    private boolean isEntryValid(boolean ignoreOE, MontageEntry bestBid) {
        // Entries with ID "SYNTHETIC", in any case, are never valid. Non-MMEntry rows pass only
        // when ignoreOE is true.
        return (ignoreOE || (bestBid instanceof MMEntry)) && !"SYNTHETIC".equalsIgnoreCase(bestBid.getID());
    }

    private MontageEntry[] getBidArray(MMSortInfo e) {
        MontageEntry[] bidArray = e.getBidSort();
        // Crossed entries are stripped only when the option is on and the symbol is not subscribed
        // through Bloomberg.
        if (symbolData != null && !symbolData.isSubscribedThroughBloomberg() && viewOptions.isRemoveCrossedMM()) {
            bidArray = removeCrossedMM(bidArray);
        }
        return bidArray;
    }

    private MontageEntry[] getAskArray(MMSortInfo e) {
        MontageEntry[] askArray = e.getAskSort();
        if (symbolData != null && !symbolData.isSubscribedThroughBloomberg() && viewOptions.isRemoveCrossedMM()) {
            if (viewOptions.isAsianMontageMM()) {
                askArray = removeCrossedMMAsianAsk(askArray);
            } else {
                askArray = removeCrossedMM(askArray);
            }
        }
        return askArray;
    }

    private MontageEntry[] removeCrossedMM(MontageEntry[] mmEntries) {
        MontageEntry[] returnEntries = mmEntries;
        int numCrossedMM = 0;
        if (getMainCollection() != null && !getMainCollection().isClipOff()) {
            boolean mmCrossed = true;
            // Only the leading run of crossed entries is counted. OEMontageEntry rows neither
            // break the run nor add to it, and the first uncrossed market-maker entry stops it.
            // When the count is above zero, every crossed entry is then dropped, wherever it sits.
            for (int i = 0; i < mmEntries.length && mmCrossed; i++) {
                if (!(mmEntries[i] instanceof OEMontageEntry)) {
                    mmCrossed = mmEntries[i].isCrossed();
                    if (mmCrossed) {
                        numCrossedMM++;
                    }
                }
            }

            if (numCrossedMM > 0) {
                StringOut.println("removed " + numCrossedMM + " crossed MM entries");
                ArrayList<MontageEntry> mmEntryList = new ArrayList<>();
                for (MontageEntry entry : mmEntries) {
                    if (!entry.isCrossed()) {
                        mmEntryList.add(entry);
                    }
                }
                returnEntries = new MontageEntry[mmEntryList.size()];
                mmEntryList.toArray(returnEntries);
            }
        }

        return returnEntries;
    }

    private MontageEntry[] removeCrossedMMAsianAsk(MontageEntry[] mmEntries) {
        MontageEntry[] returnEntries = mmEntries;
        int numCrossedMM = 0;
        if (getMainCollection() != null && !getMainCollection().isClipOff()) {
            boolean mmCrossed = true;
            // Same leading-run rule as removeCrossedMM, but counted from the end, where the Asian
            // ask side keeps its best prices.
            for (int i = (mmEntries.length - 1); i >= 0 && mmCrossed; i--) {
                if (!(mmEntries[i] instanceof OEMontageEntry)) {
                    mmCrossed = mmEntries[i].isCrossed();
                    if (mmCrossed) {
                        numCrossedMM++;
                    }
                }
            }

            if (numCrossedMM > 0) {
                StringOut.println("removed " + numCrossedMM + " crossed MM entries");
                ArrayList<MontageEntry> mmEntryList = new ArrayList<>();
                for (MontageEntry entry : mmEntries) {
                    if (!entry.isCrossed()) {
                        mmEntryList.add(entry);
                    }
                }
                returnEntries = new MontageEntry[mmEntryList.size()];
                mmEntryList.toArray(returnEntries);
            }
        }

        return returnEntries;
    }

    private void verifyGroupedOrdersSelection(MontageEntry selectedOrder) {
        if (selectedOrder instanceof OEMontageEntry) {
            OEMontageEntry oeMontageEntry = (OEMontageEntry) selectedOrder;
            String groupID = oeMontageEntry.getGroupID();
            // Every order of the same group and side is marked grouped. Nothing here clears the
            // flag.
            if (groupID != null) {
                List<OEMontageEntry> groupedList = findAllGroupedOrders(groupID, oeMontageEntry.getIsSell());
                for (int x = 0; x < groupedList.size(); x++) {
                    OEMontageEntry groupEntry = groupedList.get(x);
                    groupEntry.setGrouped(true);
                }
            }
        }
    }

    public MMSubCollectionData getSubCollection() {
        // With no sub-collection yet, the current view options are re-applied through
        // setViewOptions before returning.
        if (subCollection == null) {
            setViewOptions(viewOptions);
        }
        return subCollection;
    }

    private void setSubCollection(MMSubCollectionData subCollection) {
        this.subCollection = subCollection;
    }
}

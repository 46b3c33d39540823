package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.mm.MMEntryGrouper;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.util.StringOut;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/**
 * This class encapsulates all of the work to build up the MMEntry[] into a MMViewEntries object.
 * As it is doing a lot of calc, with worst case being grouping Asian orders on a premium data symbol,
 * it is encapsulated in a worker thread
 */
public class CreateViewEntriesWorker extends SwingWorker<MMViewEntries, Object> {

    private final MMEntryGrouper entryGrouper;
    /**
     * The arrays are kept as passed, not copied; callers should not change them until the worker
     * has finished.
     */
    private final MontageEntry[] bidSort;
    private final MontageEntry[] askSort;
    private final MontageEntry[] dataSort;
    private final MontageEntry bestBid;
    private final MontageEntry bestAsk;
    private final MontageEntry firstBid;
    private final CreateViewEntriesFinishedListener listener;

    public CreateViewEntriesWorker(MMEntryGrouper entryGrouper, MontageEntry[] bidSort, MontageEntry[] askSort, MontageEntry[] dataSort, MontageEntry bestBid, MontageEntry bestAsk, MontageEntry firstBid, CreateViewEntriesFinishedListener listener) {

        this.entryGrouper = entryGrouper;
        this.bidSort = bidSort;
        this.askSort = askSort;
        this.dataSort = dataSort;
        this.bestBid = bestBid;
        this.bestAsk = bestAsk;
        this.firstBid = firstBid;
        this.listener = listener;

    }

    /**
     * Runs on a background thread, so it must not touch Swing components.
     */
    @Override
    protected MMViewEntries doInBackground() throws Exception {
        // ask entries are calculated before bids
            MMViewEntry[] askViewEntries = entryGrouper.calcAskEntries(askSort, dataSort, bestBid, bestAsk, firstBid);
            // Bids are built after asks because they take the ask entry count.
            MMViewEntry[] bidViewEntries = entryGrouper.calcBidEntries(bidSort, askSort, dataSort, askViewEntries.length);

            // in the asian montage with collapsed orders,
            // offset the ask and bid entries where needed
            if (entryGrouper.isAsianMontage() && entryGrouper.getCriterea().isCollapseOrders()) {
                int askOffsetCount = entryGrouper.calcAskOffset(bidViewEntries, askViewEntries, bestBid, bestAsk);
                int bidOffsetCount = entryGrouper.calcBidOffset(bidViewEntries, askViewEntries, bestBid, bestAsk);
                if (askOffsetCount > 0 || bidOffsetCount > 0) {
                    askViewEntries = entryGrouper.calcOffsetAskEntries(bidViewEntries, askViewEntries,
                                                                       bestBid, bestAsk,
                                                                       askOffsetCount, bidOffsetCount);
                    // Uses the ask entries just replaced above, so the ask offset must be applied
                    // first.
                    bidViewEntries = entryGrouper.calcOffsetBidEntries(bidViewEntries, askViewEntries,
                                                                       bestBid, bestAsk,
                                                                       askOffsetCount);
                }
            }

            return new MMViewEntries(bidViewEntries, askViewEntries);
    }

    /**
     * SwingWorker calls this on the event dispatch thread, so the listener runs there. get() does
     * not block here. A failure in doInBackground arrives as ExecutionException and is only
     * printed, so the listener is not called.
     */
    @Override
    public void done(){
        try {
            MMViewEntries vieEntries = this.get();
            listener.finished(vieEntries);
        } catch (InterruptedException | ExecutionException e) {
            StringOut.printException(e);
        }
    }
}

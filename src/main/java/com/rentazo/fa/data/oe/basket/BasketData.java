package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>BasketData</code> is used to store basket orders and their attributes.
 * The orders are kept in a tree of <code>DefaultMutableTreeNode</code>s
 * whose root is a <code>BasketMutableTreeNode</code>.
 *
 */
public class BasketData {

    /**
     * Key name under which the basket name is stored.
     */
    public static final String BASKET_NAME_LID = "BasketName";

    protected static final String EMPTY_STRING = "";

    protected BasketMutableTreeNode rootNode;

    protected final List<SliceAddedListener> listeners = new ArrayList<SliceAddedListener>();
    /**
     * Set to true by createSlices; nothing in this class sets it back to false.
     */
    protected boolean isSliced = false;
    /**
     * When false, every computed slice quantity is capped at the entry's unsliced amount.
     */
    protected boolean canSliceMoreThanBlotter = false;

    static final Logger log = LoggerFactory.getLogger(BasketData.class);

    /**
     * Default construct
     */
    public BasketData() {
        // Called only for its side effect; the returned master list is not kept here.
        BasketOrdersCollection.getMasterList();
        rootNode = new BasketMutableTreeNode();
        // The default nodes must exist before any slicing, because createSlices reads the blotter
        // summary from the root.
        rootNode.createDefaultNodes();
    }

    /**
     * return the root node, which is the base level root
     * in the tree structure
     *
     * @return root node
     */
    public BasketMutableTreeNode getRootNode() {
        return rootNode;
    }

    /**
     * Slices the given <code>entryList</code> and adds the resulting slice
     * nodes to the blotter summary of this <code>BasketData</code> object.
     * The unsliced entry list, if given, is also added to the summary.
     *
     * @param numOfSlices        the number of slices to create
     * @param slicePercentages   the percentages of quantities in each slice
     * @param useOriginalQuantity whether we use the original order quantity
*/
    public SliceBasketEntryTreeNode[] createSlices(
            String sliceName, int numOfSlices, double multiplier,
            double[] slicePercentages, boolean useOriginalQuantity,
            BasketEntryList entryList, BasketEntryList unSlicedEntryList, boolean loadingBasket) {
        SliceBasketEntryTreeNode[] sliceNodes = new SliceBasketEntryTreeNode[numOfSlices];
        BasketEntryTreeNode blotterSummary = getRootNode().getBlotterSummary();

        // The unsliced list is added to the summary before the slice lists. A null
        // unSlicedEntryList is skipped.
        setSliced(true);

        addListToSummary(unSlicedEntryList);

        double totalPercent = 0.0;
        BasketEntryList originalChildEntryLists[] = new BasketEntryList[numOfSlices];
        BasketEntryList slicedEntryLists[] = new BasketEntryList[numOfSlices];
        for (int i = 0; i < numOfSlices; i++) {
            // Each slice gets its own child list built from entryList, so later size changes are
            // made per slice.
            originalChildEntryLists[i] = entryList.createDuplicateChildList(false);
            addSliceSummaryAttributes(originalChildEntryLists[i]);
            originalChildEntryLists[i].setLevel(2);
            // Percentages arrive as whole numbers and are summed as fractions, e.g. 33.33 + 33.33
            // + 33.34 gives about 1.0.
            totalPercent += (slicePercentages[i] / 100.0);
        }

        // Adding 0.0005 before truncating to two decimals stops a sum such as 0.99999 from
        // becoming 0.99 instead of 1.0.
        int intTotalPercent = (int) ((totalPercent+0.0005) * 100);
        totalPercent = intTotalPercent / 100.0;
        
        for (int i = 0; i < numOfSlices; i++) {
            String indexString = EMPTY_STRING;
            // A single slice keeps the bare name. Several slices are numbered from 1, e.g. "A"
            // gives "A1" and "A2".
            if( numOfSlices > 1 ) {
                indexString = Integer.toString(i+1);
            }
            String newSliceName = sliceName + indexString;
            // The node ID is "s", then the slice name, then a fresh getUniqueID value, so repeated
            // names still get distinct IDs.
            sliceNodes[i] = new SliceBasketEntryTreeNode(this,"s" + newSliceName+getUniqueID(), newSliceName);
            slicedEntryLists[i] = createSliceEntryList(
                    i, multiplier, totalPercent, slicePercentages, useOriginalQuantity, originalChildEntryLists, loadingBasket);
        }
        // sortIndex begins as the identity order, is ordered by slicePercentages, and is then
        // reversed. addRestofTotals treats its first element as the highest-priority slice.
        int[] sortIndex = new int[numOfSlices];
        for (int i=0; i<numOfSlices; i++) {
            sortIndex[i] = i;
        }
        Util.shuttlesort(sortIndex, slicePercentages);
        Util.reverseArray(sortIndex);
        addRestofTotals(sortIndex, slicedEntryLists, multiplier, totalPercent, useOriginalQuantity);

        for (int i = 0; i < slicedEntryLists.length; i++) {
            slicedEntryLists[i].validateDisplaySize();
            // Sizes are settled before this loop. Listeners are only notified after the slice node
            // is in the summary.
            slicedEntryLists[i].clearChildren();
            sliceNodes[i].setEntryList(slicedEntryLists[i]);
            blotterSummary.addEntryListSameSSA(slicedEntryLists[i], 1);
            blotterSummary.add(sliceNodes[i]);
            notifyListeners(sliceNodes[i]);
        }

        return sliceNodes;
    }

    /**
     * add the rest of the quantity back into each slice based on priority
     *
     * @param priorityOfSlices   the order of priority for slices
     * @param slicedEntryLists   the entry lists to be sliced/adjusted
     * @param multiplier         the total size to execute
     * @param totalPercentage    the total percentage that will be executed
     * @param useOriginalQuantity using original order quantity, or using leaves
     */
    protected void addRestofTotals(int[] priorityOfSlices, BasketEntryList[] slicedEntryLists,
                                   double multiplier, double totalPercentage, boolean useOriginalQuantity) {
        if( log.isDebugEnabled() ) {
            log.debug("Sliced entry lists:");
            for (int i = 0; i < slicedEntryLists.length; i++) {
                log.debug("  slicedEntryList, count="+slicedEntryLists[i].getAccountHashtable().size());
                for ( Object key : slicedEntryLists[i].getAccountHashtable().keySet()) {
                    log.debug("    key="+key+", value= "+slicedEntryLists[i].getAccountHashtable().get(key));
                    EntryByAccountList list = slicedEntryLists[i].getAccountHashtable().get(key);
                    Iterator<BasketEntry> it = list.iterator();
                    while (it.hasNext()) {
                        BasketEntry be = it.next();
                        log.debug("      entry= "+be.getDebugString());
                    }
                }
            }
        }

        // With no slices there is nothing to top up.
        if (priorityOfSlices.length > 0) {
            // The highest-priority slice drives the loop. Its entries are matched to the other
            // slices through their shared parent entry.
            Iterator<BasketEntry> iterator = slicedEntryLists[priorityOfSlices[0]].iterator();
            while(iterator.hasNext()){
                BasketEntry[] basketEntries = new BasketEntry[priorityOfSlices.length];
                basketEntries[0] = iterator.next();
                log.debug("iterator next, parent= "+basketEntries[0].getParentEntry() +", "+basketEntries[0].getParentEntry().getDebugString());
                log.debug("i:0, "+basketEntries[0].getDebugString());

                for (int i = 1; i < priorityOfSlices.length; i++) {
                    basketEntries[i] = slicedEntryLists[priorityOfSlices[i]].findEntryWithSameParent(basketEntries[0]);
                    log.debug(" i:"+i+", "+basketEntries[i].getDebugString());
                }
                // This is the target for the entry across all slices. The per-slice sizes were
                // rounded down to lots of 100, so their sum may fall short.
                int totalOrderSize = calculateTotalOrderSize(multiplier, totalPercentage, basketEntries[0], useOriginalQuantity);
                int allocatedOrders = 0;
                for (int i = 0; i < basketEntries.length; i++) {
                    IntegerOEBAD newOrderSize = (IntegerOEBAD) basketEntries[i]
                            .getAttribute(BasketConstants.ORDER_SIZE);
                    if (newOrderSize != null) {
                        allocatedOrders += newOrderSize.getIntValue();
                    }
                }
                int unslicedAmount = basketEntries[0].calcUnslicedAmount();
                // add extra to first slices
                if (allocatedOrders < totalOrderSize) {
                    int diff = totalOrderSize - allocatedOrders;
                    if( !isCanSliceMoreThanBlotter() && (diff > unslicedAmount) ) {
                        diff = unslicedAmount;
                    }

                    int numToDistribute = diff / 100;
                    for (int i = 0; i < numToDistribute && i < basketEntries.length; i++) {
                        IntegerOEBAD newOrderSize = (IntegerOEBAD) basketEntries[i]
                                .getAttribute(BasketConstants.ORDER_SIZE);
                        if (newOrderSize != null) {
                            int orderSizeInt = newOrderSize.getIntValue() + 100;
                            allocatedOrders += 100;
                            unslicedAmount -= 100;
                            newOrderSize.setIntValue(orderSizeInt);
                            log.debug("addRest, newOrderSize= "+newOrderSize.getIntValue());
                        }
                    }
                }
                // The rest goes wholly to the first-priority slice. In the example above, that is
                // 50. With a diff of 550 over two slices, it is 350 after the two round lots.
                if (allocatedOrders < totalOrderSize) {
                    int diff = totalOrderSize - allocatedOrders;
                    if( !isCanSliceMoreThanBlotter() && (diff > unslicedAmount) ) {
                        diff = unslicedAmount;
                    }
                    IntegerOEBAD newOrderSize = (IntegerOEBAD) basketEntries[0]
                            .getAttribute(BasketConstants.ORDER_SIZE);
                    if (newOrderSize != null) {
                        int orderSizeInt = newOrderSize.getIntValue() + diff;
                        allocatedOrders += diff;
                        newOrderSize.setIntValue(orderSizeInt);
                        log.debug("addRest odd lots, newOrderSize= "+newOrderSize.getIntValue());
                    }
                }
            }
        }
    }

    /**
     * Adds the given <code>EntryList</code> to the summary node.
     *
     * @param unSlicedEntryList the <code>EntryList</code> to process
     */
    public void addListToSummary( BasketEntryList unSlicedEntryList ) {
        BasketEntryTreeNode blotterSummary = getRootNode().getBlotterSummary();

        // A null list leaves the summary unchanged. The duplicate is cleaned up once its entries
        // are added.
        if ( unSlicedEntryList != null ) {
            BasketEntryList unSlicedEntryListCopy = unSlicedEntryList.createDuplicateChildList( true );
            addSliceSummaryAttributes(unSlicedEntryListCopy);
            blotterSummary.addEntryListSameSSA(unSlicedEntryListCopy, 1);
            unSlicedEntryListCopy.cleanup();
        }
    }

    /**
     * Adds attributes that hold values that are used for Summary Slice Nodes
     *
     * @param entryList The list to add attributes to
     */
    private void addSliceSummaryAttributes(BasketEntryList entryList) {
        Iterator<BasketEntry> iterator = entryList.iterator();

        // Only missing attributes are added, so existing summary values are kept.
        while ( iterator.hasNext() ) {
            BasketEntry basketEntry = iterator.next();
            basketEntry.addIfNotExists(BasketConstants.PERCENT_SLICED);
            basketEntry.addIfNotExists(BasketConstants.PERCENT_SENT);
            basketEntry.addIfNotExists(BasketConstants.SENT_QUANTITY);
            basketEntry.addIfNotExists(BasketConstants.PERCENT_FILLED);
            basketEntry.addIfNotExists(BasketConstants.FILLED_QUANTITY);
        }

    }

    /**
     * Makes the list of sliced orders for the slice at the given index.
     * Also removes the side attribute and sets level to 2
     *
     * @param index                index of the slice to pull begin with
     * @param multiplier           the total size to execute
     * @param totalPercentage      the total percentage that will be executed
     * @param slicePercentages     percentage of each slice that will be used
     * @param useOriginalQuantity  using original order quantity, or using leaves
     * @param originalEntryLists   The original entry lists for  each account and order
     * */
    private BasketEntryList createSliceEntryList(
            int index, double multiplier, double totalPercentage,
            double[] slicePercentages, boolean useOriginalQuantity, BasketEntryList[] originalEntryLists, boolean loadingBasket) {
        BasketEntryList entryList = new BasketEntryList();

        Iterator<BasketEntry> iterator = originalEntryLists[index].iterator();
        while ( iterator.hasNext() ) {
            BasketEntry sliceEntry = iterator.next();
            sliceEntry.setLevel(2);
            // SIDE is dropped on slice entries. A negative multiplier instead flips ORDER_SIDE
            // below.
            sliceEntry.removeAttribute(BasketConstants.SIDE);
            // When loading, the sizes and difference attributes from the saved layout are left as
            // they are.
            if ( !loadingBasket ) {
                int evenLotSize = calcEvenLotOrderSize(
                        multiplier, totalPercentage, slicePercentages[index], sliceEntry, useOriginalQuantity);
                // The computed lot size is written onto the found or created ORDER_SIZE attribute,
                // and that attribute is put back on the entry.
                IntegerOEBAD newOrderSize = (IntegerOEBAD) sliceEntry.findOrCreateAttribute(BasketConstants.ORDER_SIZE);
                newOrderSize.setIntValue(evenLotSize);
                sliceEntry.putAttribute(newOrderSize);

                if (multiplier < 0) {
                    OrderSideOEBAD orderType = (OrderSideOEBAD) sliceEntry.getAttribute(BasketConstants.ORDER_SIDE);
                    orderType.makeOpposite();
                }

                sliceEntry.findOrCreateAttribute(BasketConstants.PRICE_DIFFERENCE);
                sliceEntry.findOrCreateAttribute(BasketConstants.BPS_DIFFERENCE);
            }

            entryList.addEntry(sliceEntry);
        }

        return entryList;
    }

    /**
     * Take the original order size and reduce it by a slice percentage and
     * round to even lots.
     *
     * @param multiplier          the total size to execute
     * @param totalPercentage     the total percentage that will be executed
     * @param slicePercentage     percentage of each slice that will be used
     * @param sliceEntry          the <code>BasketEntry</code> to get the order size from
     * @param useOriginalQuantity using original order quantity, or using leaves
     * @return the new order size
     */
    protected int calcEvenLotOrderSize(
            double multiplier, double totalPercentage, double slicePercentage,
            BasketEntry sliceEntry, boolean useOriginalQuantity) {
        // A slice's share is taken relative to the total. Example: two 25% slices give
        // totalPercentage 0.5, and each slice's multiplier is 25 / 0.5 / 100 = 0.5.
        double slicePercentageMultiplier = slicePercentage;
        // scale the slice percentage relative to the total percentage
        slicePercentageMultiplier /= totalPercentage;
        // we also need to change the percentage from whole number to decimal place
        slicePercentageMultiplier /= 100.0;

        // This amount is read before any rounding. It is the cap when slicing beyond the blotter
        // is not allowed.
        int unslicedAmount = sliceEntry.calcUnslicedAmount();
        int originalSize = sliceEntry.calcOriginalVsLeavesOrderSize(useOriginalQuantity);
        // get the total order size using the multiplier
        int multiplierSize = (int) (originalSize * Math.abs(multiplier));
        // get the total order size number using the total percentage
        int totalPercentageSize = (int) (multiplierSize * totalPercentage);
        // get the final order size
        int percentageSize = (int) (totalPercentageSize * slicePercentageMultiplier);
        // Rounds down to a multiple of 100. Sizes under 100 become 0.
        int evenLotSize = percentageSize - (percentageSize % 100);

        if( !isCanSliceMoreThanBlotter() && (evenLotSize > unslicedAmount) ) {
            evenLotSize = unslicedAmount;
        }

        log.debug("sliceEntry "+sliceEntry.getID()+", even lot size= "+evenLotSize);

        return evenLotSize;
    }

    /**
     * Returns the total order size using multiplier and total percentage
     *
     * @param multiplier          the total size to execute
     * @param totalPercentage     the total percentage that will be executed
     * @param sliceEntry          the <code>BasketEntry</code> to get the order size from
     * @param useOriginalQuantity using original order quantity, or using leaves
     * @return the total order size
     */
    protected int calculateTotalOrderSize(double multiplier, double totalPercentage,
                                           BasketEntry sliceEntry, boolean useOriginalQuantity) {
        // Same arithmetic as calcEvenLotOrderSize, but without the slice share, the lot rounding
        // or the unsliced cap. Example: 1000 x 1.5 x 0.8 = 1200, with each step truncated to int.
        int originalSize = sliceEntry.calcOriginalVsLeavesOrderSize(useOriginalQuantity);
        // get the total order size using the multiplier
        int multiplierSize = (int) (originalSize * Math.abs(multiplier));
        // get the total order size number using the total percentage
        return (int) (multiplierSize * totalPercentage);
    }

    /**
     * Adds the given listener to the internal listener list
     *
     * @param listener the listener to add
     */
    public void addSliceAddedListener(SliceAddedListener listener){
           listeners.add(listener);
    }

    /**
     * Notifies all the listeners that a slice has been added
     *
     * @param sliceNode the node that was added
     */
    protected void notifyListeners(SliceBasketEntryTreeNode sliceNode){
        // Listeners are called in registration order, on the calling thread.
        for (SliceAddedListener listener : listeners) {
            listener.sliceAdded(sliceNode);
        }
    }

    /**
     * Removes all references to the given treeNode
     *
     * @param treeNode The node to remove
     */
    public void removePath(BasketEntryTreeNode treeNode) {
        this.removePath(this.rootNode, treeNode);

    }

    /**
     * Helper method for removePath used for recursion.  Searches the children
     * of the parent node for the path to be deleted and removes it.
     *
     * @param parentNode The parent node to search in
     * @param treeNode The treenode to search for
     *
     * @return True if the given node was found and removed.  False otherwise
     */
    public boolean removePath(DefaultMutableTreeNode parentNode, BasketEntryTreeNode treeNode) {
        // Nodes are matched by identity. The search goes on after a match, and the result is true
        // if the node was removed anywhere below parentNode.
        boolean found = false;
        Enumeration<?> enumeration = parentNode.children();

        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumeration.nextElement();
            if (node == treeNode) {
                parentNode.remove(treeNode);
                found = true;
            } else {
                 found = removePath(node, treeNode) || found;
            }
        }

        return found;
    }

    /**
     * Shared by all instances and only changed under the class lock in getUniqueID. The first ID
     * handed out is "2".
     */
    static long uniqueID = 1;

    protected static final String NUM_SLICES_LID = "ns";
    protected static final String SLICE_NAME_LID = "sn";
    protected static final String EXECUTION_NAME_LID = ".en"; 
    protected static final String NUM_EXECUTIONS_LID = "ne";
    protected static final String EXECUTION_WAVE_ID_LID = "wi";
    protected static final String EXECUTION_ID_LID = "ei";

    public static synchronized String getUniqueID() {
        uniqueID++;
        return Long.toString(uniqueID);
    }

    public boolean isSliced() {
        return isSliced;
    }

    protected void setSliced(boolean isSliced) {
        this.isSliced = isSliced;
    }

    /**
     * Loads the basket
     * @param name the name of the basket
     * @param layout the value object to load
     * @param executionWaveLoadedListener the listener to notify for execution wave updates
     */
    public void loadBasket(String name, BasketSettingsData layout,ExecutionWaveLoadedListener executionWaveLoadedListener){
        loadBasket(name, layout, executionWaveLoadedListener, false, false);
    }

    public void appendBasket(BasketEntryList entryList, String name, BasketSettingsData layout, ExecutionWaveLoadedListener executionWaveLoadedListener, boolean isBlotterLoadOnly, boolean isUseEntryList) {
        getRootNode().appendBasket(entryList, name, layout, analyticFields, isUseEntryList);
    }

    public BasketEntryList getSavedBasket(String name, BasketSettingsData layout,
                                   ExecutionWaveLoadedListener executionWaveLoadedListener, boolean isBlotterLoadOnly, boolean isUseEntryList) {

        return getRootNode().getSavedBasket(name, layout, analyticFields, isUseEntryList);
    }


    /**
     * Loads the basket
     * @param name the name of the basket
     * @param layout the value object to load
     * @param executionWaveLoadedListener the listener to notify for execution wave updates
     */
    public void loadBasket(String name, BasketSettingsData layout,
                           ExecutionWaveLoadedListener executionWaveLoadedListener, boolean isBlotterLoadOnly, boolean isUseEntryList) {
        // A single slice at 100% makes createSlices use a total of 1.0, so the loaded sizes are
        // not rescaled.
        double[] percentage = new double[] {100};
        getRootNode().loadBasket(name, layout, analyticFields, isUseEntryList);

        if ( !isBlotterLoadOnly ) {
            // The slice count is read from the key name + "ns". A missing key means no slices are
            // rebuilt.
            int numSlices = layout.getInt(name+NUM_SLICES_LID, 0);
            for (int i = 0; i < numSlices; i++) {
                SliceBasketEntryTreeNode[] sliceNodes; BasketEntryList sliceBasketEntryList = new BasketEntryList();
                SettingsData sliceLayout = layout.getSubLayout("s" + i);
                sliceBasketEntryList.loadLayout(name+"s" + i, sliceLayout, analyticFields);
                String sliceName = sliceLayout.get(name+SLICE_NAME_LID + i);
                // Each saved slice is rebuilt as one slice, with multiplier 1.0 and loadingBasket
                // true, so the stored order sizes are kept.
                sliceNodes = createSlices(sliceName, 1, 1.0, percentage, true, sliceBasketEntryList, null, true);
                sliceBasketEntryList.cleanup();
                BasketEntryList realSliceEntryList = sliceNodes[0].getEntryList();

                int numberOfCurrentExecutionWaves = sliceLayout.getInt(name+SLICE_NAME_LID + i + NUM_EXECUTIONS_LID,0);
                for ( int j = 0 ; j < numberOfCurrentExecutionWaves ; j++ ) {
                    // The sublayout key has no basket-name prefix, but the keys read from it do.
                    // For basket "B", slice 0, wave 1 the sublayout is "sn0ei1", and the keys are
                    // "Bsn0ei1", "Bsn0.en1" and "Bsn0wi1".
                    SettingsData _executionLayout = layout.getSubLayout(SLICE_NAME_LID + i +EXECUTION_ID_LID + j);
                    String executionID = _executionLayout.get(name+SLICE_NAME_LID + i + EXECUTION_ID_LID + j);
                    String executionName = _executionLayout.get(name+SLICE_NAME_LID + i + EXECUTION_NAME_LID + j);
                    String executionWaveID = _executionLayout.get(name+SLICE_NAME_LID + i +EXECUTION_WAVE_ID_LID + j);
                    // A wave is skipped unless its ID, name and wave ID are all present.
                    if ( (executionID != null) && (executionName != null) &&(executionWaveID != null) ) {
                        ExecutionBasketEntryTreeNode executionNode = new ExecutionBasketEntryTreeNode(executionID, executionName);
                        executionNode.setExecutionWaveID(executionWaveID);

                        BasketEntryList executionWaveBasketEntryList = new BasketEntryList();
                        BasketEntryList unFinishedExecutionWaveBasketEntryList = new BasketEntryList();
                        executionWaveBasketEntryList.loadLayout(name+SLICE_NAME_LID + i + EXECUTION_NAME_LID + j,
                                _executionLayout, analyticFields);

                        BasketOrdersCollection basketOrdersCollection = BasketOrdersCollection.getMasterList();
                        Iterator<BasketEntry> iterator = executionWaveBasketEntryList.iterator();
                        while(iterator.hasNext())   {
                            // An entry with no ID is treated as done.
                            boolean orderIsDone = true;
                            BasketEntry basketEntry = iterator.next();
                            BasketID basketID = basketEntry.getID();
                            if (basketID != null ) {
                                orderIsDone = basketOrdersCollection.isOrderDone(basketID);
                            }
                            BasketEntry sliceEntry = realSliceEntryList.findExecutionParentEntry(basketEntry.getID());
                            if (sliceEntry != null ) {
                                // Unfinished orders are linked back under their slice entry.
                                // Finished ones only add their executed amount to the slice's
                                // completed quantity.
                                if ( !orderIsDone ) {
                                    unFinishedExecutionWaveBasketEntryList.addEntry(basketEntry);
                                    sliceEntry.addChildEntry(basketEntry);
                                    basketEntry.setParentEntry(sliceEntry);
                                } else {
                                    basketEntry.removeListeners();
                                    int executedAmount = basketOrdersCollection.getExecutedAmount(basketID);
                                    IntegerOEBAD slieceCompletedFilledAD = (IntegerOEBAD)sliceEntry.findOrCreateAttribute(BasketConstants.COMPLETED_ORDERS_QUANTITY);
                                    if (slieceCompletedFilledAD != null ) {
                                        slieceCompletedFilledAD.add(executedAmount);
                                    }
                                }
                            }
                        }
                        // An execution node is attached, and reported, only when at least one of
                        // its orders is still open.
                        if ( unFinishedExecutionWaveBasketEntryList.size() > 0 ) {
                            executionNode.setEntryList(unFinishedExecutionWaveBasketEntryList);
                            sliceNodes[0].addExecutionNode(executionNode);
                            if (executionWaveLoadedListener != null) {
                                executionWaveLoadedListener.executionWaveLoaded(executionNode);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the basket
     * @param name the name of the basket
     * @param layout the value object to save
     */
    public void saveBasket(String name, BasketSettingsData layout) {
         saveBasket(name, layout, false);
    }

    /**
     * Saves the basket
     * @param name the name of the basket
     * @param layout the value object to save
     * @param saveBlotterOnly whether we are saving only the blotter
     */
    public void saveBasket(String name, BasketSettingsData layout, boolean saveBlotterOnly) {
        getRootNode().saveBasket(name, layout, saveBlotterOnly);
    }

    public static void requestOrderData(OEMessageAccount accountInfo) {
        OEMessage orderMessage = OEMessageFactory.createOEMessage();

        OEFieldLong typeRefID = new OEFieldLong(15, accountInfo.getRefID());
        orderMessage.setType(typeRefID);
        orderMessage.addField(OESettingsData.getIDNum());
        orderMessage.addField(new OEFieldLong(51,OEServerConnection.getConnectionID()));

        Vector<OEField> accountNumbers = accountInfo.findFieldsVector(60);

        // The count of account-number fields is written before the fields themselves.
        orderMessage.addField(new OEFieldLong(248,accountNumbers.size()));

        for(OEField field : accountNumbers){
            orderMessage.addField(field);
        }


        System.out.println("orderMessage = " +orderMessage.toString(3));

        OEServerConnection.sendMessage(orderMessage);
    }

    public boolean isCanSliceMoreThanBlotter() {
        return canSliceMoreThanBlotter;
    }

    public void setCanSliceMoreThanBlotter(boolean canSliceMoreThanBlotter) {
        this.canSliceMoreThanBlotter = canSliceMoreThanBlotter;
    }

    /**
     * Cleans up the memory
     */
    public void cleanup() {
        rootNode.cleanup();
        // After cleanup, getRootNode returns null.
        rootNode = null;
    }

    /**
     * "kk" gives hours 1 to 24, so the midnight hour prints as 24.
     */
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss:SSSS");
    protected Collection<FieldID> analyticFields;

    /**
     * Generates a unique basket name
     *
     * @return the generated basket name
     */
    public static String generateUniqueBasketName() {
        String returnBasketName = dateFormat.format(new Date());
        log.debug("generated new basket name: "+returnBasketName);
        return returnBasketName;
    }

    /**
     * Sets the analytic fields to be displayed
     *
     * @param analyticFields the field identifiers of analytic fields to display
     */
    public void setAnalyticFields(Collection<FieldID> analyticFields) {
        this.analyticFields = analyticFields;
    }

    protected final List<BasketOrderValidator> orderValidators = new ArrayList<BasketOrderValidator>();

    /**
     * Adds the given orderValidator to the intenral list
     *
     * @param orderValidator the orderValidator to add
     */
    public void addOrderValidator(BasketOrderValidator orderValidator) {
        orderValidators.add(orderValidator);
    }

    /**
     * Removes the given order validator fro the internal list
     *
     * @param orderValidator the validator to remove
     */
    public void removeOrderValidator(BasketOrderValidator orderValidator) {
        orderValidators.remove(orderValidator);
    }

    /**
     * Validates the given list of BasketEntry orders
     *
     * @param listToBeExecuted the list of BasketEntry orders to validate
     *
     * @throws BasketExecutionException if any of the orders don't validate
     */
    public void validateOrders(BasketEntryList listToBeExecuted) throws BasketExecutionException {
        Iterator<BasketOrderValidator> iterator = orderValidators.iterator();
        // Validators run in the order they were added. The first exception stops the rest. With no
        // validators, every list passes.
        while(iterator.hasNext()){
            BasketOrderValidator orderValidator = iterator.next();
            orderValidator.validateOrders(listToBeExecuted);
        }
    }

    @Override
    public String toString() {
        String retval = "BasketData: "+super.toString();
        retval += " orderValidators count="+ orderValidators.size();
        return retval;
    }
}

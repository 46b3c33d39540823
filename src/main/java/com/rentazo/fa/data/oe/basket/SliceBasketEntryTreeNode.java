package com.rentazo.fa.data.oe.basket;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

/**
 * A slice of the basket under the blotter summary. Executing the slice sends its entries' orders
 * as an execution wave, which is added under the slice.
 */
public class SliceBasketEntryTreeNode extends BasketEntryTreeNode {
    protected static final String EXECUTION_ID_PREFIX = "e";
    protected static final String EXECUTION_NAME_PREFIX = "Wave "; // $NON-NLS$

    protected final BasketData basketData;
    protected final List<ExecutionAddedListener> executionAddedListeners = new ArrayList<ExecutionAddedListener>();

    public SliceBasketEntryTreeNode(BasketData basketData, String iD, String name) {
        super(iD, name);
        this.basketData = basketData;
    }

    public void addExecutionAddedListener(ExecutionAddedListener listener) {
        executionAddedListeners.add(listener);
    }

    public void removeExecutionAddedListener(ExecutionAddedListener listener) {
        executionAddedListeners.remove(listener);
    }

    /**
     * Adds the wave under this slice and tells the listeners.
     */
    public void addExecutionNode(ExecutionBasketEntryTreeNode executionNode) {
        add(executionNode);
        for (ExecutionAddedListener listener : new ArrayList<ExecutionAddedListener>(executionAddedListeners)) {
            listener.executionAdded(executionNode);
        }
    }

    public ExecutionBasketEntryTreeNode executeSlice(BasketEntryList entryList, AbstractMap<Integer, BasketExecutionError> notExecutedRows,
                                                     String executionWaveID, String basketName, String strategyCode)
            throws BasketExecutionException, Exception {
        return executeSlice(entryList, notExecutedRows, executionWaveID, basketName, strategyCode, false, false, false);
    }

    public ExecutionBasketEntryTreeNode executeSlice(BasketEntryList entryList, AbstractMap<Integer, BasketExecutionError> notExecutedRows,
                                                     String executionWaveID, String basketName, String strategyCode,
                                                     boolean isNewBasket, boolean isPasswordConfirmBeforeSend)
            throws BasketExecutionException, Exception {
        return executeSlice(entryList, notExecutedRows, executionWaveID, basketName, strategyCode, isNewBasket,
                            isPasswordConfirmBeforeSend, false);
    }

    /**
     * Sends the orders of the given slice entries as one execution wave. Each entry gets a child
     * entry that becomes the order; the children form the wave, which is added under this slice.
     * When the basket fails its checks nothing is sent, the children are taken off again and the
     * exception is passed on.
     *
     * @param entryList the entries to send: entries of this slice, or the rows it was made of
     * @param isNewBasket the wave keeps the rows in table order, as the new basket shows them
     * @param isPasswordConfirmBeforeSend the user confirms the send with the password when the
     *                                    settings require it
     * @param isFileOrderDrop the orders come from a dropped order file
     * @return the wave, or null when no order was sent
     */
    public ExecutionBasketEntryTreeNode executeSlice(BasketEntryList entryList, AbstractMap<Integer, BasketExecutionError> notExecutedRows,
                                                     String executionWaveID, String basketName, String strategyCode,
                                                     boolean isNewBasket, boolean isPasswordConfirmBeforeSend,
                                                     boolean isFileOrderDrop)
            throws BasketExecutionException, Exception {
        BasketEntryList executionList = new BasketEntryList(isNewBasket);
        // the orders are the children of this slice's entries: those given, or all of them when
        // the rows given are the ones the slice was made of (the new basket slices the rows it
        // sends into a slice of their own and passes the rows)
        List<BasketEntry> given = entryList.getEntryList();
        BasketEntryList sliceEntries = new BasketEntryList();
        for (BasketEntry sliceEntry : getEntryList().getEntryList()) {
            if (given.contains(sliceEntry)) {
                sliceEntries.addEntry(sliceEntry);
            }
        }
        if (sliceEntries.size() == 0) {
            sliceEntries = getEntryList();
        }
        BasketEntryList children = sliceEntries.createDuplicateChildList(true);
        for (BasketEntry child : children.getEntryList()) {
            executionList.addEntry(child);
        }
        executionList.setIsPasswordConfirmBeforeSend(isPasswordConfirmBeforeSend);
        for (BasketHTBListener listener : entryList.getBasketHTBListeners()) {
            executionList.addBasketHTBListener(listener);
        }
        for (BasketInvalidSellOrderListener listener : entryList.getBasketInvalidSellOrderListeners()) {
            executionList.addBasketInvalidSellOrderListener(listener);
        }
        for (BasketVerificationListeners listener : entryList.getBasketVerificationListeners()) {
            executionList.addBasketVerificationListener(listener);
        }
        for (BasketRestrictedOrderListener listener : entryList.getBasketRestrictedOrderListeners()) {
            executionList.addBasketRestrictedOrderListener(listener);
        }

        // the orders' fields are there before they are sent, so an order done at once still hands
        // its fills on to its slice row
        executionList.addExecutionAttributes();
        try {
            executionList.executeEntries(basketData, notExecutedRows, executionWaveID, basketName, strategyCode, isFileOrderDrop);
        } catch (Exception e) {
            executionList.removeAsChildren();
            throw e;
        }

        // rows that were not sent are taken off again; only the orders sent form the wave
        for (BasketEntry child : new ArrayList<BasketEntry>(executionList.getEntryList())) {
            if (child.getID() == null) {
                if (child.getParentEntry() != null) {
                    child.getParentEntry().removeChildEntry(child);
                }
                executionList.removeEntry(child);
            }
        }

        ExecutionBasketEntryTreeNode executionNode = null;
        if (executionList.size() > 0) {
            executionNode = new ExecutionBasketEntryTreeNode(EXECUTION_ID_PREFIX + executionWaveID,
                                                             EXECUTION_NAME_PREFIX + (getChildCount() + 1));
            executionNode.setExecutionWaveID(executionWaveID);
            executionNode.setEntryList(executionList);
            addExecutionNode(executionNode);
        }
        return executionNode;
    }
}

package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SettingsData;

import java.util.Collection;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The root of a basket's tree. Its two children are the blotter, which holds the basket's orders,
 * and the blotter summary, under which the slices and their execution waves hang. The root is
 * not shown.
 */
public class BasketMutableTreeNode extends DefaultMutableTreeNode {
    protected static final String BLOTTER_ID = "b";
    protected static final String BLOTTER_SUMMARY_ID = "bs";
    protected static final String BLOTTER_NAME = "Blotter"; // $NON-NLS$
    protected static final String BLOTTER_SUMMARY_NAME = "Blotter Summary"; // $NON-NLS$

    /**
     * Key prefix of the blotter's entries in a saved basket.
     */
    protected static final String BLOTTER_LID = "b";

    protected BasketEntryTreeNode blotter;
    protected BasketEntryTreeNode blotterSummary;

    public BasketMutableTreeNode() {
    }

    /**
     * Adds an empty blotter and blotter summary.
     */
    public void createDefaultNodes() {
        blotter = new BasketEntryTreeNode(BLOTTER_ID, BLOTTER_NAME);
        blotter.setEntryList(new BasketEntryList());
        blotterSummary = new BasketEntryTreeNode(BLOTTER_SUMMARY_ID, BLOTTER_SUMMARY_NAME);
        blotterSummary.setEntryList(new BasketEntryList());
        add(blotter);
        add(blotterSummary);
    }

    public BasketEntryTreeNode getBlotter() {
        return blotter;
    }

    public BasketEntryTreeNode getBlotterSummary() {
        return blotterSummary;
    }

    /**
     * Reads the blotter entries of a saved basket without changing this tree.
     */
    public BasketEntryList getSavedBasket(String name, BasketSettingsData layout, Collection<FieldID> analyticFields,
                                          boolean isUseEntryList) {
        BasketEntryList entryList = new BasketEntryList(isUseEntryList);
        entryList.loadLayout(name + BLOTTER_LID, layout, analyticFields);
        return entryList;
    }

    /**
     * Replaces the blotter's entries with those of the saved basket.
     */
    public void loadBasket(String name, BasketSettingsData layout, Collection<FieldID> analyticFields, boolean isUseEntryList) {
        BasketEntryList entryList = getSavedBasket(name, layout, analyticFields, isUseEntryList);
        blotter.setEntryList(entryList);
    }

    /**
     * Adds the saved basket's entries to the given list, which becomes the blotter's list.
     */
    public void appendBasket(BasketEntryList entryList, String name, BasketSettingsData layout,
                             Collection<FieldID> analyticFields, boolean isUseEntryList) {
        BasketEntryList savedList = getSavedBasket(name, layout, analyticFields, isUseEntryList);
        for (BasketEntry entry : savedList.getEntryList()) {
            entryList.addEntry(entry);
        }
        blotter.setEntryList(entryList);
    }

    /**
     * Writes the blotter into the layout and, unless only the blotter is wanted, each slice and
     * its execution waves into sub layouts, under the keys BasketData.loadBasket reads.
     */
    public void saveBasket(String name, BasketSettingsData layout, boolean saveBlotterOnly) {
        blotter.saveBasket(name + BLOTTER_LID, layout);

        if (!saveBlotterOnly) {
            int numSlices = 0;
            for (int i = 0; i < blotterSummary.getChildCount(); i++) {
                if (blotterSummary.getChildAt(i) instanceof SliceBasketEntryTreeNode) {
                    SliceBasketEntryTreeNode slice = (SliceBasketEntryTreeNode) blotterSummary.getChildAt(i);
                    saveSlice(name, layout, slice, numSlices);
                    numSlices++;
                }
            }
            layout.putInt(name + BasketData.NUM_SLICES_LID, numSlices);
        }
    }

    protected void saveSlice(String name, BasketSettingsData layout, SliceBasketEntryTreeNode slice, int index) {
        SettingsData sliceLayout = layout.getSubLayout("s" + index);
        slice.saveBasket(name + "s" + index, sliceLayout);
        sliceLayout.put(name + BasketData.SLICE_NAME_LID + index, slice.getName());

        int numExecutions = 0;
        for (int j = 0; j < slice.getChildCount(); j++) {
            if (slice.getChildAt(j) instanceof ExecutionBasketEntryTreeNode) {
                ExecutionBasketEntryTreeNode execution = (ExecutionBasketEntryTreeNode) slice.getChildAt(j);
                String executionKey = BasketData.SLICE_NAME_LID + index + BasketData.EXECUTION_ID_LID + numExecutions;
                SettingsData executionLayout = layout.getSubLayout(executionKey);
                executionLayout.put(name + executionKey, execution.getID());
                String entriesKey = name + BasketData.SLICE_NAME_LID + index + BasketData.EXECUTION_NAME_LID + numExecutions;
                execution.saveBasket(entriesKey, executionLayout);
                executionLayout.put(entriesKey, execution.getName());
                executionLayout.put(name + BasketData.SLICE_NAME_LID + index + BasketData.EXECUTION_WAVE_ID_LID + numExecutions,
                                    execution.getExecutionWaveID());
                numExecutions++;
            }
        }
        sliceLayout.putInt(name + BasketData.SLICE_NAME_LID + index + BasketData.NUM_EXECUTIONS_LID, numExecutions);
    }

    /**
     * Releases the blotter, summary, slices and waves.
     */
    public void cleanup() {
        if (blotter != null) {
            blotter.cleanup();
        }
        if (blotterSummary != null) {
            blotterSummary.cleanup();
        }
        removeAllChildren();
        blotter = null;
        blotterSummary = null;
    }
}

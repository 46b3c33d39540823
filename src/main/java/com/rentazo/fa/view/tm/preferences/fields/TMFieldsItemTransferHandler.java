/*
 * Moves TMFieldItem lists between the available and inserted lists by drag and drop within the
 * JVM. createTransferable records the list the drag started from in source, and importData reads
 * it to decide what the drop does. Items are inserted into or removed from both list models
 * together, then the dropped items are selected in the inserted list. importData therefore depends
 * on createTransferable having run in this handler first.
 */
package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.primitives.Ints;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class TMFieldsItemTransferHandler extends TransferHandler
{
    /**
     * Flavor to share selected fields between the available and inserted field panels.
     */
    static final DataFlavor ITEM_FLAVOR = new DataFlavor(
        DataFlavor.javaJVMLocalObjectMimeType, ";class=java.util.ArrayList");

    private final JList<TMFieldItem> availableList;
    private final JList<TMFieldItem> insertedList;

    private final TMFieldsListModel availableModel;
    private final TMFieldsListModel insertedModel;

    /**
     * Set by each createTransferable call and never cleared; while it is still null, importData
     * throws NullPointerException at source.equals, which is not caught.
     */
    private JList<TMFieldItem> source = null;

    TMFieldsItemTransferHandler(JList<TMFieldItem> availableList, JList<TMFieldItem> insertedList) {
        this.availableList = availableList;
        this.insertedList = insertedList;

        availableModel = (TMFieldsListModel)availableList.getModel();
        insertedModel = (TMFieldsListModel)insertedList.getModel();
    }

    protected Transferable createTransferable(JComponent component) {
        ListTransferable transferable = null;

        // Any other component gets a null transferable, so no drag starts.
        if (component instanceof JList)
        {
            source = (JList<TMFieldItem>)component;

            final List<TMFieldItem> values = source.getSelectedValuesList();
            transferable = new ListTransferable(values);
        }

        return transferable;
    }

    public int getSourceActions(JComponent component) {
        return MOVE | COPY;
    }

    public boolean importData(TransferSupport support) {
        boolean success = false;

        final Transferable transferable = support.getTransferable();
        final JList.DropLocation dl = (JList.DropLocation)support.getDropLocation();

        try
        {
            final ArrayList<TMFieldItem> dropItems = (ArrayList<TMFieldItem>)transferable.getTransferData(ITEM_FLAVOR);
            final int dropIndex = dl.getIndex();

            final boolean sameSource = source != null && source == support.getComponent();

            // Inserted to inserted re-inserts the items at the drop index; inserted to another
            // component removes them from both models; available to another component inserts
            // them; available to available changes no model but still updates the selection.
            if (source.equals(insertedList))
            {
                if (sameSource)
                    select(dropIndex, dropItems);
                else
                    unselect(dropItems);
            }
            else if (!sameSource && source.equals(availableList))
            {
                select(dropIndex, dropItems);
            }

            final List<Integer> hilitedIndices = insertedModel.getItemIndices(dropItems);
            insertedList.setSelectedIndices(Ints.toArray(hilitedIndices));

            success = true;
        }
        catch (UnsupportedFlavorException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Inserts at consecutive indices in both models so the dropped order is kept: with dropIndex 2
     * and items A, B, A goes to 2 and B to 3.
     */
    private void select(int dropIndex, List<TMFieldItem> dropItems)
    {
        for (final TMFieldItem dropItem : dropItems) {
            availableModel.insertItem(dropIndex, dropItem);
            insertedModel.insertItem(dropIndex, dropItem);

            ++dropIndex;
        }
    }

    private void unselect(List<TMFieldItem> dropItems)
    {
        for (final TMFieldItem dropItem : dropItems) {
            availableModel.removeItem(dropItem);
            insertedModel.removeItem(dropItem);
        }
    }

    public boolean canImport(TransferSupport support) {
        // Accepts only drops, not paste, so the cast of getDropLocation in importData is valid.
        return support.isDrop();
    }

    /**
     * Wraps the caller's list without copying it and offers it only under ITEM_FLAVOR.
     */
    public static class ListTransferable implements Transferable {
        private final List<TMFieldItem> itemList;

        public ListTransferable(List<TMFieldItem> itemList) {
            this.itemList = itemList;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return itemList;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { ITEM_FLAVOR };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return flavor.equals(ITEM_FLAVOR);
        }

        public List<TMFieldItem> getItemList() {
            return itemList;
        }

    }
}

/*
 * Handles drag and drop between the available list and the attached list, and within the attached
 * list. createTransferable records the list a drag starts in and wraps its selected layouts.
 * importData then compares that source with the drop target to insert new layouts, reorder
 * attached ones, or remove layouts dragged out of the attached list. All edits go to the attached
 * list's TemplateLayoutListModel, and the dropped layouts are then selected there.
 */
package com.rentazo.fa.view.tm.template;

import com.google.common.primitives.Ints;
import com.rentazo.fa.data.tm.template.TemplateLayout;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class TemplateLayoutTransferHandler extends TransferHandler
{
    /**
     * JVM-local flavor: the list object itself is handed over in memory rather than serialized.
     */
    static final DataFlavor ITEM_FLAVOR = new DataFlavor
            (DataFlavor.javaJVMLocalObjectMimeType,
                    ";class=java.util.ArrayList");

    private final JList<TemplateLayout> availableList;
    private final JList<TemplateLayout> insertedList;
    private final TemplateLayoutListModel insertedModel;
    /**
     * Set by createTransferable and read by importData; it is the only state linking the start of
     * a drag to its drop.
     */
    private JList<TemplateLayout> source = null;

    TemplateLayoutTransferHandler(JList<TemplateLayout> availableList, JList<TemplateLayout> insertedList)
    {
        super();
        this.availableList = availableList;
        this.insertedList = insertedList;
        insertedModel = (TemplateLayoutListModel) insertedList.getModel();
    }

    protected Transferable createTransferable(JComponent c)
    {
        ListTransferable transferable = null;
        if (c instanceof JList)
        {
            source = (JList<TemplateLayout>) c;
            List<TemplateLayout> values = source.getSelectedValuesList();

            transferable = new ListTransferable(values);
        }
        return transferable;
    }

    /**
     * Offers both copy and move; any removal from a list is done by importData itself.
     */
    public int getSourceActions(JComponent c)
    {
        return TransferHandler.COPY_OR_MOVE;
    }

    /**
     * Covers three cases. A drag within the attached list reorders it at the drop index. A drag
     * from the attached list onto another component removes the layouts. A drag from the available
     * list onto the attached list inserts them at the drop index. Dropping available layouts back
     * onto the available list edits nothing. Whenever the data is read, the dropped layouts that
     * are now attached become the attached list's selection.
     */
    public boolean importData(TransferHandler.TransferSupport support)
    {
        boolean success = false;
        Transferable transferable = support.getTransferable();
        JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
        try
        {
            @SuppressWarnings("unchecked")
            ArrayList<TemplateLayout> dropItems =
                    (ArrayList<TemplateLayout>) transferable.getTransferData(ITEM_FLAVOR);
            int dropIndex = dl.getIndex();
            // Identity comparison: true only when the drop target is the same list the drag came
            // from.
            boolean sameSource = (source != null && (source == support.getComponent()));
            if (source.equals(insertedList))
            {
                if (sameSource)
                {
                    move(dropIndex, dropItems);
                }
                else
                {
                    unselect(dropItems);
                }
            }
            else if (!sameSource && source.equals(availableList))
            {
                select(dropIndex, dropItems);
            }
            List<Integer> hilitedIndices = insertedModel.getItemIndices(dropItems);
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
     * Inserts the items as a block starting at the drop gap: into [A, B] at index 1, the items [X,
     * Y] give [A, X, Y, B].
     */
    private void select(int dropIndex, List<TemplateLayout> dropItems)
    {
        for (TemplateLayout dropItem : dropItems)
        {
            insertedModel.add(dropIndex, dropItem);
            dropIndex++;
        }
    }

    /**
     * Places each item one gap after the previous one through insertAt, which removes its old
     * copy. Example: [A, B, C, D] with [C, D] dropped at 0 gives [C, A, B, D] and then [C, D, A,
     * B].
     */
    private void move(int dropIndex, List<TemplateLayout> dropItems)
    {
        for (TemplateLayout dropItem : dropItems)
        {
            insertedModel.insertAt(dropIndex, dropItem);
            dropIndex++;
        }
    }

    /**
     * Removes the first occurrence of each dropped layout from the attached list.
     */
    private void unselect(List<TemplateLayout> dropItems)
    {
        for (TemplateLayout dropItem : dropItems)
        {
            insertedModel.remove(dropItem);
        }
    }

    /**
     * Accepts any drop and rejects paste; the flavor is not checked here.
     */
    public boolean canImport(TransferHandler.TransferSupport support)
    {
        return support.isDrop();
    }


    /**
     * Carries the dragged layouts in the single ITEM_FLAVOR and hands back the same list it was
     * built with.
     */
    public static class ListTransferable implements Transferable
    {
        private final List<TemplateLayout> itemList;

        public ListTransferable(List<TemplateLayout> itemList)
        {
            this.itemList = itemList;
        }

        /**
         * Throws for any flavor other than ITEM_FLAVOR.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
        {
            if (!isDataFlavorSupported(flavor))
            {
                throw new UnsupportedFlavorException(flavor);
            }
            return itemList;
        }

        public DataFlavor[] getTransferDataFlavors()
        {
            return new DataFlavor[]{ITEM_FLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return flavor.equals(ITEM_FLAVOR);
        }

        public List<TemplateLayout> getItemList()
        {
            return itemList;
        }
    }
}

package com.rentazo.fa.view.alert.log;

import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertGroupableItem;
import com.rentazo.fa.view.alert.orders.AlertGroupableItemTransferable;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * A JList of alert fields that can be reordered by dragging inside the list and can take fields
 * dropped from elsewhere. A field already in the list is never added a second time.
 */
public class AlertFieldDNDList<T extends AlertField> extends JList<T>
{
    public AlertFieldDNDList(List<T> fields)
    {
        // Every method below casts getModel() to DefaultListModel, so this model must not be
        // replaced. JList's own setListData overloads would replace it.
        super(new DefaultListModel<T>());
        setDragEnabled(true);
        // This resolves to the private List overload below, which fills the existing model in
        // place.
        setListData(fields);
        setDropMode(DropMode.INSERT);
        setTransferHandler(new AlertFieldItemTransferHandler());
    }

    /**
     * Appends in list order without the duplicate check that addItems and insertElementAt apply.
     */
    private void setListData(List<T> fields)
    {
        DefaultListModel<T> model = (DefaultListModel<T>) getModel();

        for (int i = 0; i < fields.size(); i++)
        {
            model.addElement(fields.get(i));
        }
    }

    /**
     * Items that equal an element already in the model are skipped.
     */
    public void addItems(List<T> items)
    {
        DefaultListModel<T> model = (DefaultListModel<T>) getModel();

        for (T item : items)
        {
            if (!model.contains(item))
            {
                model.addElement(item);
            }
        }
    }


    /**
     * Does nothing when the element is already present. Otherwise index must lie in 0..size.
     */
    public void insertElementAt(T element, int index)
    {
        DefaultListModel<T> model = (DefaultListModel<T>) getModel();
        if (!model.contains(element))
        {
            model.add(index, element);
        }
    }


    public void removeSelectedItems()
    {
        // The selected indices come in ascending order. Removing from the highest index down keeps
        // the lower ones valid.
        int[] selectedIndices = getSelectedIndices();

        for (int i = selectedIndices.length - 1; i >= 0; i--)
        {
            ((DefaultListModel) getModel()).remove(selectedIndices[i]);
        }
    }


    /**
     * Handles two flavors: grouped alert items, where only the AlertField entries are inserted,
     * and fields dragged from an AlertFieldDNDList. Returns false for any other flavor or when
     * reading the data fails.
     */
    protected boolean handleDrop(TransferHandler.TransferSupport support)
    {
        boolean success = false;
        JList.DropLocation dropLocation = (JList.DropLocation) support.getDropLocation();
        try
        {
            Transferable transferable = support.getTransferable();
            if (transferable.isDataFlavorSupported(AlertGroupableItem.ALERT_ITEM_FLAVOR))
            {
                Object data = transferable.getTransferData(AlertGroupableItem.ALERT_ITEM_FLAVOR);
                if (data instanceof AlertGroupableItemTransferable)
                {
                    AlertGroupableItemTransferable fieldTransferable = (AlertGroupableItemTransferable) data;
                    int insertPos = dropLocation.getIndex();
                    // An index of -1 means there is no insert position, so the items are appended
                    // at the end.
                    if (insertPos == -1)
                    {
                        insertPos = getModel().getSize();
                    }

                    ArrayList<AlertGroupableItem> listObjects = fieldTransferable.getItemList();
                    int[] newIndices = new int[listObjects.size()];

                    int i = 0;
                    for (AlertGroupableItem fieldID : listObjects)
                    {
                        if (fieldID instanceof AlertField)
                        {
                            // insertPos advances after each insert, so the dropped items keep
                            // their relative order.
                            newIndices[i++] = insertPos;
                            insertElementAt((T) fieldID, insertPos++);
                        }
                    }

                    setSelectedIndices(newIndices);
                    success = true;
                }
            }
            else if (transferable.isDataFlavorSupported(AlertField.FIELD_FLAVOR))
            {
                Object data = transferable.getTransferData(AlertField.FIELD_FLAVOR);
                AlertFieldTransferable fieldTransferable = (AlertFieldTransferable) data;
                JComponent sourceList = fieldTransferable.getSourceList();
                int insertPos = dropLocation.getIndex();
                if (insertPos == -1)
                {
                    insertPos = getModel().getSize();
                }

                if (sourceList == this)
                {
                    // originating in this list; decrement insertPos by the
                    // number of values that come before the insert pos
                    int[] indices = ((AlertFieldDNDList) sourceList).getSelectedIndices();
                    // Example: rows 1 and 3 are selected and dropped at 5. Both lie above the drop
                    // point, so after they are removed the insert position becomes 3. This has to
                    // be computed while the selection still marks the dragged rows.
                    int originalPos = insertPos;
                    for (int index : indices)
                    {
                        if (index < originalPos)
                        {
                            insertPos--;
                        }
                    }
                }

                // remove items from the source list
                if (sourceList == this)
                {
                    ((AlertFieldDNDList) sourceList).removeSelectedItems(); // removes from this list
                }

                // insert the dropped values at insertPos
                ArrayList<AlertField> listObjects = fieldTransferable.getItemList();
                int[] newIndices = new int[listObjects.size()];

                int i = 0;
                for (AlertField fieldID : listObjects)
                {
                    newIndices[i++] = insertPos;
                    // For a move within this list the rows were removed just above, so the
                    // duplicate check no longer blocks them. Fields dropped from another list that
                    // are already here are skipped.
                    insertElementAt((T) fieldID, insertPos++);
                }

                setSelectedIndices(newIndices);
                success = true;
            }
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
            System.err.println("Exception" + exception.getMessage());
        }
        catch (UnsupportedFlavorException ufException)
        {
            ufException.printStackTrace();
            System.err.println("Exception" + ufException.getMessage());
        }

        return (success);
    }


    class AlertFieldItemTransferHandler extends TransferHandler
    {
        private AlertFieldTransferable transferable = null;


        protected Transferable createTransferable(JComponent component)
        {
            if (component instanceof JList)
            {
                JList source = (JList) component;
                List<Object> values = source.getSelectedValuesList();
                // The transferable records this list as its source, which lets handleDrop
                // recognise a move within one list.
                transferable = new AlertFieldTransferable(AlertFieldDNDList.this, values);
            }

            return transferable;
        }


        public int getSourceActions(JComponent component)
        {
            // exportDone is not overridden, so the source list never removes anything itself.
            // Removal happens only in handleDrop, for drops onto the same list.
            return TransferHandler.COPY_OR_MOVE;
        }


        public boolean importData(TransferHandler.TransferSupport support)
        {
            return handleDrop(support);
        }


        public boolean canImport(TransferHandler.TransferSupport support)
        {
            // Any drop is accepted here and the flavor is checked in handleDrop. Non-drop imports
            // such as paste are refused.
            return support.isDrop();
        }
    }

}

/*
 * Backs the selected-fields list with a DefaultListModel, accepts drops into it and scrolls while
 * something is dragged over it. Insertions go through insertElementAt, which flattens ArrayLists
 * and skips fields already present only when the parent is an MMParentView. handleImportData reads
 * field data from the drag, removes the moved items from their source for moves inside this list
 * or into a ColumnDefaultsPanel, inserts them at the drop index and selects those actually
 * inserted. For a ColumnDefaultsPanel parent it also updates that panel's available, hidden and
 * shown fields.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.oe.ColumnDefaultsPanel;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

public class SelectedFieldDNDList
    extends FieldDNDList
    implements Autoscroll
{
    private static final long serialVersionUID = 9101849389038077870L;

    /**
     * Distance from the top within which a drag scrolls up rather than down; also added to each
     * autoscroll inset.
     */
    private static final int AUTOSCROLL_MARGIN = 15;

    public SelectedFieldDNDList(Component parent, List<? extends ILFieldID> fields)
    {
        // The model starts empty, so setListData just fills it; INSERT drop mode drops between
        // rows instead of onto one.
        super(parent, new DefaultListModel());
        setListData(fields);
        setDropMode(DropMode.INSERT);
    }

    /* Modifies: List
    * Effects: accepts a List of fid objects and adds them to the list.
    */
    public void setListData(List<? extends ILFieldID> fields)
    {
        // Appends in list order without clearing first, so a second call adds to what is there; it
        // bypasses insertElementAt, so duplicates are kept even under an MM parent.
        DefaultListModel model = (DefaultListModel)getModel();

        for (int i = 0; i < fields.size(); i++) {
            model.addElement(fields.get(i));
        }
    }

    /**
     * Returns whether the list model contains the element.
     */
    public boolean contains(ILFieldID element)
    {
        DefaultListModel model = (DefaultListModel)getModel();
        return model.contains(element);
    }

    /* Modifies: list
    * Effects: removes element at index position.  if the removed
    *                 element cannot be removed, it displays a dialog window
    *                 indicating that removal cannot occur.
    */
    public void removeElementAt(int index, boolean overrideCanBeRemoved)
    {
        // Passing overrideCanBeRemoved as true removes even a field whose canBeRemoved is false,
        // with no message.
        ILFieldID removingField = elementAt(index);
        if (!removingField.canBeRemoved() && !overrideCanBeRemoved)
            JOptionPane.showMessageDialog(this, removingField.toString() + SelectedFieldsView.CANNOT_REMOVE_STRING);
        else
            ((DefaultListModel)getModel()).removeElementAt(index);
    }

    /**
     * Every element goes to the same index, so later ones land before earlier ones: inserting [A,
     * B] at 0 yields B, A.
     */
    public void insertElementAt(ArrayList<?> arrayList, int index)
    {
        for (Object fieldID : arrayList) {
            insertElementAt(fieldID, index);
        }
    }

    /* Modifies: this
    * Effects: 1) If object passed in is an ArrayList, then recursively
    *          calls on each element in ArrayList
    *          2) Otherwise, if the parent is an MMParentView, adds the
    *          element at position index only if it is not already in this List.
    *          3) Otherwise the element is always added at position index.
    */
    public void insertElementAt(Object element, int index)
    {
        if (element instanceof ArrayList) {
            insertElementAt((ArrayList)element, index);
        } else if (!((DefaultListModel)getModel()).contains(element)
                && (parent instanceof MMParentView)) //notice, duplicates are rejected only for MM
        {
            ((DefaultListModel)getModel()).insertElementAt(element, index);
        } else if (!(parent instanceof MMParentView)) {
            ((DefaultListModel)getModel()).insertElementAt(element, index);
        }
    }

    /**
     * Provides autoscrolling for the list when the user drags something over the list.
     */
    @Override
    public void autoscroll(Point pt)
    {
        // A negative row means no cell was found for the point, so nothing scrolls.
        int nRow = getClosestCell(pt.y);

        if (nRow < 0) {
            return;
        }

        Rectangle raOuter = getBounds();

        // Near the top, step one row up but never below row 0; otherwise step one row down,
        // stopping at the last row. Scrolling that row into view moves the view by about one row
        // per call.
        if ((pt.y + raOuter.y) <= AUTOSCROLL_MARGIN) {
            // Scroll up
            if (nRow <= 0)
                nRow = 0;
            else
                --nRow;
        } else {
            // Scroll down
            if (nRow < elementCount() - 1)
                ++nRow;
            else
                nRow = nRow;
        }

        // Scroll
        Rectangle cellBounds = getCellBounds(nRow, nRow);

        if (cellBounds != null)
            scrollRectToVisible(cellBounds);
    }

    @Override
    public Insets getAutoscrollInsets()
    {
        // Each inset is the gap between the list's full bounds and its parent's bounds, plus the
        // margin. For example, list y of -40 and parent y of 0 give a top inset of 0 - (-40) + 15
        // = 55.
        Rectangle raOuter = getBounds();
        Rectangle raInner = getParent().getBounds();

        return new Insets(raInner.y - raOuter.y + AUTOSCROLL_MARGIN, raInner.x - raOuter.x + AUTOSCROLL_MARGIN,
                          raOuter.height - raInner.height - raInner.y + raOuter.y + AUTOSCROLL_MARGIN,
                          raOuter.width - raInner.width - raInner.x + raOuter.x + AUTOSCROLL_MARGIN);
    }

    @Override
    protected boolean handleImportData(TransferHandler.TransferSupport support)
    {
        boolean success = false;
        JList.DropLocation  dl = (JList.DropLocation)support.getDropLocation();

        try {
            Transferable transferable = support.getTransferable();

            if (transferable.isDataFlavorSupported(ILFieldID.FIELD_FLAVOR)) {
                Object s = transferable.getTransferData(ILFieldID.FIELD_FLAVOR);

                if (s instanceof FieldTransferable) {
                    FieldTransferable fieldTransferable = (FieldTransferable)s;
                    JComponent sourceList = fieldTransferable.getSourceList();
                    int insertPos = dl.getIndex();

                    // A drop index of -1 appends at the end.
                    if (insertPos == -1) {
                        insertPos = getModel().getSize();
                    }
                    // Moving within this list removes the selected rows before inserting, so the
                    // target shifts back once per selected row above it. Rows A, B, C, D with B
                    // and C selected, dropped at 4: both indices are below 4, so insertPos becomes
                    // 2; removal leaves A, D, and insertion gives A, D, B, C.
                    if(sourceList == this) {
                        int [] indices = ((SelectedFieldDNDList)sourceList).getSelectedIndices();
                        int originalPos = insertPos;
                        for(int i : indices) {
                            if(i < originalPos)
                                insertPos--;
                        }
                    }

                    // Items leave their source only for moves inside this list or for drops from
                    // any FieldDNDList into a ColumnDefaultsPanel; otherwise this method removes
                    // nothing from the source. For a ColumnDefaultsPanel the dragged FieldIDs are
                    // first taken out of its available fields and its hidden items are reset to
                    // what remains.
                    if (sourceList == this || ((parent instanceof ColumnDefaultsPanel) && (sourceList instanceof FieldDNDList))) {

                        if (parent instanceof ColumnDefaultsPanel) {
                            List selectedList = ((FieldDNDList)sourceList).getSelectedValuesList();
                            ((ColumnDefaultsPanel)parent).removeAvailableFields((FieldID[])selectedList.toArray(new FieldID [selectedList.size()]));
                            ((ColumnDefaultsPanel)parent).setHiddenItems(((ColumnDefaultsPanel)parent).getAvailableFields());
                        }
                        ((FieldDNDList)sourceList).removeSelectedItems();
                    }

                    // newIndices records only insertions that grew the model, so a duplicate
                    // rejected under an MM parent takes no slot and does not advance insertPos;
                    // the copy trims unused slots before selecting.
                    ArrayList<ILFieldID> listObjects = fieldTransferable.getItemList();
                    int [] newIndices = new int[listObjects.size()];
                    int i = 0;
                    for (ILFieldID fieldID : listObjects) {
                        int sizeBefore = getModel().getSize();
                        insertElementAt(fieldID, insertPos);
                        if (getModel().getSize() > sizeBefore) {
                            newIndices[i++] = insertPos++;
                        }
                    }
                    setSelectedIndices(Arrays.copyOf(newIndices, i));

                    // The panel's shown items are reset from this list's full contents after the
                    // insert.
                    if (parent instanceof ColumnDefaultsPanel) {
                        ((ColumnDefaultsPanel)parent).setShownItems(getFields());
                    }

                    success = true;
                }
            }
        }

        catch (IOException exception) {
            // Failures while reading the transfer data are printed and the drop reports false.
            exception.printStackTrace();
            System.err.println("Exception" + exception.getMessage());
        }

        catch (UnsupportedFlavorException ufException) {
            ufException.printStackTrace();
            System.err.println("Exception" + ufException.getMessage());
        }

        return success;
    }
}

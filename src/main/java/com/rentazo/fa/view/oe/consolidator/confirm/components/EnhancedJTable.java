/*
 * Extends JTable with a vote on selection changes, a one-time block on clearSelection, and
 * selection events that carry the mouse event that caused them. Every constructor ends in
 * initialize, which installs the inner SelectionModel and replaces whatever selection model the
 * superclass set up. processMouseEvent stores the current mouse event while the event is
 * dispatched, so SelectionModel can attach it to each EnhancedListSelectionEvent. When the model
 * is an EnhancedDefaultTableModel, setModel registers this table with it and unregisters it from
 * the old one. A static editor reference, shared by all instances, is stopped before any table
 * starts a new edit.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import com.rentazo.fa.view.oe.consolidator.confirm.models.EnhancedDefaultTableModel;

import java.awt.IllegalComponentStateException;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class EnhancedJTable extends JTable
{
    private List<TableSelectionChangeVerifier> selectionVerifiers;
    private boolean blockClearSelection;

    public EnhancedJTable()
    {
        super();
        initialize();
    }

    public EnhancedJTable(int numRows, int numColumns)
    {
        super(numRows, numColumns);
        initialize();
    }

    public EnhancedJTable(Object[][] rowData, Object[] columnNames)
    {
        super(rowData, columnNames);
        initialize();
    }

    public EnhancedJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
    {
        super(dm, cm, sm);
        initialize();
    }

    public EnhancedJTable(TableModel dm, TableColumnModel cm)
    {
        super(dm, cm);
        initialize();
    }

    public EnhancedJTable(TableModel dm)
    {
        super(dm);
        initialize();
    }

    // cell editing management
    private static TableCellEditor currentEditor = null;

    public boolean editCellAt(int row, int column, EventObject e)
    {
        // An editor registered by any table is stopped and cleared first, so at most one tracked
        // edit stays open when editing starts here.
        if (currentEditor != null)
        {
            currentEditor.stopCellEditing();
            currentEditor = null;
        }
        return super.editCellAt(row, column, e);
    }

    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
    {
        if (isSelectionChangeAllowed(rowIndex, columnIndex, toggle, extend))
        {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
        }
    }

    /**
     * Verifiers are asked in the order they were added, and the first one that refuses cancels the
     * change. The list is null until initialize runs after the JTable constructor, so any earlier
     * call is allowed.
     */
    private boolean isSelectionChangeAllowed(int rowIndex, int columnIndex, boolean toggle, boolean extend)
    {
        if (selectionVerifiers == null)
        {
            return true;
        }
        for (TableSelectionChangeVerifier verifier : selectionVerifiers)
        {
            if (!verifier.isSelectionChangeAllowed(this, rowIndex, columnIndex, toggle, extend))
            {
                return false;
            }
        }
        return true;
    }

    private void initialize()
    {
        setSelectionModel(new SelectionModel());
        selectionVerifiers = new ArrayList<TableSelectionChangeVerifier>();
    }

    public void addSelectionChangeVerifier(TableSelectionChangeVerifier verifier)
    {
        if (verifier != null)
        {
            selectionVerifiers.add(verifier);
        }
    }

    public void removeSelectionChangeVerifier(TableSelectionChangeVerifier verifier)
    {
        if (verifier != null)
        {
            selectionVerifiers.remove(verifier);
        }
    }

    public void setModel(TableModel dataModel)
    {
        TableModel old = getModel();
        // The old model is read before the replacement and unregistered only afterwards; new
        // models that are not an EnhancedDefaultTableModel are simply left alone.
        super.setModel(dataModel);
        updateEnhancedTableModel(old, false);
        updateEnhancedTableModel(dataModel, true);
    }

    private void updateEnhancedTableModel(TableModel model, boolean add)
    {
        if (model instanceof EnhancedDefaultTableModel)
        {
            EnhancedDefaultTableModel m = (EnhancedDefaultTableModel) model;
            if (add)
            {
                m.addTable(this);
            } else
            {
                m.removeTable(this);
            }
        }
    }

    /**
     * The block works once: a blocked call is ignored and clears the flag, so the next
     * clearSelection goes through normally.
     */
    public void clearSelection()
    {
        if (isBlockClearSelection())
        {
            setBlockClearSelection(false);
        } else
        {
            super.clearSelection();
        }
    }

    private MouseEvent currentMouseEvent;

    protected void processMouseEvent(MouseEvent evt)
    {
        // This stays non-null only while the superclass dispatches the event, so selection events
        // fired outside mouse handling carry a null trigger.
        currentMouseEvent = evt;
        // queried before dispatching the event
        isShowing();
        try
        {
            // IllegalComponentStateException thrown during dispatch is swallowed, so the trigger
            // reference is still reset below.
            super.processMouseEvent(evt);
        } catch (IllegalComponentStateException e)
        {
// Ignore exception
        }
        currentMouseEvent = null;
    }

    public class SelectionModel extends DefaultListSelectionModel
    {
        private EnhancedJTable table;

        public SelectionModel()
        {
            table = EnhancedJTable.this;
        }

        public EnhancedJTable getTable()
        {
            return table;
        }

        /**
         * Works like DefaultListSelectionModel: the listener array holds class and listener pairs
         * and is walked from the end. The event is built once, only if there is a listener, and
         * all listeners share it.
         */
        protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting)
        {
            Object[] listeners = listenerList.getListenerList();
            EnhancedListSelectionEvent e = null;

            for (int i = listeners.length - 2; i >= 0; i -= 2)
            {
                if (listeners[i] == ListSelectionListener.class)
                {
                    if (e == null)
                    {
                        e = new EnhancedListSelectionEvent(this, firstIndex, lastIndex, isAdjusting);
                        e.setMouseTrigger(currentMouseEvent);
                    }
                    ((ListSelectionListener) listeners[i + 1]).valueChanged(e);
                }
            }
        }
    }

    public class EnhancedListSelectionEvent extends ListSelectionEvent
    {
        private MouseEvent mouseTrigger;

        public EnhancedListSelectionEvent(Object source, int firstIndex, int lastIndex, boolean isAdjusting)
        {
            super(source, firstIndex, lastIndex, isAdjusting);
        }

        public MouseEvent getMouseTrigger()
        {
            return mouseTrigger;
        }

        public void setMouseTrigger(MouseEvent mouseTrigger)
        {
            this.mouseTrigger = mouseTrigger;
        }
    }

    public boolean isBlockClearSelection()
    {
        return blockClearSelection;
    }

    public void setBlockClearSelection(boolean blockClearSelection)
    {
        this.blockClearSelection = blockClearSelection;
    }

    public static void setCurrentEditor(TableCellEditor currentEditor)
    {
        EnhancedJTable.currentEditor = currentEditor;
    }

    public static TableCellEditor getCurrentEditor()
    {
        return currentEditor;
    }
}

/*
 * Keeps the column widths of three other tables the same as those of a main table. The constructor
 * takes over the main table's column model by removing some of its listeners and registering
 * itself. After that, each margin change on that model copies every column's width to the other
 * three tables and repaints them. Adding, moving, removing or selecting columns on the main model
 * does nothing here.
 */
package com.rentazo.fa.view.oe.acct.posrecon;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;

public class PosReconTableColumnSyncListener implements TableColumnModelListener {
    private final JTable table1; // Main table
    private final JTable table2;
    private final JTable table3;
    private final JTable table4;
    /**
     * The main table's column model; the constructor throws ClassCastException unless it is a
     * DefaultTableColumnModel.
     */
    private final DefaultTableColumnModel dtcm;

    // -----------------------------------------------------------------------------
    public PosReconTableColumnSyncListener(JTable table1, JTable table2, JTable table3, JTable table4) {
        this.table1 = table1;
        this.table2 = table2;
        this.table3 = table3;
        this.table4 = table4;
        this.dtcm = (DefaultTableColumnModel) table1.getColumnModel();

        // Each removal reads the listener array again, so each index refers to the list as it
        // stands after the previous removal. With fewer than six listeners at the start, one of
        // these reads throws ArrayIndexOutOfBoundsException.
        dtcm.removeColumnModelListener(dtcm.getColumnModelListeners()[1]);
        dtcm.removeColumnModelListener(dtcm.getColumnModelListeners()[2]);
        dtcm.removeColumnModelListener(dtcm.getColumnModelListeners()[3]);
        dtcm.addColumnModelListener(this);
    }

    // -----------------------------------------------------------------------------
    // Copies the main table's column widths to tables 2, 3 & 4 when its column margins change
    @Override
    public void columnMarginChanged(ChangeEvent changeEvent) {
        // Remove columnModelListener
        TableColumnModelListener[] listeners = dtcm.getColumnModelListeners();
        // Every listener is detached, this one included, so nothing on the main model reacts while
        // widths are copied; the saved array is then re-added in the same order.
        for (int i = 0; i < listeners.length; i++) {
            dtcm.removeColumnModelListener(listeners[i]);
        }

        // synch column widths
        for (int i = 0; i < table1.getColumnCount(); i++) {
            // Columns are matched by position, so each other table needs at least as many columns
            // as the main table, or getColumn throws.
            table2.getColumnModel().getColumn( i)
            .setWidth(table1.getColumnModel().getColumn(i)
            .getWidth());

            table3.getColumnModel().getColumn(i)
            .setWidth(table1.getColumnModel().getColumn(i)
            .getWidth());

            table4.getColumnModel().getColumn(i)
            .setWidth(table1.getColumnModel().getColumn(i)
            .getWidth());
        }

        table2.repaint();
        table3.repaint();
        table4.repaint();

        // Add listeners back
        for (int i = 0; i < listeners.length; i++) {
            dtcm.addColumnModelListener(listeners[i]);
        }
    }

    // Not implemented
    @Override
    public void columnAdded(TableColumnModelEvent e) {}

    @Override
    public void columnMoved(TableColumnModelEvent e) {}

    @Override
    public void columnRemoved(TableColumnModelEvent e) {}

    @Override
    public void columnSelectionChanged(ListSelectionEvent e) {}

}

/*
 * Handles right clicks on a supervisor table: every right click on a row selects that row, and a
 * Ctrl+Shift right click also opens a debug inspector for that row's SuperData. mouseClicked finds
 * the JTable from the event and selects the clicked row through forceRowSelected. It stops early
 * when there is no table or no row.
 */
package com.rentazo.fa.view.tm.supervisor;

import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.rentazo.fa.view.tm.debug.DebugInspector;
import com.rentazo.fa.view.tm.debug.SuperDebugDataProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class SuperRowMouseListener extends MouseAdapter {
    @Override
    public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        final JTable table = getTable(e);
        if (table == null) {
            return;
        }
        int selectedRow = forceRowSelected(table, e);
        if (selectedRow < 0) {
            return;
        }

        // Ctrl+Shift+right click opens the debug inspector for the row
        if ((e.getModifiersEx() & (MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK))
                == (MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK)) {
            // The mask test compares only the Shift and Ctrl bits, so other held modifiers do not
            // block the inspector.
            TableModel model = table.getModel();
            // The row is looked up only for a Glazed Lists DefaultEventTableModel; with any other
            // model the right click is just a selection.
            if (model instanceof DefaultEventTableModel<?>) {
                @SuppressWarnings("unchecked")
                SuperData superData = ((DefaultEventTableModel<SuperData>) model).getElementAt(selectedRow);
                DebugInspector.createViewOf(new SuperDebugDataProvider(superData));
            }
        }
    }

    /**
     * Tries the event source, then the event component, then that component's parent, and returns
     * null if none of them is a JTable.
     */
    private JTable getTable(MouseEvent e) {
        Object source = e.getSource();
        if (source instanceof JTable) {
            return (JTable) source;
        }
        Component component = e.getComponent();
        if (component instanceof JTable) {
            return (JTable) component;
        }
        Container parent = component.getParent();
        if (parent instanceof JTable) {
            return (JTable) parent;
        }
        return null;
    }

    /**
     * rowAtPoint gives -1 when the click is below the last row, so no selection is made and
     * mouseClicked stops on the negative value.
     */
    private static int forceRowSelected(final JTable table, final MouseEvent e) {
        // Select the row under the click, force a row selection event
        int row = table.rowAtPoint(e.getPoint());
        if (row > -1) {
            table.setRowSelectionInterval(row, row);
        }
        return row;
    }
}

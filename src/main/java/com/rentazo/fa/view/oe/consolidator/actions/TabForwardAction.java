/*
 * Tab action for an editable table: it moves from the selected cell to the next cell whose editor
 * is one of five editor types, starts editing there and focuses the editor's input. It commits the
 * open editor first, then scans rightward along the row and wraps to column 0 of the next row.
 * Cells with other editors are passed over, and the scan ends once the row index runs past the
 * last row.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;
import com.rentazo.fa.view.tm.table.resource.editor.BrokerStrategyEditor;
import com.rentazo.fa.view.tm.table.resource.editor.DestinationEditor;
import com.rentazo.fa.view.tm.table.resource.editor.PriceCodeEditor;
import com.rentazo.fa.view.tm.table.resource.editor.ShortLocateEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMSizeIncrementTableCellEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public final class TabForwardAction extends AbstractAction {

    /**
     * Invoked when an action occurs.
     *
     * @param e
     *            event issued.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {

        Object source = e.getSource();
        if (source instanceof JTable) {
            JTable table = (JTable) source;

            int row = table.getSelectedRow();
            int column = table.getSelectedColumn();
            // A selected row or column of -1 means there is no selection, so there is no cell to
            // move from.
            if (row < 0 || column < 0) {
                return;
            }

            // Stop editing to close the currently open editor.
            TableCellEditor currentEditor = table.getCellEditor(row, column);
            if (currentEditor != null) {
                // Committing the open edit before moving keeps the typed value; a
                // NullPointerException from the editor is swallowed so the move still goes ahead.
                try {
                    currentEditor.stopCellEditing();
                }
                catch (final NullPointerException npe) {
                    //  do nothing
                }
            }

            int count = column + 1;

            // This is to deal with the case where we are at the last index position.
            if (count + 1 > table.getColumnCount()) {
                // Example: in a five-column table with column 4 selected, count becomes 5, so the
                // scan starts at column 0 of the next row.
                if (row < table.getRowCount()) {
                    row++;
                    count = 0;
                }
            }

            // When the last column of a row is checked without a match, count is set to -1, so the
            // loop increment resumes at column 0 of the next row.
            for (; count < table.getColumnCount(); count++) {
                if (row < table.getRowCount()) {
                    // Get the next editor cell.
                    TableCellEditor editor = table.getCellEditor(row, count);

                    // Only these editor types count as tab stops; cells with any other editor, or
                    // with none, are passed over.
                    if (editor instanceof PriceCodeEditor || editor instanceof DestinationEditor
                            || editor instanceof TMSizeIncrementTableCellEditor || editor instanceof BrokerStrategyEditor
                            || editor instanceof ShortLocateEditor) {
                        // The selection moves first because editCellAt reads the new selected row
                        // and column.
                        table.changeSelection(row, count, false, false);
                        table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
                        Component comp = table.getEditorComponent();
                        // Size editors get focus on their inner text field; plain text fields also
                        // have their content selected so typing replaces it; an autocomplete combo
                        // box only takes focus.
                        if (comp instanceof SizeIncrementEditor) {
                            SizeIncrementEditor seditor = (SizeIncrementEditor) comp;
                            seditor.getTextField().requestFocusInWindow();
                            break;
                        }
                        else if (comp instanceof JTextField) {
                            JTextField tf = (JTextField) comp;
                            tf.requestFocusInWindow();
                            tf.selectAll();
                            break;
                        }
                        else if (comp instanceof AutoCompleteComboBox) {
                            AutoCompleteComboBox cb = (AutoCompleteComboBox) comp;
                            cb.requestFocusInWindow();
                        }

                        // The scan stops at the first matching cell, whatever its editor component
                        // is.
                        break;
                    }

                    // This is to deal with the case where we are at the last index position.
                    if (count + 1 >= table.getColumnCount()) {
                        if (row < table.getRowCount()) {
                            row++;
                            // The loop increment brings this to the first column.
                            count = -1;
                        }
                    }
                }
                else {
                    // Past the last row: stop without moving the selection.
                    break;
                }
            }
        }
    }
}

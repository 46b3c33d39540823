/*
 * Moves table editing backwards to the nearest earlier cell whose editor is one of five editor
 * types, going right to left through the row and then to the row above. It first ends any edit in
 * the selected cell, then walks the columns to the left of the selection. At the first matching
 * cell it selects that cell, starts editing it and gives keyboard focus to the editor component.
 * If the walk passes above the first row, nothing is selected or edited.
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

public final class TabReverseAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source instanceof JTable) {
            JTable tmTable = (JTable) source;

            int row = tmTable.getSelectedRow();
            int column = tmTable.getSelectedColumn();

            // A column below zero means no cell is selected, so no editor is looked up.
            TableCellEditor currentEditor = column >= 0 ? tmTable.getCellEditor(row, column) : null;
            if (currentEditor != null) {
                try {
                    // Under the Swing editor contract this commits the pending value before the
                    // selection moves. A NullPointerException thrown by the editor is ignored so
                    // that the move still happens.
                    currentEditor.stopCellEditing();
                } catch (NullPointerException ignore) {
                }
            }

            // The search starts one column left of the selection, so the current cell is never
            // picked again.
            for (int count = column - 1; count >= 0; count--) {
                // Once the wrap has taken row below zero, every later pass skips this block and
                // the loop runs out without moving.
                if (row >= 0) {
                    TableCellEditor editor = tmTable.getCellEditor(row, count);

                    // Cells with any other editor, or none, are passed over.
                    if ((editor instanceof PriceCodeEditor) || (editor instanceof DestinationEditor) || (editor instanceof TMSizeIncrementTableCellEditor) || (editor instanceof BrokerStrategyEditor) || (editor instanceof ShortLocateEditor)) {
                        tmTable.changeSelection(row, count, false, false);
                        // The cell is read back from the selection that was just changed, so
                        // editing opens on the cell that was found.
                        tmTable.editCellAt(tmTable.getSelectedRow(), tmTable.getSelectedColumn());

                        // If it's a SizeIncrementEditor, set the focus to its text field
                        Component comp = tmTable.getEditorComponent();
                        if (comp instanceof SizeIncrementEditor) {
                            SizeIncrementEditor seditor = (SizeIncrementEditor) comp;
                            seditor.getTextField().requestFocusInWindow();
                            return;
                        } else if (comp instanceof JTextField) {
                            JTextField tf = (JTextField) comp;
                            tf.requestFocusInWindow();
                            // Selecting all the text lets the next keystroke replace the old
                            // value.
                            tf.selectAll();
                            return;
                        } else if (comp instanceof AutoCompleteComboBox) {
                            AutoCompleteComboBox cb = (AutoCompleteComboBox) comp;
                            cb.requestFocusInWindow();
                        }
                        return;
                    }

                    // wrap around to the last column of the previous row
                    if (0 > count - 1) {
                        row--;
                        // With 5 columns, count becomes 5 and the loop's decrement makes column 4
                        // of the row above the next cell checked.
                        count = tmTable.getColumnCount();
                    }
                }
            }
        }
    }
}

/*
 * Edits an OEFieldString cell of the order confirm table in a single-click text field. Typing is
 * allowed only on rows whose symbol is a future or future option. Other value types get no editor
 * component. The edited text is read back through DefaultCellEditor's getCellEditorValue.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableModel;

public class MemoConfirmEditor extends DefaultCellEditor {

    private final JTextField editor;

    public MemoConfirmEditor(JTextField editor) {
        super(editor);
        this.editor = editor;
        this.editor.setEditable(true);
        this.setClickCountToStart(1); // This is usually 1 or 2.
        // The look and feel's no-focus cell border keeps the editor framed like an unfocused cell;
        // if it defines none, the field keeps its own border.
        Border border = UIManager.getBorder("Table.cellNoFocusBorder");
        if (border != null) {
            editor.setBorder(border);
        }
    }


    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {
        if (value instanceof OEFieldString) {
            editor.setFont(table.getFont());
            // Editability is decided per row each time editing starts, so the one shared field can
            // be editable on one row and read-only on the next.
            editor.setEditable(isCellEditable(table, row));
            String refID = ((OEFieldString) value).getDisplayString();

            editor.setText(refID);
            editor.selectAll();
            return this.editor;
        }
        return null; // In order to keep the cell from being editable, you can return null.


    }


    public Object getCellEditorValue() {

        return super.getCellEditorValue();
    }

    /**
     * Returns true only when the table is an EnhancedJTable over an OrderDetailTableModel and the
     * row's symbol data is a future or future option. Any other table or model, a null row or null
     * symbol data leaves it false.
     */
    private boolean isCellEditable(JTable table, int row) {
        boolean editable = false;

        if (table instanceof EnhancedJTable) {
            EnhancedJTable ejTable = (EnhancedJTable) table;
            TableModel tModel = ejTable.getModel();


            if (tModel instanceof OrderDetailTableModel) {

                OrderDetailTableModel oetModel = (OrderDetailTableModel) tModel;
                List<OrderConfirmRow> orders = oetModel.getRows();
                OrderConfirmRow order = orders.get(row);
                if (order != null) {
                    SymbolData symbolData = order.getSymbolData();
                    if (symbolData != null && (symbolData.isFuture() || symbolData.isFutureOption())) {
                        editable = true;
                    }
                }
            }
        }
        return editable;
    }
}

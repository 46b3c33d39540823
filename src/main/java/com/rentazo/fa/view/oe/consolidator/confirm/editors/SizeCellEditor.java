package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

/**
 * Edits an order quantity in a size spinner whose increment follows the row's symbol. The
 * component shown is the spinner, not the JTextField given to super; one spinner per editor is
 * reused for every cell.
 */
public class SizeCellEditor extends DefaultCellEditor {
    private final SizeIncrementEditor sizeSpinner = new SizeIncrementEditor();
    /** The order field this editor edits. */
    private int key;

    public SizeCellEditor(int nKey) {
        super(new JTextField());
        key = nKey;
        this.setClickCountToStart(1);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // A null value or a value of any other type starts the spinner at 0.
        long size = 0;
        EnhancedJTable.setCurrentEditor(this);
        if (value instanceof IntegerAttribute) {
            size = ((IntegerAttribute) value).getInteger();
        } else if (value instanceof LongAttribute) {
            size = ((LongAttribute) value).getLong();
        } else if (value instanceof OEFieldLong) {
            size = ((OEFieldLong) value).getLongInteger();
        } else if (value instanceof Number) {
            size = ((Number) value).longValue();
        }

        TableModel model = table.getModel();
        if (model instanceof OrderDetailTableModel && row >= 0 && row < model.getRowCount()) {
            OrderConfirmRow order = ((OrderDetailTableModel) model).getRow(row);
            SymbolData symbolData = order.getSymbolData();
            if (symbolData != null) {
                sizeSpinner.setIncrement(symbolData);
            }
        }
        sizeSpinner.setFont(table.getFont());
        sizeSpinner.setValue(Integer.valueOf((int) size));
        return sizeSpinner;
    }

    /**
     * Returns the spinner's quantity as an Integer, which the row writes into the order's
     * quantity field.
     */
    public Object getCellEditorValue() {
        try {
            sizeSpinner.commitEdit();
        } catch (ParseException pe) {
            // Invalid text: the spinner keeps its last valid value.
        }
        return Integer.valueOf(sizeSpinner.getInteger());
    }
}

package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.data.ILFieldID;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell of the ticker format table: a field shows as its title, centred; an empty cell is blank.
 */
public class CustomFieldCellRenderer extends DefaultTableCellRenderer {

    public CustomFieldCellRenderer() {
        setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object shown = value instanceof ILFieldID ? ((ILFieldID) value).getTitle() : value;
        return super.getTableCellRendererComponent(table, shown == null ? "" : shown, isSelected, hasFocus, row, column);
    }
}

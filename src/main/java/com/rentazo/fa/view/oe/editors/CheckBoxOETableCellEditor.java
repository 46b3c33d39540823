package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Editor of the select columns (61728) of the order tables. A click toggles the box and stops
 * editing; the new state goes back to the table model as a boolean field of the cell's ID, which
 * the model stores in the row's message.
 */
public class CheckBoxOETableCellEditor extends DefaultCellEditor {
    private final JCheckBox checkBox;
    private int fieldID = OEMessageInfo.OE_SELECT_BUTTON;

    public CheckBoxOETableCellEditor() {
        super(new JCheckBox());
        checkBox = (JCheckBox) super.getComponent();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setVerticalAlignment(SwingConstants.CENTER);
        NSwingUtils.setMargin(checkBox, new Insets(0, 0, 0, 0));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof OEField) {
            fieldID = ((OEField) value).getID();
        }
        // A missing field starts unchecked.
        checkBox.setSelected(value instanceof OEFieldBoolean && ((OEFieldBoolean) value).getBoolean());
        return checkBox;
    }

    public Object getCellEditorValue() {
        return new OEFieldBoolean(fieldID, checkBox.isSelected());
    }
}

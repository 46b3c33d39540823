/*
 * Edits a basket boolean cell with a centred checkbox. A custom delegate turns the cell value into
 * the check state and returns it as a Boolean. The colours come from the table model's colour key
 * for the cell, with white as the default background.
 */
package com.rentazo.fa.view.oe.nbasket.editor;

import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.basket.BooleanOEBAD;
import com.rentazo.fa.view.oe.nbasket.NBasketTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class NBooleanBasketTableCellEditor extends DefaultCellEditor {

    public NBooleanBasketTableCellEditor() {
        super(new JCheckBox());
        // Replaced after the superclass constructor so setValue understands the basket's value
        // types as well as Boolean.
        delegate = new BooleanDelegate();
        JCheckBox component = (JCheckBox) getComponent();
        component.setBackground(Color.white);
        component.setHorizontalAlignment(SwingConstants.CENTER);
        setClickCountToStart(1);
    }

    public Object getCellEditorValue() {
        JCheckBox component = (JCheckBox) getComponent();
        boolean value = component.isSelected();

        // The primitive is autoboxed, so the table receives a Boolean.
        return value;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        Component editorComponent
                = super.getTableCellEditorComponent(table, value, isSelected, row, column);

        NBasketTableModel model = (NBasketTableModel) table.getModel();

        // If not specified, will default to white.  Note we set the foreground and background
        Color bgColor = null;
        Color fgColor = null;
        // Each cell can have its own colour key; a null or empty key gives the default colours.
        String key = model.getColorKeyStringAt(row, column);
        if (key != null && key.length() > 0) {
            bgColor = OEColorDefaults.getColor(key);
            // The foreground uses the key plus ".foreground": key "k" looks up "k.foreground".
            fgColor = OEColorDefaults.getColor(key + "." + "foreground");
        }
        // With no background colour found, the cell is black on white.
        if (bgColor == null) {
            bgColor = Color.white;
            fgColor = Color.black;
        }
        editorComponent.setBackground(bgColor);
        editorComponent.setForeground(fgColor);

        return editorComponent;
    }

    private class BooleanDelegate extends DefaultCellEditor.EditorDelegate {
        private BooleanDelegate() {
            super();
        }

        /**
         * Only Boolean, the exact string "true" and BooleanOEBAD can check the box; "TRUE", null
         * or any other type leaves it unchecked.
         */
        public void setValue(Object value) {
            JCheckBox checkBox = (JCheckBox) getComponent();
            boolean selected = false;
            if (value instanceof Boolean) {
                selected = ((Boolean) value);
            } else if (value instanceof String) {
                selected = value.equals("true");
            } else if (value instanceof BooleanOEBAD) {
                selected = ((BooleanOEBAD) value).getBooleanValue();
            }

            checkBox.setSelected(selected);
        }

        /**
         * Returns the current check state as a Boolean.
         */
        public Object getCellEditorValue() {
            JCheckBox checkBox = (JCheckBox) getComponent();
            return checkBox.isSelected();
        }
    }

}

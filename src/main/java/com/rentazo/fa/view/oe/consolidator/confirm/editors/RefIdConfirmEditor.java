/*
 * Edits a reference ID cell in a single-click text field. Only OEFieldString values get the
 * editor, filled with their display text and fully selected; other values return null. Whether
 * typing is allowed comes from an order entry setting rather than from the row, and it is read
 * again each time editing starts.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class RefIdConfirmEditor extends DefaultCellEditor {

    private final JTextField editor;

    public RefIdConfirmEditor(JTextField editor) {
        super(editor);
        this.editor = editor;
        this.editor.setEditable(true);
        this.setClickCountToStart(1); // This is usually 1 or 2.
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
            // The table and row are passed along, but the result depends only on the stored
            // setting.
            editor.setEditable( isCellEditable(table,row));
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

    private boolean isCellEditable(JTable table, int row) {
        boolean editable = false;
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // The setting is text parsed by Boolean.valueOf, so only a case-insensitive "true" enables
        // editing; a missing or other value leaves the field read-only.
        Boolean bAllowEditRefID =
            Boolean.valueOf(defaults.getProperty(null, "oe.key.refrence.id.allow.edit"));
        editable = bAllowEditRefID;
        return editable;
    }

}

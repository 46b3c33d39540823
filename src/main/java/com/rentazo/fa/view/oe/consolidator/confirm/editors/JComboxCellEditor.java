/*
 * A table cell editor that edits through the single combo box passed to its constructor and starts
 * on one click. For tables it lets DefaultCellEditor load the cell value into the combo and then
 * matches the table's font; for trees it hands back the combo as is.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;

public class JComboxCellEditor extends DefaultCellEditor {
    protected final JComboBox editor;

    public JComboxCellEditor(JComboBox editor) {
        super(editor);
        this.editor = editor;
        this.setClickCountToStart(1); // This is usually 1 or 2.

    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The super call is made for its effect of loading value into the combo; the combo itself
        // is then returned with the table font applied.
        super.getTableCellEditorComponent(table, value, isSelected, row,column);
        editor.setFont(table.getFont());
        return editor;
    }


    /* (non-Javadoc)
     * @see javax.swing.DefaultCellEditor#getTreeCellEditorComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int)
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value,
                                                boolean isSelected, boolean expanded, boolean leaf, int row) {
        // Unlike the table path, no value is loaded here, so the combo shows whatever it last
        // held.
        return editor;

    }


}

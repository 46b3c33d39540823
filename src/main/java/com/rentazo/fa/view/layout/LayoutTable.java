/*
 * A JTable that tells its LayoutTableModel about each row selection before applying it, and can
 * select the row holding a given layout properties object.
 */
package com.rentazo.fa.view.layout;

import com.rentazo.fa.data.properties.LayoutProperties;

import javax.swing.JTable;

public class LayoutTable
        extends JTable {

    public LayoutTable(LayoutTableModel model) {
        super(model);
    }

    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        LayoutTableModel model = (LayoutTableModel) getModel();
        // The model hears of the new row before the table's own selection changes.
        model.selectionChanged(rowIndex);

        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    public void clearSelection() {
        super.clearSelection();
    }

    public void selectLayoutRow(LayoutProperties lProperty) {
        LayoutTableModel model = (LayoutTableModel) getModel();
        int numLayouts = model.getLayoutList().size();
        for (int x = 0; x < numLayouts; x++) {
            // Matches by identity, so an equal copy selects nothing; with no match the selection
            // stays as it was.
            if (lProperty == model.getLayoutProperties(x)) {
                model.selectionChanged(x);
                super.setRowSelectionInterval(x, x);
                break;
            }
        }
    }
}

package com.rentazo.fa.view.algoGenetics.nodes;

import javax.swing.table.DefaultTableModel;

/**
 * The destination node's field table: each row a field and its setting, which the node writes
 * itself, and a last column holding the row's edit button, the only cell the user can act on.
 */
public class DestNodeTableModel extends DefaultTableModel {

    private static final int BUTTON_COLUMN = 2;

    public DestNodeTableModel(Object[][] rowData, String[] columnNames) {
        super(rowData, columnNames);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == BUTTON_COLUMN;
    }
}

package com.rentazo.fa.printing;

import javax.swing.JTable;

/**
 * Class to hold information about JTable objects that this application would want to print
 */

public class PrintableTable {

    private JTable table;
    private int[] selectedRows;
    private String title;

    /**
     * Keeps all three values as passed; the row array is not copied, so later changes by the
     * caller show here.
     */
    public PrintableTable(JTable table, int[] selectedRows, String title) {
        this.table = table;
        this.selectedRows = selectedRows;
        this.title = title;
    }

    public JTable getTable() {
        return table;
    }

    public int[] getSelectedRows() {
        return selectedRows;
    }

    public String getTitle() {
        return title;
    }
}

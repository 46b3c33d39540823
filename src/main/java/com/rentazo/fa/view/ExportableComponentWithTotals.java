package com.rentazo.fa.view;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Interface to define the required behavior of tables
 * which export itself to a file.
 */

public interface ExportableComponentWithTotals extends ExportableComponent
{
    /**
     * A separate totals table and model, exported alongside the main ones.
     */
    public TableModel getExportableTableModelTotals();
    public JTable getExportableTableTotals();
}

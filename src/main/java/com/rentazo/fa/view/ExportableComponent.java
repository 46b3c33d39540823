/*
 * Lets a view hand over its table, its full model and a selection-only model for export.
 */
package com.rentazo.fa.view;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public interface ExportableComponent
{
    public TableModel getExportableTableModel();
    public TableModel getExportableTableModelSelected();
    public JTable getExportableTable();
}

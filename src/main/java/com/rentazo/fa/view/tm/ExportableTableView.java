package com.rentazo.fa.view.tm;

import java.util.Optional;

import javax.swing.JTable;

/**
 * Interface for a view that can supply tables for export.
 */
public interface ExportableTableView {

    /**
     * @return the table to export, if present
     */
    Optional<JTable> getPromptForExportTable();

    /**
     * @param promptParent the table the prompt is made for
     * @return the table to export, if present
     */
    Optional<JTable> getPromptForExportTable(final JTable promptParent);

    /**
     * @return the selected table, or empty if the default table should be used
     */
    Optional<JTable> getSelectedExportTable();
}

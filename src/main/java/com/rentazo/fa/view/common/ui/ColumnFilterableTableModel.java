package com.rentazo.fa.view.common.ui;

import java.util.HashMap;

/**
 * Implemented by table models that hold filter values per column index.
 */
public interface ColumnFilterableTableModel {
    // Return the HashMap object from the model
    HashMap<String, Object> getFilteredColumns();

    // Add a filter value for this column
    void addToFilteredColumns(int column, Object value);

    void removeFilteredColumn(int column);

    void clearFilteredColumns();

    // Get the filter values for this column.
    Object getFilterValuesByColumn(int column);

    // Get column index from column name
    int getColumnIndexFromName(String columnName);

}

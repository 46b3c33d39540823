package com.rentazo.cache.table.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * One row read from a cache table: its columns in query order.
 */
public class RowData {

    private final List<ColumnData> row;

    public RowData() {
        this(new ArrayList<>());
    }

    public RowData(List<ColumnData> row) {
        this.row = row;
    }

    public List<ColumnData> getRow() {
        return row;
    }

    public int size() {
        return row.size();
    }

    @Override
    public String toString() {
        return row.toString();
    }
}

package com.rentazo.cache.table.manager;

/**
 * One column value of a cache table row or query parameter, kept as text. The third value is
 * the column's SQL type (see CacheUtil.getTableData) or, for a query parameter, "PART_OF_IN" when
 * the value belongs to an IN list (see Queries).
 */
public class ColumnData {

    private final String columnName;
    private final String columnData;
    private final String columnType;

    public ColumnData(String columnName, String columnData) {
        this(columnName, columnData, null);
    }

    public ColumnData(String columnName, String columnData, String columnType) {
        this.columnName = columnName;
        this.columnData = columnData;
        this.columnType = columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnData() {
        return columnData;
    }

    public String getColumnType() {
        return columnType;
    }

    @Override
    public String toString() {
        return columnName + "=" + columnData;
    }
}

package com.rentazo.fa.data.tm.layout;

import com.rentazo.fa.data.SettingsData;

/**
 * The columns of a table in a layout: how many there are, the field and width of each, and which
 * columns the table is sorted by, in order, with each column's direction. Keys are
 * "&lt;layoutName&gt;.columns.size", "&lt;layoutName&gt;.columns.&lt;index&gt;.field_id",
 * "&lt;layoutName&gt;.columns.&lt;index&gt;.width", "&lt;layoutName&gt;.columns.&lt;index&gt;.reversed",
 * "&lt;layoutName&gt;.sorted.size" and "&lt;layoutName&gt;.sorted.&lt;index&gt;".
 */
public class ColumnTMLayout extends TMLayout {

    static final String COLUMNS_LID = "columns";
    static final String SORTED_LID = "sorted";
    static final String SIZE_LID = "size";
    static final String FIELD_ID_LID = "field_id";
    static final String WIDTH_LID = "width";
    static final String REVERSED_LID = "reversed";

    /** The width of a column the layout has no width for. */
    public static final int DEFAULT_WIDTH = 75;

    private final SettingsData settingsData;

    public ColumnTMLayout(String layoutName, SettingsData settingsData) {
        super(layoutName);
        this.settingsData = settingsData;
    }

    public int getSize() {
        return settingsData.getInt(layoutId(COLUMNS_LID, SIZE_LID), 0);
    }

    public void setSize(int size) {
        settingsData.putInt(layoutId(COLUMNS_LID, SIZE_LID), size);
    }

    /**
     * @return the layout id of the column's field, or "" if the layout has none
     */
    public String getFieldId(int columnIndex) {
        return settingsData.get(columnId(columnIndex, FIELD_ID_LID), "");
    }

    public void setFieldId(int columnIndex, String fieldId) {
        settingsData.put(columnId(columnIndex, FIELD_ID_LID), fieldId);
    }

    public int getWidth(int columnIndex) {
        return settingsData.getInt(columnId(columnIndex, WIDTH_LID), DEFAULT_WIDTH);
    }

    public void setWidth(int columnIndex, int width) {
        settingsData.putInt(columnId(columnIndex, WIDTH_LID), width);
    }

    /**
     * @return the number of columns the table is sorted by
     */
    public int getSortedSize() {
        return settingsData.getInt(layoutId(SORTED_LID, SIZE_LID), 0);
    }

    public void setSortedSize(int sortedSize) {
        settingsData.putInt(layoutId(SORTED_LID, SIZE_LID), sortedSize);
    }

    /**
     * @param sortIndex the place of the column among the sort columns, 0 for the first
     * @return the index of that column in the table, or -1 if the layout has none
     */
    public int getSortedIndex(int sortIndex) {
        return settingsData.getInt(layoutId(SORTED_LID, String.valueOf(sortIndex)), -1);
    }

    public void setSortedIndex(int sortIndex, int columnIndex) {
        settingsData.putInt(layoutId(SORTED_LID, String.valueOf(sortIndex)), columnIndex);
    }

    /**
     * @return true if the column sorts in reverse order
     */
    public boolean getIsReversed(int columnIndex) {
        return settingsData.getBoolean(columnId(columnIndex, REVERSED_LID), false);
    }

    public void setIsReversed(int columnIndex, boolean isReversed) {
        settingsData.putBoolean(columnId(columnIndex, REVERSED_LID), isReversed);
    }

    private String columnId(int columnIndex, String property) {
        return lid(layoutName, COLUMNS_LID, String.valueOf(columnIndex), property);
    }
}

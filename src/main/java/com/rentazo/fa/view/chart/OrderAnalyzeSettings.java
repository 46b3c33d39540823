/*
 * Reads a saved column layout for the order-analyze table from SettingsData into two parallel
 * lists, where entry i of the ids list matches entry i of the widths list.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.SettingsData;

import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the order analyze settings by keeping the orderAnalyze column
 * id's and the orderAnalyze column widths loaded from a saved layout.
 * 
 */
public class OrderAnalyzeSettings {

    private static final String ORDER_DETAIL_COLUMNS = "ODColumns";

    private List<Integer> columnIds;

    private List<Integer> columnWidths;

    public OrderAnalyzeSettings() {
        columnIds = new ArrayList<Integer>();
        columnWidths = new ArrayList<Integer>();
    }

    /**
     * Keys are name + "ODColumns" + "ColumnCount", "ColumnId" + i and "Width" + i. A missing count
     * loads nothing, a missing id gives -1 and a missing width gives 50. Each call appends to the
     * existing lists and never clears them.
     */
    public void loadLayout(String name, SettingsData layout) {
        int columnCount = layout.getInt(name + ORDER_DETAIL_COLUMNS + "ColumnCount", 0);
        for (int i = 0; i < columnCount; i++) {
            int id = layout.getInt(name + ORDER_DETAIL_COLUMNS + "ColumnId" + i, -1);
            int width = layout.getInt(name + ORDER_DETAIL_COLUMNS + "Width" + i, 50);
            columnIds.add(id);
            columnWidths.add(width);
        }
    }

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public List<Integer> getIds() {
        return columnIds;
    }                                                                              

    public List<Integer> getWidths() {
        return columnWidths;
    }
}

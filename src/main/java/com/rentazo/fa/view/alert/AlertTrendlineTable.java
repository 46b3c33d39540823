/*
 * Alert table for trendlines that picks a cell renderer per model column and saves and restores
 * column widths and sort order through SettingsData. Model column 5 uses the scheme renderer,
 * column 0 the checkbox renderer and every other column the default one. saveLayout and loadLayout
 * build the same keys from the layout name, "Table" and a column index, so the two must change
 * together.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.SettingsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class AlertTrendlineTable extends AlertTable {

    private static final String LAYOUT_ID = "Table";

    public AlertTrendlineTable(TableModel model) {
        super(model);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // The current color scheme is pushed into all three renderers on every call, so a new
        // scheme applies before any cell is drawn.
        if (colorScheme != null) {
            defaultCellRenderer.setColorScheme(colorScheme);
            schemeCellRenderer.setColorScheme(colorScheme);
            checkBoxCellRenderer.setColorScheme(colorScheme);
        }
        // Choosing by model index keeps each renderer on its column after the user drags columns
        // into a new order.
        int modelColumn = convertColumnIndexToModel(column);
        if (modelColumn == 5) {
            return schemeCellRenderer;
        } else if (modelColumn == 0) {
            return checkBoxCellRenderer;
        }

        return defaultCellRenderer;
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        TableColumnModel columnModel = getColumnModel();

        HashMap<Integer, String> sortMap = new HashMap<Integer, String>();
        // Sort orders are first gathered per model column so that each one can be found while the
        // columns are walked in view order.
        List<? extends RowSorter.SortKey> keys = getRowSorter().getSortKeys();
        for (RowSorter.SortKey key : keys) {
            String sortKeyName = key.getSortOrder().name();
            int column = key.getColumn();
            sortMap.put(column, sortKeyName);
        }

        // Keys follow the pattern name + "Table" + "Col" + the column's model index. For name
        // "alerts", model column 2's width goes under "alertsTableCol2" and its sort order name,
        // such as "ASCENDING", under "alertsTableCol2SortKey".
        int colCount = columnModel.getColumnCount();
        layout.putInt(name + LAYOUT_ID + "NumCols", colCount);
        for (int i = 0; i < colCount; i++) {
            TableColumn column = columnModel.getColumn(i);
            int modelIndex = column.getModelIndex();
            int width = column.getWidth();
            layout.putInt(name + LAYOUT_ID + "Col" + modelIndex, width);
            String sortKeyName = sortMap.get(modelIndex);
            if (sortKeyName != null) {
                layout.put(name + LAYOUT_ID + "Col" + modelIndex + "SortKey", sortKeyName);
                System.out.println("Saving sort " + modelIndex + " " + sortKeyName);
            }
        }

        columnModel.getColumn(0).getWidth();
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        TableColumnModel columnModel = getColumnModel();
        int columnCount = columnModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            // -1 marks a column with no saved width, and such a column also gets no sort order
            // restored.
            int width = layout.getInt(name + LAYOUT_ID + "Col" + i, -1);
            if (width >= 0) {
                TableColumn column = columnModel.getColumn(i);
                if (column != null) {
                    column.setPreferredWidth(width);
                }

                String sortId = layout.get(name + LAYOUT_ID + "Col" + i + "SortKey", null);
                if (sortId != null) {
                    // valueOf turns the saved enum name, such as "DESCENDING", back into a
                    // SortOrder.
                    SortOrder sortOrder = SortOrder.valueOf(sortId);
                    sortKeys.add(new RowSorter.SortKey(i, sortOrder));
                }

            }
        }

        // The whole list replaces any current sorting, and an empty list leaves the table
        // unsorted.
        getRowSorter().setSortKeys(sortKeys);
    }

}

/*
 * Holds the rows of a grouped trade table, newest first at index 0, and turns each row into cell
 * values by column property name. A static catalog of nine column definitions is built once and
 * shared by every instance; the constructor shows the catalog's default-selected entries, and
 * setColumns keeps a local copy of the property list that getPropertyValue reads. The view's
 * preferences must be in place before addRowData is called, because they decide whether old
 * trade/bid/ask rows are trimmed by row count or by time span. Trimming happens before the new row
 * is inserted, and a single table event is fired afterwards.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class TSGroupTableModel extends ArrayListTableModel<TSGroupRowData>
                        implements TableColumnModelListener, TSGroupConstants {

    /**
     * Catalog of every column that can be shown, in defaultIndex order; it is static, so all
     * models share it.
     */
    private static List<TableField> availableTableFields = new ArrayList<>();
    /**
     * Same catalog keyed by property name, filled by the static block; lookups of unknown names
     * return null.
     */
    private static Map<String, TableField> availableTableFieldsMap = new HashMap<>();
    /**
     * Local copies of the column headers and properties last given to setColumns; getPropertyValue
     * reads the property list to see whether the "type" column is on screen.
     */
    private ArrayList<String> myHeaderList = new ArrayList<>();
    private ArrayList<String> myPropertyList = new ArrayList<>();
    private TSGroupTableView tsView;
    /**
     * Taken from the view in the constructor and replaceable through setPreferences; addRowData
     * reads its tick-count and time-duration limits.
     */
    private TSGroupPreferences prefs = null;

    /*
     * The defaultIndex is the order the fields are created.
     */
    public static class TableField {
        private final int defaultIndex;
        private final boolean defaultSelected;
        private final String displayName;
        private final String propertyName;
        /**
         * Used by initColumnWidths, which passes it to NSwingUtils twice, in both width arguments.
         */
        private final int preferredWidth;

        TableField(final int defaultIndex, final boolean defaultSelected, final String displayName,
                final String propertyName, final int prefWidth) {
            this.defaultIndex = defaultIndex;
            this.defaultSelected = defaultSelected;
            this.displayName = displayName;
            this.propertyName = propertyName;
            this.preferredWidth = prefWidth;
        }

        public int getDefaultIndex() {
            return defaultIndex;
        }

        public boolean isDefaultSelected() {
            return defaultSelected;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public int getPreferredWidth() {
            return preferredWidth;
        }
    }

    static {
        // Create the static list of available columns available to be viewed.
        availableTableFields.add(new TableField(0, true, HDR_TIME, "time", 70));
        availableTableFields.add(new TableField(1, true, HDR_SYMBOL, "symbol", 100));
        availableTableFields.add(new TableField(2, true, HDR_TRADE_PRICE, "tradePrice", 90));
        availableTableFields.add(new TableField(3, true, HDR_TRADE_SIZE, "tradeSize", 70));
        // From here on the fields start hidden, so a new model shows only time, symbol, trade
        // price and trade size.
        availableTableFields.add(new TableField(4, false, HDR_TRADE_F_SIZE, "tradeFSize", 90));
        availableTableFields.add(new TableField(5, false, HDR_TYPE, "type", 70));
        availableTableFields.add(new TableField(6, false, HDR_CENTER, "center", 90));
        availableTableFields.add(new TableField(7, false, HDR_VALUE_SYMBOL, "valueSymbol", 120));
        availableTableFields.add(new TableField(8, false, HDR_VALUE_PREF, "valuePref", 120));

        // Create the static map of all the available columns for easy lookups.
        for (TableField field : availableTableFields) {
            // Property names are the keys, so a second field with the same property name would
            // replace the first here.
            availableTableFieldsMap.put(field.getPropertyName(), field);
        }
    }

    /**
     * Returns the shared static list itself, so any change a caller makes is seen by every model.
     */
    public static List<TableField> getAvailableTableFields() {
        return availableTableFields;
    }

    /**
     * Returns null for property names not in the catalog; initColumnWidths relies on that to skip
     * such columns.
     */
    public static TableField getAvailableTableField(final String propertyName) {
        return availableTableFieldsMap.get(propertyName);
    }

    /**
     * Reads the preferences from the view, then shows only the default-selected fields, in catalog
     * order.
     */
    public TSGroupTableModel(final TSGroupTableView tsView) {
        this.tsView = tsView;
        this.prefs = tsView.getPreferences();

        // Add the columns that are in the default list of those to be shown
        List<TableField> defaultTableFields = new ArrayList<>();
        for (TableField field : availableTableFields) {
            if (field.isDefaultSelected()) {
                defaultTableFields.add(field);
            }
        }
        setColumns(defaultTableFields);
        setDefaultEditable(false);
        setDefaultAlignment(SwingConstants.LEFT);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    public void setPreferences(final TSGroupPreferences prefs) {
        this.prefs = prefs;
    }

    @Override
    public void initColumnWidths(final JTable table) {
        // Initialize the column widths.
        int numOfColumns = table.getColumnCount();
        // c is a view index; it is converted to a model index because the user may have reordered
        // the columns.
        for (int c = 0; c < numOfColumns; c++) {
            // Get the width from a matching TableField
            int modelColumn = table.convertColumnIndexToModel(c);
            String columnProp = getColumnProperty(modelColumn);
            TableField field = getAvailableTableField(columnProp);
            // Columns whose property is not in the catalog keep whatever width the table already
            // gave them.
            if (field != null) {
                int width = field.getPreferredWidth();
                NSwingUtils.setColumnPreferredWidth(table, c, width, width);
            }
        }
    }

    /**
     * Builds parallel lists in the order given, so header i always labels property i.
     */
    public void setColumns(final List<TableField> tableFields) {
        List<String> headerList = new ArrayList<>();
        List<String> propertyList = new ArrayList<>();
        for (TableField field : tableFields) {
            headerList.add(field.getDisplayName());
            propertyList.add(field.getPropertyName());
        }
        setColumns(headerList, propertyList);
    }

    @Override
    public void setColumns(final List<String> headerList, final List<String> propertyList) {
        // The identity check matters when the caller passes this model's own list: clearing it
        // first would empty the source before addAll copied it.
        if (this.myHeaderList != headerList) {
            this.myHeaderList.clear();
            this.myHeaderList.addAll(headerList);
        }
        if (this.myPropertyList != propertyList) {
            this.myPropertyList.clear();
            this.myPropertyList.addAll(propertyList);
        }
        super.setColumns(headerList, propertyList);
    }

    @Override
    protected Object getPropertyValue(final TSGroupRowData data, final String property) {
        Object value = null;
        if (data != null) {
            // Message rows show their message in every column, whatever the property.
            if (data.isMessageRow()) {
                return data.getMessage();
            } else {
                switch (property) {
                    case "time":
                        value = data.getTime();
                        // For new-high or new-low rows, the time cell shows the row type instead
                        // when the "type" column is hidden. With only time and symbol shown, the
                        // type still stays visible.
                        if (data.isNewHighRow() || data.isNewLowRow()) {
                            if (!this.myPropertyList.contains("type")) {
                                value = data.getType();
                            }
                        }
                        break;
                    case "symbol":
                        value = data.getSymbolDisplay();
                        break;
                    case "tradePrice":
                        value = data.getTradePrice();
                        break;
                    case "tradeSize":
                        value = data.getTradeSize();
                        break;
                    case "tradeFSize":
                        value = data.getTradeSizeF();
                        break;
                    case "type":
                        value = data.getType();
                        break;
                    case "center":
                        value = data.getCenter();
                        break;
                    case "valuePref":
                        value = data.getValuePref();
                        break;
                    case "valueSymbol":
                        value = data.getValueSymbol();
                        break;
                    // Unknown properties give null, which shows as an empty cell.
                    default:
                        break;
                }
            }
        }
        return value;
    }

    @Override
    protected void setPropertyValue(final TSGroupRowData obj, final String property, final Object value) {
        // we are not editing this table.
        return;
    }

    public TSGroupRowData getRowData(final int row) {
        return super.getObjectAt(row);
    }

    /**
     * Returns the nearest older trade/bid/ask row with the same symbol key (compared ignoring
     * case). Returns null when the given row is not such a row, has no key, or has no match.
     */
    public TSGroupRowData getPrevTradePriceData(final int row) {
        TSGroupRowData foundPrevData = null;
        TSGroupRowData data = getRowData(row);
        if (data != null && data.getSymbolDataKey() != null && data.isTradeBidAskRow()) {
            // Search the table for data that is for the same symbol as
            // our row, and is below our row.
            String sdKey = data.getSymbolDataKey();
            // Starts below the row because rows are ordered newest first, so higher indexes are
            // older.
            for (int r = row + 1; r < getRowCount(); ++r) {
                TSGroupRowData olderData = super.getObjectAt(r);
                if (olderData != null && olderData.isTradeBidAskRow() && olderData.isTradeBidAskRow()
                                && sdKey.equalsIgnoreCase(olderData.getSymbolDataKey())) {
                    foundPrevData = olderData;
                    break;
                }
            }
        }
        return foundPrevData;
    }

    /**
     * Only trade/bid/ask rows cause trimming; any other row is inserted without removing anything.
     */
    public void addRowData(final TSGroupRowData data) {
        boolean rowsRemoved = false;
        if (data.isTradeBidAskRow()) {
            if (prefs.isUseTickCount()) {
                // Removes rows until the count is below the maximum, so that after the insert it
                // equals the maximum. With a maximum of 500 and 500 rows, one row is removed and
                // the insert brings the count back to 500.
                while (getRowCount() >= prefs.getMaxNumTicks()) {
                    // We don't want to fire an event yet because we are going to keep
                    // removing data until it hits the max of allowed rows.
                    removeLastRow(false);
                    rowsRemoved = true;
                }
            } else if (getRowCount() > 1) { // We need at least 1 row in the table.
                // Get the oldest trade bid ask data row
                int index = getRowCount() - 1;
                TSGroupRowData oldest = null;
                // Scans upward from the bottom but stops at index 1, so the top row is never taken
                // as the oldest.
                for (; index >= 1; --index) {
                    TSGroupRowData tmp = super.getObjectAt(index);
                    if (tmp != null && tmp.isTradeBidAskRow()) {
                        oldest = tmp;
                        break;
                    }
                }

                if (oldest != null) {
                    long oldestTimestamp = oldest.getTimeStamp();
                    long dataTimestamp = data.getTimeStamp();
                    // Remove rows whose timestamp is too old.
                    while ((dataTimestamp - oldestTimestamp) > prefs.getMaxTimeDuration()) {
                        // We don't want to fire an event yet because we are going to keep
                        // removing data until the oldest row is within the allowed duration.
                        removeLastRow(false);
                        rowsRemoved = true;
                        // Stops once only one row is left.
                        if (getRowCount() <= 1) {
                            break;
                        }

                        // Get the oldest trade bid ask data row
                        oldest = null;
                        index = getRowCount() - 1;
                        for (; index >= 1; --index) {
                            TSGroupRowData tmp = super.getObjectAt(index);
                            if (tmp != null && tmp.isTradeBidAskRow()) {
                                oldest = tmp;
                                break;
                            }
                        }
                        // No trade/bid/ask row remains below the top, so nothing is left to
                        // compare.
                        if (oldest == null) {
                            break;
                        }
                        oldestTimestamp = oldest.getTimeStamp();
                    }
                }
            }
        }

        // Place the newest data at the top of the list
        super.insertObject(0, data);
        // After removals, one data-changed event covers both the deletions and the insert;
        // otherwise only row 0 is reported as inserted.
        if (rowsRemoved) {
            fireTableDataChanged();
        } else {
            fireTableRowsInserted(0, 0);
        }
    }

    public void removeAllRows() {
        int oldSize = getRowCount();
        if (oldSize != 0) {
            super.clearObjectList();
        }
    }

    public void removeRow(final int index) {
        super.deleteObject(index);
    }

    /**
     * doFire false lets addRowData remove several rows and report them all in one later event.
     */
    public void removeLastRow(final boolean doFire) {
        int lastIndex = super.getRowCount() - 1;
        if (lastIndex >= 0) {
            super.deleteObject(lastIndex);
            if (doFire) {
                fireTableRowsDeleted(lastIndex, lastIndex);
            }
        }
    }

    /**
     * The column-model listener methods ignore every event.
     */
    @Override
    public void columnAdded(final TableColumnModelEvent e) {
        return;
    }

    @Override
    public void columnMarginChanged(final ChangeEvent e) {
        return;
    }

    @Override
    public void columnMoved(final TableColumnModelEvent e) {
        return;
    }

    @Override
    public void columnRemoved(final TableColumnModelEvent e) {
        return;
    }

    @Override
    public void columnSelectionChanged(final ListSelectionEvent e) {
        return;
    }
}

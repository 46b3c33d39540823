/*
 * Backs the analytics table: each row is one field definition, the first three columns show a tick
 * box, the field id and its display name, and each later column is an order id first seen by
 * putRow. Values aren't stored here; getValueAt fetches each order cell from the AnalyticsFactory
 * by order id and field id, and only for ticked rows. Ticking a row also updates the set of field
 * ids that the dialog subscribes.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
class AnalyticsBrowserTableModel extends AbstractTableModel {
    /**
     * Number of fixed columns before the order columns; a column index minus this gives the index
     * into columnIds, so column 3 is the first order id.
     */
    int rowHeaderColCount = 3;

    AnalyticsBrowserDialog dlg;
    int rowCount = 0;
    AnalyticsField[] rowHeaders;
    Set<Integer> selectedFids = new HashSet<Integer>();
    /**
     * Tick state indexed by model row, not by field id, so it covers at most 200 definition rows;
     * it is filled with false so unboxing in getValueAt never meets null.
     */
    Boolean[] fids = new Boolean[200];
    boolean isActive = false;
    ArrayList<String> columnIds = new ArrayList<String>();

    public AnalyticsBrowserTableModel(AnalyticsBrowserDialog dlg) {
        this.dlg = dlg;
        for (int i = 0; i < fids.length; i++) {
            fids[i] = false;
        }
    }

    /**
     * Replaces all rows with the map's values in the map's iteration order; a null map is ignored.
     */
    public void setFields(Map<Integer, AnalyticsField> fields) {
        if (fields != null) {
            dlg.setStatus(fields.size() + " Field definition(s) received");
            rowCount = fields.size();
            rowHeaders = fields.values().toArray(new AnalyticsField[rowCount]);
            fireTableStructureChanged();
        }
    }

    /**
     * Drops every order column, leaving the three fixed ones; the values held by the factory are
     * not touched.
     */
    public void clearFieldValues() {
        columnIds.clear();
        fireTableDataChanged();
        fireTableStructureChanged();
    }

    /**
     * A new order id appends a column and needs a structure event; a known id only needs a data
     * event so the cells fetch fresh values.
     */
    public void putRow(Object data) {
        if (data instanceof AnalyticsField) {
            AnalyticsField f = (AnalyticsField) data;
            String orderId = f.getOrderId();
            if (columnIds.contains(orderId) == false) {
                columnIds.add(orderId);
                fireTableStructureChanged();
            } else {
                fireTableDataChanged();
            }
        }
    }

    public int getColumnCount() {
        return rowHeaderColCount + columnIds.size();
    }

    public Class<?> getColumnClass(int col) {
        if (col == 0) {
            return Boolean.class;
        } else if (col == 1) {
            return Integer.class;
        } else if (col >= rowHeaderColCount) {
            return AnalyticsField.class;
        } else {
            return String.class;
        }
    }

    public String getColumnName(int col) {
        if (col == 0) {
            return "Show?";
        } else if (col == 1) {
            return "Id";
        } else if (col == 2) {
            return "Field";
        }
        
        try {
            // Indices past the last order column fall back to a single space.
            return columnIds.get(col - rowHeaderColCount);
        } catch (Exception e) {
            return " ";
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    public boolean isCellEditable(int row, int col) {
        if (col == 0) {
            return true;
        }       
        return false;                
    }

    /**
     * Returns an empty string before definitions load and for order cells of unticked rows;
     * otherwise order cells get the factory's AnalyticsField for that order and field, which the
     * blink renderer draws.
     */
    public Object getValueAt(int row, int col) {
        if (rowHeaders != null) {
            if (col == 0) {
                return fids[row];
            } else if (col == 1) {
                return rowHeaders[row].getId();
            } else if (col == 2) {
                return rowHeaders[row].getDisplayName(); 
            } else {
                int fid = rowHeaders[row].getId();
                // the column name is the whole order id, which may itself hold a "/"
                String orderId = getColumnName(col);
                if (columnIds.contains(orderId) == false) {
                    fireTableStructureChanged();
                }
                if (fids[row]) {
                    AnalyticsField f = AnalyticsFactory.getInstance().getFieldValue(orderId, fid);
                    return f;
                }
            }
        }
        return "";
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (col == 0 && value instanceof Boolean) {
            fids[row] = (Boolean) value;
            if(fids[row] == true) {
                selectedFids.add(rowHeaders[row].getId());
            } else {
                selectedFids.remove(rowHeaders[row].getId());
            }
        }
    }

    /**
     * Returns the model's own set, not a copy, so later ticks change what a caller holds.
     */
    public Set<Integer> getSelectedFids(){
        return selectedFids;
    }
}

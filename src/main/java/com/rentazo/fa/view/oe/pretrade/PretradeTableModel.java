/*
 * Holds one Strategy per row and hands back that Strategy for every column, leaving cell content
 * to the renderers. Column count and names come from the owning table, and any strategy change
 * fires a full data-changed event.
 */
package com.rentazo.fa.view.oe.pretrade;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class PretradeTableModel extends DefaultTableModel implements StrategyChangeListener {

    private List<Strategy> rowData = new ArrayList<Strategy>();

    private JTable table;

    public PretradeTableModel(JTable table) {
        super();
        this.table = table;
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        Object data = null;
        // Rows outside 0 to size-1 give null instead of throwing.
        if (row >= 0 && row < rowData.size()) {
            data = rowData.get(row);
        }
        return data;
    }

    /**
     * Edits are discarded; nothing is stored through this method.
     */
    @Override
    public void setValueAt(final Object value, final int row, final int col) {
    }

    public void addStrategy(Strategy strategy) {
        // The model listens to each strategy it holds, so a change in any strategy refreshes the
        // table.
        strategy.addStrategyChangeListener(this);
        rowData.add(strategy);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        int size = 0;
        // rowData is still null while DefaultTableModel's constructor runs, because that runs
        // before this class's field initializers; the count is then 0.
        if (rowData != null) {
            size = rowData.size();
        }
        return size;
    }

    /**
     * Returns the live list, so callers see later additions.
     */
    public List<Strategy> getStrategies() {
        return rowData;
    }

    @Override
    public void strategyChanged() {
        fireTableDataChanged();
    }

    @Override
    public String getColumnName(int column) {
        return table.getColumnName(column);
    }

    @Override
    public int getColumnCount() {
        return table.getColumnCount();
    }
}

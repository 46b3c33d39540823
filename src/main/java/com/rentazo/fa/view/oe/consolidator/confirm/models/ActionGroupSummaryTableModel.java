package com.rentazo.fa.view.oe.consolidator.confirm.models;

import java.awt.EventQueue;
import java.math.BigDecimal;

/**
 * One-row summary of an action group: the exclude checkbox, which cascades to every order of the
 * group, and the totals of its order groups.
 */
public class ActionGroupSummaryTableModel extends EnhancedDefaultTableModel {
    private static final String[] COLUMNS = {"Exclude", "Original", "Executed", "Leaves", "Num Orders", "Value",
            "Net Value"};
    private static final Class<?>[] COLUMN_CLASSES = {Boolean.class, BigDecimal.class, BigDecimal.class,
            BigDecimal.class, Integer.class, BigDecimal.class, BigDecimal.class};
    private static final int ORIGINAL_COLUMN = 1;

    public ActionGroupSummaryTableModel() {
        super(COLUMNS, 1);
        putRowValues(0, 0, Boolean.FALSE, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, Integer.valueOf(0),
                BigDecimal.ZERO, BigDecimal.ZERO);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return COLUMN_CLASSES[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == 0;
    }

    /**
     * Writes the totals into the row. The change is announced from the event queue, so that it
     * also reaches the confirm panel's listeners when the totals are set while they handle
     * another change.
     */
    public void setData(final int row, BigDecimal original, BigDecimal executed, BigDecimal leaves, int count,
            BigDecimal value, BigDecimal netValue) {
        putRowValues(row, ORIGINAL_COLUMN, original, executed, leaves, Integer.valueOf(count), value, netValue);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (row < getRowCount()) {
                    fireTableRowsUpdated(row, row);
                }
            }
        });
    }

    public BigDecimal getOriginalQty() {
        return (BigDecimal) getValueAt(0, ORIGINAL_COLUMN);
    }

    public BigDecimal getExecutedQty() {
        return (BigDecimal) getValueAt(0, ORIGINAL_COLUMN + 1);
    }

    public BigDecimal getLeavesQty() {
        return (BigDecimal) getValueAt(0, ORIGINAL_COLUMN + 2);
    }

    public Integer getNumOrders() {
        return (Integer) getValueAt(0, ORIGINAL_COLUMN + 3);
    }

    public BigDecimal getValue() {
        return (BigDecimal) getValueAt(0, ORIGINAL_COLUMN + 4);
    }

    public BigDecimal getNetValue() {
        return (BigDecimal) getValueAt(0, ORIGINAL_COLUMN + 5);
    }
}

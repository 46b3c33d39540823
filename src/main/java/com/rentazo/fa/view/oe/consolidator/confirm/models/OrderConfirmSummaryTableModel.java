/*
 * Keeps one read-only row of six totals that callers overwrite through setData, which stores the
 * cells and then announces the row change at once on the calling thread.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.models;

import java.math.BigDecimal;

/**
 * One-row summary of the whole confirm panel: the totals over every action group.
 */
public class OrderConfirmSummaryTableModel extends EnhancedDefaultTableModel {
    private static final String[] COLUMNS = {"Original", "Executed", "Leaves", "Num Orders", "Value", "Net Value"};
    /**
     * Must match COLUMNS index for index; getColumnClass reads this array directly.
     */
    private static final Class<?>[] COLUMN_CLASSES = {BigDecimal.class, BigDecimal.class, BigDecimal.class,
            Integer.class, BigDecimal.class, BigDecimal.class};

    public OrderConfirmSummaryTableModel() {
        super(COLUMNS, 1);
        // Starts row 0 at zero so the table shows totals before the first setData.
        putRowValues(0, 0, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, Integer.valueOf(0), BigDecimal.ZERO,
                BigDecimal.ZERO);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return COLUMN_CLASSES[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public void setData(int row, BigDecimal original, BigDecimal executed, BigDecimal leaves, int count,
            BigDecimal value, BigDecimal netValue) {
        // Writes from column 0, so the argument order must follow COLUMNS; putRowValues fires
        // nothing, hence the explicit update below.
        putRowValues(row, 0, original, executed, leaves, Integer.valueOf(count), value, netValue);
        fireTableRowsUpdated(row, row);
    }
}

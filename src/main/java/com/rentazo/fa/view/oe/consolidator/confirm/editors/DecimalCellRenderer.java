package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a BigDecimal right-aligned with thousands separators and at most two decimals, so
 * quantities read as whole numbers and values as amounts.
 */
public class DecimalCellRenderer extends DefaultTableCellRenderer {
    private final DecimalFormat format = new DecimalFormat("#,##0.##");

    public DecimalCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof BigDecimal || value instanceof Number) {
            setText(format.format(value));
        } else {
            setText(value == null ? "" : value.toString());
        }
    }
}

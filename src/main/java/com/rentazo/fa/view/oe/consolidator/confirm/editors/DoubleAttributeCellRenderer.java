package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.oe.OEFieldDouble;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a price right-aligned, whether it comes as a Double, a double attribute or an order
 * field. The confirm tables' cell renderer then formats it with the symbol's price base.
 */
public class DoubleAttributeCellRenderer extends DefaultTableCellRenderer {
    private final NumberFormat format = NumberFormat.getNumberInstance();

    public DoubleAttributeCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(8);
    }

    @Override
    protected void setValue(Object value) {
        Double price = null;
        if (value instanceof DoubleAttribute) {
            price = Double.valueOf(((DoubleAttribute) value).getDouble());
        } else if (value instanceof OEFieldDouble) {
            price = Double.valueOf(((OEFieldDouble) value).getDouble());
        } else if (value instanceof Number) {
            price = Double.valueOf(((Number) value).doubleValue());
        }
        setText(price != null ? format.format(price) : (value == null ? "" : value.toString()));
    }
}

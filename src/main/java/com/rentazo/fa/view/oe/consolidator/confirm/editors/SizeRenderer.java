/*
 * Turns a quantity cell value into right-aligned text: setValue unwraps each known holder type to
 * a long and formats it with the default locale's integer format; anything else falls back to its
 * own text.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
import com.rentazo.fa.data.oe.OEFieldLong;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a quantity right-aligned with thousands separators, whether it comes as a number, an
 * integer attribute or an order field.
 */
public class SizeRenderer extends DefaultTableCellRenderer {
    private final NumberFormat format = NumberFormat.getIntegerInstance();

    public SizeRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        // Stays null for null and for unknown types, so null shows as empty text and other objects
        // show their toString.
        Long size = null;
        if (value instanceof IntegerAttribute) {
            size = Long.valueOf(((IntegerAttribute) value).getInteger());
        } else if (value instanceof LongAttribute) {
            size = Long.valueOf(((LongAttribute) value).getLong());
        } else if (value instanceof OEFieldLong) {
            size = Long.valueOf(((OEFieldLong) value).getLongInteger());
        } else if (value instanceof Number) {
            // Catches any other Number; longValue drops the fraction, so a BigDecimal of 12.7
            // shows as 12.
            size = Long.valueOf(((Number) value).longValue());
        }
        setText(size != null ? format.format(size) : (value == null ? "" : value.toString()));
    }
}

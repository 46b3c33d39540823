package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldTradeType;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an order side as its trade type text: a side field by its display string, a trade type
 * number by the matching side name, and text as it is.
 */
public class SideRenderer extends DefaultTableCellRenderer {

    public SideRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    protected void setValue(Object value) {
        String text;
        if (value instanceof OEField) {
            text = ((OEField) value).getDisplayString();
        } else if (value instanceof IntegerAttribute) {
            text = OEFieldTradeType.getDisplayString(false, false, ((IntegerAttribute) value).getInteger());
        } else if (value instanceof Number) {
            text = OEFieldTradeType.getDisplayString(false, false, ((Number) value).intValue());
        } else {
            text = value == null ? "" : value.toString();
        }
        setText(text);
    }
}

/*
 * Adds a market-data fallback to the order-field lookup: when the order gives no value, the symbol
 * attribute with the item's numeric ID is read instead and converted to a double, a calendar or a
 * string.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.fa.data.oe.OELogViewItem;

import java.util.GregorianCalendar;

public class OrderFieldWithMDValueProvider extends OrderFieldValueProvider {

    public OrderFieldWithMDValueProvider(OELogViewItem fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        Object oeValue = super.getValue(value);
        return oeValue != null ? oeValue : getValueFromSymbolAttributeData(value.getSadFromInt(fieldId.getID()));
    }

    /**
     * A NumberAD gives a double; a TimeAD keeps a GregorianCalendar as is but turns other values
     * into strings; any other attribute gives its toString, and a missing one gives null.
     */
    private Object getValueFromSymbolAttributeData(SymbolAttributeData sad) {
        if (sad instanceof NumberAD) {
            return ((NumberAD) sad).getDoubleValue();
        } else if (sad instanceof TimeAD) {
            Object timeValue = sad.getValue();
            if (timeValue instanceof GregorianCalendar) {
                return timeValue;
            }
            else if (timeValue != null) {
                return timeValue.toString();
            }
        } else if (sad != null) {
            return sad.toString();
        }
        return null;
    }

}

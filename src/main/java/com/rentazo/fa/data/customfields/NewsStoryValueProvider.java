/*
 * Returns the symbol attribute stored for this field as a GregorianCalendar, casting the
 * attribute's raw value directly rather than converting it to another calendar type.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolAttributeData;

import java.util.GregorianCalendar;

public class NewsStoryValueProvider extends CustomFieldValueProvider {

    public NewsStoryValueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        SymbolAttributeData sad = value.getSAD(fieldId);
        GregorianCalendar newsCal = (GregorianCalendar) sad.getValue();
        return newsCal;
    }

}

/*
 * Reads the symbol attribute for this field and returns its double value, or null when the symbol
 * has no attribute for it.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SymbolAttributeData;

public class NumberADValueProvider extends CustomFieldValueProvider {

    public NumberADValueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        SymbolAttributeData sad = value.getSAD(fieldId);
        return sad != null ? ((NumberAD) sad).getDoubleValue() : null;
    }
}

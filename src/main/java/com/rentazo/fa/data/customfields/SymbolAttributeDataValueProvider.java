/*
 * Returns the toString of a symbol's attribute for this field, or null when the symbol has no such
 * attribute.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolAttributeData;

public class SymbolAttributeDataValueProvider extends CustomFieldValueProvider {

    public SymbolAttributeDataValueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        SymbolAttributeData sad = value.getSAD(fieldId);
        return (sad != null ? sad.toString() : null);
    }
}

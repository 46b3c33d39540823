package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolAttributeData;

/**
 * Gives the value of a customer field of the symbol.
 */
public class CustomerFieldValueProvider extends CustomFieldValueProvider {

    public CustomerFieldValueProvider(FieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        final SymbolAttributeData sad = value.getSAD(fieldId);
        return sad != null ? sad.getValue() : null;
    }
}

package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.SymbolAttributeData;

/**
 * Gives the value another custom field has for the symbol.
 */
public class CustomADValueProvider extends CustomFieldValueProvider {

    public CustomADValueProvider(CustomFieldID fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        final SymbolAttributeData sad = value.getSAD(fieldId);
        return sad != null ? sad.getValue() : null;
    }
}

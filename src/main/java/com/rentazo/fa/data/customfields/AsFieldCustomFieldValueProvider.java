package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.script.scriptengine.providers.ValueProvider;

/**
 * Gives a custom field's script a symbol field as it is shown (its text), for a field named with
 * the "_asField" suffix.
 */
public class AsFieldCustomFieldValueProvider implements ValueProvider<SymbolWithOrder> {

    private final FieldID field;

    public AsFieldCustomFieldValueProvider(FieldID field) {
        this.field = field;
    }

    public FieldID getField() {
        return field;
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        final SymbolAttributeData sad = value.getSAD(field);
        return sad != null ? sad.toString() : null;
    }
}

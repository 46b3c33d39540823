package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.script.scriptengine.providers.ValueProvider;

/**
 * Gives a custom field's script the value of one field of a symbol or order.
 */
public abstract class CustomFieldValueProvider implements ValueProvider<SymbolWithOrder> {

    protected final FieldID fieldId;

    protected CustomFieldValueProvider(FieldID fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * @return the field whose value is given
     */
    public FieldID getField() {
        return fieldId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + fieldId + "]";
    }
}

package com.rentazo.fa.view.tm.table.tree;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

public enum EditableTargetField {
    /**
     * Each field is looked up by string key once, when the enum is loaded.
     */
    QUANTITY(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491")),
    PRICE(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65464")),
    DESTINATION(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42"));

    final TMField field;

    EditableTargetField(TMField fieldId) {
        this.field = fieldId;
    }

    /**
     * @param target
     *            the message to read the field from
     * @return the OEField of the message for this field
     */
    public OEField getUneditedOEField(OrderMessage target) {
        // Reads the raw field straight from the message by id, bypassing any user edit.
        return target.getOEField(field.getId());
    }

    /**
     * Calculates the value of this field from the specified provider.
     *
     * @param calculatorProvider
     *            the provider to calculate the value from
     * @return the calculated value
     */
    public CalculatorValue getUneditedCalculatorValue(CalculatorProvider calculatorProvider) {
        // Computes the value from the provider through the field itself, again ignoring edits.
        return field.calculateComponentValue(calculatorProvider);
    }

    public TMField getTMField() {
        return field;
    }
}

/*
 * Bundles what a custom field value provider reads: the symbol's data, the custom field being
 * evaluated and, optionally, an order message. Providers use its helpers to fetch symbol
 * attributes by FieldID or by raw ID, and order fields by ID. The calculator-based constructor
 * takes the symbol and order from a CalculatorProvider and sets the notify flag, which the other
 * constructors leave false.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;

public class SymbolWithOrder {

    private final SymbolData symbol;
    private final CustomFieldID customFieldId;
    private final OrderMessage order;
    private final boolean isNotifyOnValueReturned;

    public SymbolWithOrder(SymbolData symbol, CustomFieldID fieldId) {
        this(symbol, fieldId, null);
    }

    public SymbolWithOrder(SymbolData symbol, CustomFieldID fieldId, OrderMessage order) {
        this.symbol = symbol;
        this.customFieldId = fieldId;
        this.order = order;
        isNotifyOnValueReturned = false;
    }

    public SymbolWithOrder(CustomFieldID fieldId, CalculatorProvider calculator) {
        symbol = calculator.getSymbolData();
        this.customFieldId = fieldId;
        order = calculator.getOrderMessage();
        isNotifyOnValueReturned = true;
    }

    public SymbolData getSymbolData() {
        return symbol;
    }

    public OrderMessage getOrderMessage() {
        return order;
    }

    public boolean isNotifyOnValueReturned() {
        return isNotifyOnValueReturned;
    }

    public CustomFieldID getCustomFieldId() {
        return customFieldId;
    }

    public SymbolAttributeData getSAD(FieldID fieldId) {
        // Uses the FieldID's symbol attribute ID, whereas getSadFromInt takes a raw integer
        // directly.
        return symbol.getAttribute(fieldId.getSymbolAttributeID());
    }

    public SymbolAttributeData getSadFromInt(int fieldId) {
        return symbol.getAttribute(fieldId);
    }

    public OEField findField(int fieldId) {
        // With no order there is no field, so order-based providers see null rather than an
        // exception.
        return (order != null ? order.findField(fieldId) : null);
    }
}

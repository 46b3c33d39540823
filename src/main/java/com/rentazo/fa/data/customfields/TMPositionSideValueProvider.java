/*
 * Reports the position side of the order carried by a SymbolWithOrder as an integer computed by
 * SideValueCalculator, or returns null when there is no order.
 */
package com.rentazo.fa.data.customfields;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.field.SideValueCalculator;
import com.rentazo.fa.data.tm.field.TMField;

public class TMPositionSideValueProvider extends CustomFieldValueProvider {

    public TMPositionSideValueProvider(TMField fieldId) {
        super(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        final OrderMessage orderMessage = value.getOrderMessage();
        if (orderMessage == null) {
            return null;
        }
        return SideValueCalculator.sideValueAsInteger(orderMessage);
    }
}

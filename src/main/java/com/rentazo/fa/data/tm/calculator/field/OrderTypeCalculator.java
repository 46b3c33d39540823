package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.PendingQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;

/**
 * Order type for an order.  This looks at the OE_OTYPE field
 * and if non-null and if pending qty or completed qty > 0, it is
 * an open order.  If not, it is a history order.
 *
 */
public class OrderTypeCalculator extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
        return calculateOrderType(fid, calculatorProvider);
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
        // Only a single-order composite has an order type.
        Collection<OrderCalculatorProvider> orders = compositeProvider.getOrders();
        if (orders.size() == 1) {
            return calculateComponentValue(fid, orders.iterator().next());
        }
        // Empty or multi-order composites get a null value.
        return CalculatorValues.nullValue(fid);
    }

    private CalculatorValue calculateOrderType(TMField fid, CalculatorProvider calculatorProvider) {
        // Look at OE_OTYPE, if we have it,
        // and we have pending executable quantity or completed quant (i.e. we are open) return
        // the order type name.
        OEFieldLong orderTypeField = calculatorProvider.getOrderMessage().getOEFieldLong(OEFieldIDs.iOE_OTYPE);
        // Without an OE_OTYPE field the result is null, whatever the quantities are.
        if (orderTypeField == null) {
            return CalculatorValues.nullValue(fid);
        }

        long pendingQuantity = PendingQuantityCalculator.pendingQuantity(calculatorProvider);
        // The pending and completed checks give the same name. Checking pending first only skips
        // the completed calculation.
        if (pendingQuantity > 0) {
            return CalculatorValues.stringValue(fid, OEFieldOrderType.mapOrderTypeName(orderTypeField.getInteger()));
        }

        int completedQuantity = CompletedQuantityCalculator.calculateCompletedQuantity(calculatorProvider.getOrderMessage());
        if (completedQuantity > 0) {
            return CalculatorValues.stringValue(fid, OEFieldOrderType.mapOrderTypeName(orderTypeField.getInteger()));
        }

        // Neither quantity is positive, so this is a history order with no type.
        return CalculatorValues.nullValue(fid);
    }
}

/*
 * Shows the FX type of an order as a display string taken from field 1133. A missing field gives a
 * null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.util.OEUtil;

import java.util.Collection;

public class FXTypeCalculator extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return calculateFXType(fid, calculatorProvider);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        final Collection<OrderCalculatorProvider> orders = compositeProvider.getOrders();
        // A composite shows a value only when it wraps exactly one order or heads an FX swap
        // multileg. In that case the first order supplies the value; otherwise the value is null.
        if (orders.size() != 1 && !compositeProvider.isHeadFor(Multileg.FX_SWAP)) {
            return CalculatorValues.nullValue(fid);
        } else {
            return calculateComponentValue(fid, orders.iterator().next());
        }

    }

    private CalculatorValue calculateFXType(final TMField fid, final CalculatorProvider calculatorProvider) {
        final OEFieldLong fxTypeField = calculatorProvider.getOrderMessage().getOEFieldLong(1133);
        if (fxTypeField == null) {
            return CalculatorValues.nullValue(fid);
        } else {
            return CalculatorValues.stringValue(fid, OEUtil.getFXTypeDisplayString(fxTypeField));
        }
    }

}

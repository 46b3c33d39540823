/*
 * Flags an order as partial when its completed quantity, from CompletedQuantityCalculator, is
 * above zero. For composites with synthetics only the multileg orders are checked, and any one of
 * them with a completed quantity above zero makes the composite partial; other composites use the
 * inherited handling from AbstractCalculator.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

public class PartialCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField field,
            CalculatorProvider calculatorProvider) {
        // A zero or negative completed quantity gives false.
        return CalculatorValues.booleanValue(field,
                CompletedQuantityCalculator.calculateCompletedQuantity(
                        calculatorProvider.getOrderMessage()) > 0);
    }

    @Override
    public CalculatorValue calculateCompositeValue( TMField field,
            Composite composite ) {
        if ( composite.hasSynthetics() ) {
            // if any leg of multileg order has a completed quantity > 0 then it's partial
            boolean isPartial = composite.orderStream()
                .filter( Multileg.IS_MULTILEG_ANY_TYPE )
                .map( c -> c.getOrderMessage() )
                .anyMatch( m -> CompletedQuantityCalculator.calculateCompletedQuantity(m) > 0 );
            return CalculatorValues.booleanValue( field, isPartial );
        }
        return super.calculateCompositeValue(field, composite );
    }

}

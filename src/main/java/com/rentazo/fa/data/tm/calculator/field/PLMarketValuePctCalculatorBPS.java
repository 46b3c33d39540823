/*
 * Rescales the results of PLMarketValuePctCalculator from percent to basis points by multiplying
 * by 100, for single orders and composites alike; for example 2.5 percent becomes 250.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class PLMarketValuePctCalculatorBPS extends PLMarketValuePctCalculator {

    @Override
    public CalculatorValue calculateComponentValue( TMField field,
            CalculatorProvider calculatorProvider ) {
        // Relies on the parent's value being readable as a double before it is multiplied.
        CalculatorValue pctVal =
                super.calculateComponentValue( field, calculatorProvider );
        return CalculatorValues.doubleValue( field, pctVal.doubleValue() * 100 );
    }

    @Override
    public CalculatorValue calculateCompositeValue( TMField fid,
            Composite compositeProvider ) {
        CalculatorValue pctVal =
                super.calculateCompositeValue( fid, compositeProvider );
        return CalculatorValues.doubleValue( fid, pctVal.doubleValue() * 100 );
    }

}

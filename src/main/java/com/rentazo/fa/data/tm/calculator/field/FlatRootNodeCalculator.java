/*
 * Fills every column of a flattened hierarchy's root row with the fixed marker "->", whether the
 * row is a single component or a composite.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class FlatRootNodeCalculator implements Calculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return flatValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        return flatValue(fid);
    }

    /**
     * @return a place holder value for a flattened hierarchy.
     */
    public static CalculatorValue flatValue(TMField fieldID) {
        // The same string value is built for any field id, so the root row shows the marker in
        // each column.
        return CalculatorValues.stringValue(fieldID, "->");
    }

}

/*
 * Gives every row, single or composite, the same string value holding the ALL_TITLE text.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.FieldIDBundle;

public class RootCalculator implements Calculator {
    /**
     * Built lazily by allValue for the field of its first call, then shared by all instances and
     * fields.
     */
    static CalculatorValue ALL_VALUE = null;

    public RootCalculator() {
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return allValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        return allValue(fid);
    }

    /**
     * Both calculate methods delegate here, so component and composite rows return the identical
     * cached object.
     */
    public static CalculatorValue allValue(TMField fieldID) {
        if (ALL_VALUE == null) {
            ALL_VALUE = CalculatorValues.stringValue(fieldID, FieldIDBundle.ALL_TITLE);
        }
        return ALL_VALUE;
    }

}

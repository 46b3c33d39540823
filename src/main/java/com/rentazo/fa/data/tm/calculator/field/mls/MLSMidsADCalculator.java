/*
 * Symbol-attribute calculator for the given attribute id that shows composite values only on MLS
 * head rows. Every other composite gets a null value, and component values keep the inherited
 * behaviour.
 */
package com.rentazo.fa.data.tm.calculator.field.mls;

import com.rentazo.fa.data.tm.calculator.field.sad.SymbolADCalculator;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

public class MLSMidsADCalculator extends SymbolADCalculator {

    public MLSMidsADCalculator(int sadId) {
        //noinspection ConstantConditions
        super(null, sadId);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider) {

        if (!compositeProvider.isHeadFor(Multileg.MLS)) {
            return CalculatorValues.nullValue(field);
        }
        return super.calculateCompositeValue(field, compositeProvider);
    }
}

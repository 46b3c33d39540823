package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Computes one trade manager field: its value for a single order or target row (the component),
 * and for a row that stands for several of them (the composite).
 */
public interface Calculator {

    /**
     * @param fid                the field computed
     * @param calculatorProvider the order or target of the row
     * @return the field's value for that row
     */
    CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider);

    /**
     * @param fid               the field computed
     * @param compositeProvider the orders and targets of the row
     * @return the field's value for the row
     */
    CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider);
}

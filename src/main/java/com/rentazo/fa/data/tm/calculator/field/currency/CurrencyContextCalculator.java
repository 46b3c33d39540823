package com.rentazo.fa.data.tm.calculator.field.currency;

import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * A calculator whose values are amounts of money, which it can give in a chosen currency.
 */
public interface CurrencyContextCalculator extends Calculator {

    /**
     * @return the field's value for the row, converted to the given currency
     */
    CalculatorValue calculateComponentCurrency(TMField fid, CalculatorProvider calculatorProvider, String currency);

    /**
     * @return the field's value for the rows of the composite, converted to the given currency
     */
    CalculatorValue calculateCompositeCurrency(TMField fid, Composite compositeProvider, String currency);
}

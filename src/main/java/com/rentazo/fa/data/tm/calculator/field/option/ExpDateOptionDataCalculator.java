/*
 * Fills the field with the string from getExpireDayOEString of the option data, after the base
 * class has confirmed an option symbol carrying complete option data.
 */
package com.rentazo.fa.data.tm.calculator.field.option;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class ExpDateOptionDataCalculator extends AbstractOptionDataCalculator {
    @Override
    CalculatorValue calculateOptionDataValue(TMField fieldId, OptionData optionData) {
        return CalculatorValues.stringValue(fieldId, optionData.getExpireDayOEString());
    }
}

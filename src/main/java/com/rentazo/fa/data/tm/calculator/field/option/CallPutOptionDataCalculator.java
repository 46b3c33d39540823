/*
 * Shows the call label when the option data reports a call and the put label in every other case,
 * relying on the base class for the option and completeness checks.
 */
package com.rentazo.fa.data.tm.calculator.field.option;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class CallPutOptionDataCalculator extends AbstractOptionDataCalculator {

    @Override
    CalculatorValue calculateOptionDataValue(TMField fieldId, OptionData optionData) {
        return CalculatorValues.stringValue(fieldId, optionData.isCall() ? OptionsStrings.CALL_LABEL : OptionsStrings.PUT_LABEL);
    }
}

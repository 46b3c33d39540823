/*
 * Gives option-only fields their values. A component's symbol must be an option carrying complete
 * option data under attribute 3868, and only then is the subclass hook asked for the value. Every
 * failed check, and a null result from the hook, becomes a null value.
 */
package com.rentazo.fa.data.tm.calculator.field.option;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Non-option symbols get nulls.
 */
public abstract class AbstractOptionDataCalculator extends AbstractCalculator {

    /**
     * Subclasses map option data to a value. It is called only with complete data and may return
     * null to get a null value.
     */
    abstract CalculatorValue calculateOptionDataValue(TMField fieldId, OptionData optionData);

    /**
     * {@inheritDoc}
     * Equities/Futures get nulls.
     */
    @Override
    public CalculatorValue calculateComponentValue(TMField fieldId, CalculatorProvider calculatorProvider) {
        final SymbolData symbolData = calculatorProvider.getSymbolData();
        if (!symbolData.isOption()) {
            return emptyValue(fieldId);
        }
        final OptionData optionData = calculateOptionData(calculatorProvider);
        if (optionData == null) {
            return emptyValue(fieldId);
        }
        if (!optionData.isComplete()) {
            return emptyValue(fieldId);
        }
        CalculatorValue value = calculateOptionDataValue(fieldId, optionData);
        return value == null ? emptyValue(fieldId) : value;
    }

    /**
     * Reads attribute 3868 of the provider's symbol as an OptionDataAD and returns its payload, or
     * null when the attribute is absent. The option and completeness checks are left to the
     * caller.
     */
    public static OptionData calculateOptionData(CalculatorProvider calculatorProvider) {
        final SymbolData symbolData = calculatorProvider.getSymbolData();
        OptionData optionData = null;
        final OptionDataAD adField = (OptionDataAD) symbolData.getAttribute(3868);
        if (adField != null) {
            optionData = (OptionData) adField.getValue();
        }
        return optionData;
    }

    private CalculatorValue emptyValue(TMField fid) {
        return CalculatorValues.nullValue(fid);
    }
}

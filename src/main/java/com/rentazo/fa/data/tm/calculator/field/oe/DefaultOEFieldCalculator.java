package com.rentazo.fa.data.tm.calculator.field.oe;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.List;

/**
 * Shows a field of the row's order or target message as it is: the first of the order entry
 * fields named that the message holds.
 */
public class DefaultOEFieldCalculator extends AbstractCalculator {

    private final ImmutableList<Integer> oeFieldIDs;

    public DefaultOEFieldCalculator(Integer... oeFieldIDs) {
        this.oeFieldIDs = ImmutableList.copyOf(oeFieldIDs);
    }

    /**
     * @return the order entry fields read, in the order they are tried
     */
    public List<Integer> getOEFieldIDs() {
        return oeFieldIDs;
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField tmField, CalculatorProvider calculatorProvider) {
        for (Integer oeFieldID : oeFieldIDs) {
            OEField oeField = calculatorProvider.getOEField(oeFieldID);
            if (oeField != null) {
                return CalculatorValues.oeFieldValue(tmField, oeField, calculatorProvider.getSymbolData());
            }
        }
        return CalculatorValues.nullValue(tmField);
    }
}

package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Calculator of values for selected field. {@code Composite}'s and target {@code CalculatorProvider}'s are handled as special
 * cases. For composites with more than one target the value is the number of target messages selected. For target messages a
 * {@code Boolean} value is returned.
 * 
 */
public class SelectExcludedCalculator extends AbstractCalculator {

    public SelectExcludedCalculator() {
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // Only target providers can be selected; every other provider yields false.
        return CalculatorProviders.isTargetProvider(calculatorProvider) ? CalculatorValues.booleanValue(fid, isSelected(calculatorProvider))
                : CalculatorValues.falseValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        boolean isSelected = false;
        int total = 0;

        Iterable<TargetCalculatorProvider> entries = compositeProvider.getTargets();

        for (TargetCalculatorProvider entry : entries) {
            CalculatorValue selectedValue = calculateComponentValue(fid, entry);
            // Non-boolean values are ignored and neither counted nor recorded.
            if (selectedValue.getBasicValueType() == CalculatorValue.BasicValueType.BOOLEAN) {
                // This keeps the last boolean seen, which matters only when there is at most one
                // target.
                isSelected = selectedValue.getBoolean();
                if (isSelected) {
                    total++;
                }
            }
        }
        // With more than one target the result is a count, e.g. 3 targets with 2 selected give 2.
        // With one target it is that target's boolean, and with none it is false.
        if (Iterables.size(entries) > 1) {
            return CalculatorValues.valueOf(fid, total);
        }
        else {
            return CalculatorValues.booleanValue(fid, isSelected);
        }
    }

    /**
     * Returns {@code true} if the order message contains the selected field and this field is set, returns {@code false}
     * otherwise
     * 
     * @param calculatorProvider provider of the order message
     * @return {@code true} if the target or entry is selected, {@code false} otherwise
     */
    static boolean isSelected(CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        // Field 61728 may be a boolean or a long; a long counts as selected only when it is
        // greater than 0.
        OEField field = message.findField(61728);
        if (field instanceof OEFieldBoolean) {
            return ((OEFieldBoolean) field).getBoolean();
        }
        else if (field instanceof OEFieldLong) {
            return ((OEFieldLong) field).getInteger() > 0;
        }
        else {
            return false;
        }
    }
}

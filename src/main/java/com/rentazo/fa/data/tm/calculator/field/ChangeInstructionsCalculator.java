/*
 * Produces an order's change instructions as a single line of text: the formatted message is split
 * on newlines and joined again with spaces. A group with targets sums its targets' values, and a
 * group without targets shows an empty string.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Calculator to return the Change Instructions
 */
public class ChangeInstructionsCalculator
        extends AbstractCalculator {
    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        if (compositeProvider.hasTargets()) {
            return CalculatorValues.sumValue(fid, compositeProvider.getTargets());
        }
        return CalculatorValues.stringValue(fid, "");
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        String info = calculateInfo(calculatorProvider);
        return CalculatorValues.valueOf(fid, info);
    }

    static String calculateInfo(CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        String changeMessage = OEServerMessageFormatter.formatMessage(message, 36981);
        // String.split drops trailing empty pieces, so "a\nb\n" becomes "a b". An inner blank line
        // keeps an empty piece, so "a\n\nb" becomes "a  b" with two spaces.
        return Arrays.stream(changeMessage.split("\n")).collect(Collectors.joining(" "));
    }
}

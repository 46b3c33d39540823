/*
 * Builds a composite's liquidity text by joining each child's component value with commas. The
 * children are the composite's targets when it has any, and otherwise its orders. Each child value
 * comes from the inherited analytics lookup, so only children whose value is a
 * StringCalculatorValue add text. For example, children giving "A", a number and "B" produce
 * "A,B". The component case is the inherited analytics lookup unchanged.
 */
package com.rentazo.fa.data.tm.calculator.field.analytics;

import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

public class LiquidityAnalyticsCalculator extends AnalyticsCalculator {

    public LiquidityAnalyticsCalculator(int fieldId) { super(fieldId); }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {

        // A pairs head flagged as an empty pairs header gets a null value before any child is
        // read.
        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }
        CalculatorValue value = null;
        StringBuilder parentLiquidityString = new StringBuilder();
        // Targets take priority. Orders are read only when there are no targets, and never in
        // addition to them.
        if (compositeProvider.hasTargets()) {
            for (AbstractCalculatorProvider entry : compositeProvider.getTargets()) {
                CalculatorValue entryValue = calculateComponentValue(fid, entry);
                if (entryValue instanceof StringCalculatorValue) {
                    // The separator is added only between two pieces, so there is no leading or
                    // trailing comma.
                    if (parentLiquidityString.length() > 0) {
                        parentLiquidityString.append(",");
                    }
                    parentLiquidityString.append(((StringCalculatorValue) entryValue).getDisplayString());
                }
            }
        } else if (compositeProvider.hasOrders()) {
            for (AbstractCalculatorProvider entry : compositeProvider.getOrders()) {
                CalculatorValue entryValue = calculateComponentValue(fid, entry);
                if (entryValue instanceof StringCalculatorValue) {
                    if (parentLiquidityString.length() > 0) {
                        parentLiquidityString.append(",");
                    }
                    parentLiquidityString.append(((StringCalculatorValue) entryValue).getDisplayString());
                }
            }
        }

        // When no child gives a string, the builder is still empty at this point, and that empty
        // text is what goes to valueOf.
        value = CalculatorValues.valueOf(fid, parentLiquidityString.toString());
        return value;
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // Delegates unchanged. The composite path above calls it once per child.
        return super.calculateComponentValue(fid, calculatorProvider);
    }
}

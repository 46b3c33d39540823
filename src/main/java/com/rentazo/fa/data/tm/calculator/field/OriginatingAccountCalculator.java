/*
 * Shows the originating account name, which is string field 1231 of the order message, or an empty
 * string when that field is absent. Composites that head a pairs multileg give a null value. A
 * composite with exactly one target reuses that target's component value, and any other composite
 * defers to the inherited getSummaryValue.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

@SuppressWarnings({"UnusedDeclaration"})
public class OriginatingAccountCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return CalculatorValues.stringValue(fid, calculateOriginatingAccountName(calculatorProvider));
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        if (compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }
        Iterable<? extends AbstractCalculatorProvider> entries = compositeProvider.getTargets();
        // Iterables.size walks the whole iterable, and only a count of exactly one shortcuts to
        // the single target.
        if (Iterables.size(entries) == 1) {
            return calculateComponentValue(fid, entries.iterator().next());
        }
        return getSummaryValue(fid, entries);
    }

    public static String calculateOriginatingAccountName(CalculatorProvider calcProvider) {
        return getOriginatingAccountName(calcProvider.getOrderMessage());
    }

    public static String getOriginatingAccountName(OrderMessage message) {
        String result = message.getString(1231);
        // A missing field becomes an empty string, so the component value never receives null.
        return null != result ? result : "";
    }
}

/*
 * Counts distinct instruments. Each target is mapped through the preferred-symbol field's
 * component calculation, or each order when the composite has no targets. The resulting display
 * strings are de-duplicated, and the distinct count becomes a long value. A single component
 * always counts as one.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

import java.util.Collection;

/**
 * Use distinct the preferred symbol of each composite component to return number of instruments
 */
public class NumInstrumentsCalculator extends AbstractCalculator {

    /**
     * Resolved on the first composite calculation, then reused by this instance for later calls.
     */
    private TMField PREFERRED_SYMBOL_FIELD = null;

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return CalculatorValues.oneValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        if (PREFERRED_SYMBOL_FIELD == null) {
            PREFERRED_SYMBOL_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65482");
        }

        Collection<? extends CalculatorProvider> calculatorProviders = compositeProvider.hasTargets() ? compositeProvider
                .getTargets() : compositeProvider.getOrders();
        // Providers that share a symbol share a display string. For example, orders on A, A and B
        // count 2, and an empty collection counts 0.
        return CalculatorValues.longValue(
                fid,
                calculatorProviders.stream().map(PREFERRED_SYMBOL_FIELD::calculateComponentValue).map(c -> c.getDisplayString())
                .distinct().count());
    }
}

package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.Optional;

/**
 * Base for field calculators. Subclasses supply the per-row value, and composite rows are
 * summarised from their targets or orders according to the field's calculation hint.
 */
public abstract class AbstractCalculator implements Calculator {

    /**
     * Default mechanism for determining the appropriate summary value when generating a row summary for a composite.
     * This uses the calculation flag defined in the field descriptor to determine the calculation method.
     *
     * @param fid               the field to generate the summary for
     * @param calculatorProviders    the list of providers (order or order groups) to calculate the summary from
     * @return                  the summary value
     */
    protected final CalculatorValue getSummaryValue(final TMField fid, final Iterable<? extends CalculatorProvider> calculatorProviders) {
        // A null calculation hint makes this switch throw NullPointerException.
        switch (fid.getCalculationHint()) {
            case AVERAGE:
                return CalculatorValues.averageValue(fid, calculatorProviders);
            case SUM:
                return CalculatorValues.sumValue(fid, calculatorProviders);
            case ROLLUP:
                return CalculatorValues.rollupValue(fid, calculatorProviders);
            case CUSTOM:
                // use the component value of the first provider
                if (!Iterables.isEmpty(calculatorProviders)) {
                    // CUSTOM uses the component value of the first provider only. The rest are
                    // ignored.
                    return calculateComponentValue(fid, calculatorProviders.iterator().next());
                }
                // With no providers, CUSTOM falls back to averageValue over that same empty set.
                return CalculatorValues.averageValue(fid, calculatorProviders);
            default:
                Optional<Number> defaultRange = fid.getDefaultRange();
                if (defaultRange.isPresent()) {
                    if (defaultRange.get().getClass().equals(Double.class)) {
                        return CalculatorValues.doubleValue(fid, 0.0);
                    }
                    else if (defaultRange.get().getClass().equals(Integer.class)) {
                        return CalculatorValues.doubleValue(fid, 0.0);
                    }
                }
                return CalculatorValues.nullValue(fid);
        }
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
        // A pairs head shows no value only when the field also has the empty-pairs-header flag.
        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }

        final Iterable <? extends CalculatorProvider> calculatorProviders;
        // Targets take precedence, so a composite that has both targets and orders is summarised
        // from its targets only.
        if (compositeProvider.hasTargets()) {
            calculatorProviders = compositeProvider.getTargets();
        }
        else {
            calculatorProviders = compositeProvider.getOrders();
        }
        return getSummaryValue(fid, calculatorProviders);
    }
}

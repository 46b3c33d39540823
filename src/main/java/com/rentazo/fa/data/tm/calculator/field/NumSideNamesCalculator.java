/*
 * Counts orders whose side code is in a fixed set given at construction. Each component scores one
 * on a match, and a composite sums those scores over its targets, or its orders when it has no
 * targets.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class NumSideNamesCalculator extends AbstractCalculator {

    final ImmutableSet<Integer> sides;

    public NumSideNamesCalculator(Integer... sides) {
        // The builder drops duplicate codes, and a null code makes the build fail. With no
        // arguments the set is empty and every component scores zero.
        this.sides = ImmutableSet.<Integer> builder().add(sides).build();
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {

        Integer sideValue = SideValueCalculator.sideValueAsInteger(calculatorProvider.getOrderMessage());
        // If sideValueAsInteger returns null, the immutable set reports it as absent and the score
        // is zero.
        if (sides.contains(sideValue)) {
            return CalculatorValues.oneValue(fid);
        }
        return CalculatorValues.zeroValue(fid);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        Iterable<? extends AbstractCalculatorProvider> calculatorProviders =

        compositeProvider.hasTargets() ? compositeProvider.getTargets() : compositeProvider.getOrders();

        // Targets are summed in preference to orders whenever the composite has any.
        return CalculatorValues.sumValue(fid, calculatorProviders);
    }
}

/*
 * Produces the remaining volume of a symbol from its symbol attribute data, but only when an
 * expected volume attribute exists. A single provider reads attribute 3902. A composite either
 * passes through the value of its one entry or sums the component values of several entries.
 * Targets are preferred over orders, and multileg heads are left empty.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

/**
 * Calculator of the remaining volume (symbol attribute 3902), available only when an expected volume (3901) is present.
 * 
 */
public class RemainingVolumeCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // expected volume must be present
        SymbolAttributeData volumeSad = Calculators.sadValue(3901, calculatorProvider.getSymbolData());
        // Without attribute 3901 the field stays empty even if a remaining volume is recorded.
        if (volumeSad == null) {
            return CalculatorValues.nullValue(fid);
        }
        // remaining volume (3902)
        SymbolAttributeData sadRemVol = Calculators.sadValue(3902, calculatorProvider.getSymbolData());
        // A missing 3902 attribute counts as zero, so with 3901 present the result is 0 rather
        // than empty.
        Long remVol = sadRemVol != null ? (Long) sadRemVol.getValue() : 0;

        // Long.MIN_VALUE marks an unset remaining volume and yields an empty value.
        if (Long.MIN_VALUE != remVol) {
            return CalculatorValues.longValue(fid, remVol);
        }
        else {
            return CalculatorValues.nullValue(fid);
        }
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // if it is a multileg head, return empty
        if (compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }

        // use targets if present, otherwise orders
        CalculatorValue value = CalculatorValues.nullValue(fid);
        long weightedRemainingVolume = 0L;
        Iterable<? extends AbstractCalculatorProvider> entries = compositeProvider.getTargets();
        // Orders are used only when the composite has no targets at all.
        if (Iterables.isEmpty(entries)) {
            entries = compositeProvider.getOrders();
        }

        // a single entry is delegated to the component calculation, several entries are summed up
        if (Iterables.size(entries) == 1) {
            // With one entry its component value is returned unchanged, so an empty entry stays
            // empty.
            value = this.calculateComponentValue(fid, entries.iterator().next());
        }
        else if (!Iterables.isEmpty(entries)) {
            // With several entries each component value is added, e.g. entries of 300 and 200 give
            // 500. With neither targets nor orders the initial empty value is returned.
            for (AbstractCalculatorProvider entry : entries) {
                CalculatorValue remainingVolumeValue = calculateComponentValue(fid, entry);
                if (null == remainingVolumeValue) {
                    continue;
                }

                long remainingVolume = remainingVolumeValue.getLong();
                weightedRemainingVolume += remainingVolume;
            }
            value = CalculatorValues.longValue(fid, weightedRemainingVolume);
        }
        return value;
    }
}

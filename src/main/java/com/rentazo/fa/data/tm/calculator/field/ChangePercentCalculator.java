/*
 * Shows the net change percent of an order's symbol, or a cost-weighted average of it for a group.
 * A single order reads the percent straight from a symbol attribute. A group with more than one
 * entry weights each entry's percent by its total cost, divided by the group's total cost sum from
 * TotalCostCalculator. A null group and an empty pairs header both show a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.util.StringOut;

/**
 * Calculates the net change percent of a transport or composite
 */
public class ChangePercentCalculator
        extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // Never null here, because netChangePercent falls back to 0.0.
        Double netChangePercent = netChangePercent(calculatorProvider.getSymbolData());
        return CalculatorValues.doubleValue(fid, netChangePercent);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        if (compositeProvider == null) {
            return CalculatorValues.nullValue(fid);
        }
        // An empty pairs header shows nothing instead of a weighted value.
        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }
        Iterable<? extends AbstractCalculatorProvider> calculatorProviders;
        if (compositeProvider.hasTargets()) {
            calculatorProviders = compositeProvider.getTargets();
        } else {
            calculatorProviders = compositeProvider.getOrders();
        }
        // A single entry shows its own percent directly and skips the weighting.
        if (Iterables.size(calculatorProviders) == 1) {
            AbstractCalculatorProvider entry = calculatorProviders.iterator().next();
            return calculateComponentValue(fid, entry);
        }

        // The divisor for every weight comes from the whole composite, not from summing the
        // entries in this loop.
        double totalCostSum = TotalCostCalculator.totalCostSum(compositeProvider);
        double weightedSum = weightedChangePercent(calculatorProviders, totalCostSum);
        return CalculatorValues.doubleValue(fid, weightedSum);
    }

    /**
     * Weights each provider's percent by its share of totalCostSum. Example: costs of 300 and 100
     * with a sum of 400, and percents of 2.0 and -1.0, give 0.75 × 2.0 + 0.25 × -1.0 = 1.25. A
     * zero or NaN sum returns 0.0 before any division.
     */
    public static double weightedChangePercent(Iterable<? extends CalculatorProvider> calcProviders, double totalCostSum) {
        if ((totalCostSum == 0.0) || Double.isNaN(totalCostSum)) {
            return 0.0;
        }
        double weightedSum = 0.0;
        for (CalculatorProvider provider : calcProviders) {
            double totalCost = TotalCostCalculator.totalCost(provider);
            double changePercent = netChangePercent(provider.getSymbolData());
            double totalCostWeight = totalCost / totalCostSum;
            double weighted = totalCostWeight * changePercent;
            weightedSum += weighted;
            // An infinite running sum is only logged along with its inputs; the loop keeps going
            // and the infinite value is returned.
            if ((weightedSum == Double.POSITIVE_INFINITY) ||
                (weightedSum == Double.NEGATIVE_INFINITY)) {
                StringOut.println("Trade Manager Change% miscalculated. " +
                                  "totalCostSum: " + totalCostSum +
                                  ", totalCost: " + totalCost +
                                  ", changePercent: " + changePercent +
                                  ", totalCostWeight: " + totalCostWeight +
                                  ", weighted: " + weighted);
            }
        }
        return weightedSum;
    }

    /**
     * Reads attribute 3847 through Calculators.sadValue. A missing attribute, or a value that is
     * not a Double, gives 0.0, so callers never receive null.
     */
    public static Double netChangePercent(SymbolData sd) {
        SymbolAttributeData netChangePercentAD = Calculators.sadValue(3847, sd);
        Double value;
        if (netChangePercentAD != null) {
            Object object = netChangePercentAD.getValue();
            if (object instanceof Double) {
                value = (Double) object;
                return value;
            }
        }
        return 0.0;
    }
}

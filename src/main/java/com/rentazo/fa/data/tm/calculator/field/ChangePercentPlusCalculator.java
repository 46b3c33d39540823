/*
 * Shows the net change percent plus of an order's symbol, or a cost-weighted average of it for a
 * group. The flow matches the plain change percent: a single entry reads its symbol attribute
 * directly, and a group weights each entry by its total cost over the group's total cost sum.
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

/**
 * Calculates the net change percent plus of a transport or composite
 */
public class ChangePercentPlusCalculator
        extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        double netChangePercentPlus = netChangePercentPlus(calculatorProvider.getSymbolData());
        return CalculatorValues.doubleValue(fid, netChangePercentPlus);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // A null group gives a zero double here, not a null value.
        if (compositeProvider == null) {
            return CalculatorValues.zeroDoubleValue(fid);
        }
        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }
        Iterable<? extends AbstractCalculatorProvider> calculatorProviders;
        if (compositeProvider.hasTargets()) {
            calculatorProviders = compositeProvider.getTargets();
        } else {
            calculatorProviders = compositeProvider.getOrders();
        }
        // One entry shows its own value, with no weighting.
        if (Iterables.size(calculatorProviders) == 1) {
            AbstractCalculatorProvider entry = calculatorProviders.iterator().next();
            return calculateComponentValue(fid, entry);
        }

        double totalCostSum = TotalCostCalculator.totalCostSum(compositeProvider);
        double weightedSum = weightedChangePercent(calculatorProviders, totalCostSum);
        return CalculatorValues.doubleValue(fid, weightedSum);
    }

    public static double weightedChangePercent(Iterable<? extends CalculatorProvider> calcProviders, double totalCostSum) {
        double weightedSum = 0.0;
        // Only an exact zero sum is cut short. A NaN sum makes every weight NaN, so the result is
        // NaN, and an infinite sum is returned without any logging.
        if (totalCostSum == 0.0) {
            return weightedSum;
        }
        for (CalculatorProvider provider : calcProviders) {
            double totalCost = TotalCostCalculator.totalCost(provider);
            double changePercent = netChangePercentPlus(provider.getSymbolData());
            // Example: a cost of 50 out of a sum of 200 gives a weight of 0.25, so a value of 4.0
            // adds 1.0.
            double totalCostWeight = totalCost / totalCostSum;
            double weighted = totalCostWeight * changePercent;
            weightedSum += weighted;
        }
        return weightedSum;
    }

    /**
     * Reads attribute 3938; a missing attribute or a value that is not a Double gives 0.0.
     */
    public static Double netChangePercentPlus(SymbolData sd) {
        SymbolAttributeData netChgPctPlusAD = Calculators.sadValue(3938, sd);
        Double value;
        if (netChgPctPlusAD != null) {
            Object object = netChgPctPlusAD.getValue();
            if (object instanceof Double) {
                value = (Double) object;
                return value;
            }
        }
        return 0.0;
    }
}

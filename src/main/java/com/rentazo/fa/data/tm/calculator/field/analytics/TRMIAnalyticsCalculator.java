/*
 * Computes a composite's analytics figure as a total-cost weighted average of its children's
 * values. The children are its targets if present, else its orders. It returns a null value for a
 * flagged pairs head, for no children, and when the total cost sum is zero. A single child's value
 * is returned as it is, unweighted. Otherwise each Double value is weighted by that child's share
 * of the total cost. For example, costs of 300 and 100 with values 2.0 and 4.0 give 0.75*2.0 +
 * 0.25*4.0 = 2.5.
 */
package com.rentazo.fa.data.tm.calculator.field.analytics;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.tm.calculator.field.TotalCostCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

public class TRMIAnalyticsCalculator extends AnalyticsCalculator {

    public TRMIAnalyticsCalculator(int fieldId) {
        super(fieldId);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {

        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }
        final Iterable<? extends AbstractCalculatorProvider> entries =
                (compositeProvider.hasTargets()) ? compositeProvider.getTargets() : compositeProvider.getOrders();

        // Are the targets empty?
        if (Iterables.isEmpty(entries)) {
            return CalculatorValues.nullValue(fid);
        }

        // There is one target - just use that
        if (Iterables.size(entries) == 1) {
            // With one child no weighting is needed, so its cost is never read and a zero cost
            // does not make the result null.
            return calculateComponentValue(fid, entries.iterator().next());
        }

        // The zero check comes before the weighted sum because weightedSum divides each child's
        // cost by this total.
        if (TotalCostCalculator.totalCostSum(compositeProvider) == 0) {
            return CalculatorValues.nullValue(fid);
        }
        final double analyticsWeightedSum = calculateAnalyticsWeightedSum(analyticsFieldId, compositeProvider);
        return CalculatorValues.doubleValue(fid, analyticsWeightedSum);
    }

    static double calculateAnalyticsWeightedSum(int analyticsFieldId, Composite dataProvider) {
        // The cost sum is taken over the whole composite, while the children are chosen with the
        // same targets-else-orders rule as in calculateCompositeValue.
        final double totalCostSum = TotalCostCalculator.totalCostSum(dataProvider);
        final Iterable<? extends AbstractCalculatorProvider> calculatorProviders =
                (dataProvider.hasTargets()) ? dataProvider.getTargets() : dataProvider.getOrders();
        return weightedSum(analyticsFieldId, totalCostSum, calculatorProviders);
    }

    static double weightedSum(int analyticsFieldId, double totalCostSum,
            Iterable<? extends CalculatorProvider> calculatorProviders) {
        double weightedSum = 0;
        for (CalculatorProvider calculatorProvider : calculatorProviders) {
            final Object analyticsValue = getAnalyticsValue(analyticsFieldId, calculatorProvider);
            // Only boxed Double values count, so Integer, Long or null values are skipped. A
            // skipped child adds nothing, and the remaining weights are not rescaled to make up
            // for it.
            if (analyticsValue instanceof Double) {
                final double analyticsWeight = (Double) analyticsValue;
                final double totalCost = TotalCostCalculator.totalCost(calculatorProvider);
                // This is the child's fraction of the total cost, for example 300 / 400 = 0.75.
                final double targetLeavesCostPercent = totalCost / totalCostSum;
                final double weightedAnalyticsValue = targetLeavesCostPercent * analyticsWeight;
                weightedSum += weightedAnalyticsValue;
            }
        }
        return weightedSum;
    }
}

/*
 * Expresses day P&L as basis points of AUM assets, either for one provider or summed over a
 * composite's orders. Both paths take day P&L from DayPLCalculator and AUM from PLAssetCalculator.
 * They share basisPoints for the final division and scaling.
 */
package com.rentazo.fa.data.tm.calculator.field.position;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.PLEpoch;
import com.rentazo.fa.data.tm.calculator.field.AccountCalculator;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.PLAssetCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;

public class BasisPointsAUMCalculator implements Calculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return CalculatorValues.doubleValue(fid, calculateBasisPoints(calculatorProvider));
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // Only the composite's orders are summed, and targets are not consulted here.
        Collection<OrderCalculatorProvider> positions = compositeProvider.getOrders();
        return CalculatorValues.doubleValue(fid, basisPointsSum(positions));
    }

    /**
     * The sum of the {@link DayPLCalculator#dayPLValue(CalculatorProvider)}s divided by the AUM asset value (times 10000)
     */
    public static double basisPointsSum(Collection<? extends CalculatorProvider> calculatorProviders) {
        // Day P&L is summed from every provider regardless. assetSum is assigned only after the
        // loop, once it is known whether any provider has several subscribed accounts.
        double dayPlSum = 0.0, assetSum = 0.0;
        CalculatorProvider multipleAccountProvider = null;
        for (CalculatorProvider calcProvider : calculatorProviders) {
            double dayPl = DayPLCalculator.dayPLValue(calcProvider);
            dayPlSum += dayPl;
            Iterable<OEField> fields = AccountCalculator.findAllSubscribedAccounts(calcProvider.getOrderMessage());
            // At the first provider with more than one subscribed account,
            // that provider's AUM alone becomes the denominator instead of the sum over all
            // providers.
            if (multipleAccountProvider == null && Iterables.size(fields) > 1) {
                multipleAccountProvider = calcProvider;
            }
        }
        if (multipleAccountProvider != null) {
            assetSum = PLAssetCalculator.plAssetValue(PLEpoch.AUM, multipleAccountProvider.getOrderMessage());
        } else {
            assetSum = PLAssetCalculator.plAssetSum(PLEpoch.AUM, calculatorProviders);
        }
        return basisPoints(dayPlSum, assetSum);
    }

    /**
     * Uses the provider's own AUM with no check of subscribed accounts, unlike basisPointsSum.
     */
    public static double calculateBasisPoints(CalculatorProvider calculatorProvider) {
        double dayPL = DayPLCalculator.dayPLValue(calculatorProvider);
        double assets = PLAssetCalculator.plAssetValue(PLEpoch.AUM, calculatorProvider.getOrderMessage());
        return basisPoints(dayPL, assets);
    }

    /**
     * Division comes first, then scaling by 10000: day P&L 250 on assets 1,000,000 gives 0.00025,
     * which is 2.5 basis points. Zero assets return 0.0 instead of dividing, so no infinity or NaN
     * comes from a zero denominator.
     */
    public static double basisPoints(double dayPL, double assets) {
        double basisPoints = (assets != 0) ? dayPL / assets : 0.0;
        basisPoints *= 10000.0;
        return basisPoints;
    }
}

/*
 * Averages the short-side price over a composite's orders, weighting each order's component
 * average price by its quantity. The component calculation is inherited. test marks a provider as
 * relevant when SideValueCalculator reports its order message as sell side.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;

public class ShortAveragePriceCalculator extends PosAveragePriceCalculator {

    @Override
    public boolean test(CalculatorProvider t) {
        return SideValueCalculator.isSellSide(t.getOrderMessage());
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        Collection<OrderCalculatorProvider> calculatorProviders = compositeProvider.getOrders();

        double avgPriceSum = 0;
        double posQuantSum = 0;
        for (OrderCalculatorProvider calculatorProvider : calculatorProviders) {
            CalculatorValue avgPrice = calculateComponentValue(fid, calculatorProvider);
            if (avgPrice != null) {
                // Quantity is the sum of four consolidated fields computed for this order. Any of
                // them that comes back null is left out, and the last two are read as integers.
                CalculatorValue shortValue = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-24850", calculatorProvider);
                CalculatorValue soldValue = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-24849", calculatorProvider);
                CalculatorValue shortCarry = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-65384", calculatorProvider);
                CalculatorValue soldCarry = Calculators.calculateComponentValue("CONSOLIDATED_FIELD-24851", calculatorProvider);
                double quantity = 0;
                if (shortValue != null) {
                    quantity += shortValue.getDouble();
                }
                if (soldValue != null) {
                    quantity += soldValue.getDouble();
                }
                if (shortCarry != null) {
                    quantity += shortCarry.getInteger();
                }
                if (soldCarry != null) {
                    quantity += soldCarry.getInteger();
                }
                // Example: averages 10 and 20 with quantities 100 and 300 give (1000 + 6000) / 400
                // = 17.5.
                avgPriceSum += avgPrice.getDouble() * quantity;
                posQuantSum += quantity;
            }
        }
        double avgPriceRoll = 0;
        // With no orders, or quantities that total zero, the result is 0 instead of a division by
        // zero.
        if (posQuantSum != 0) {
            avgPriceRoll = avgPriceSum / posQuantSum;
        }

        return CalculatorValues.doubleValue(fid, avgPriceRoll);
    }

}

/*
 * Computes the money value of the filled part of an order: average price × completed quantity ×
 * contract size. The contract size depends on the instrument. For a future it is tick value over
 * tick increment. For an option it is the options multiplier. For a future option it is the
 * underlier's contract size. Otherwise it is 1. A group sums its orders' values.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.function.Supplier;

public class CompletedValueCalculator
        extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        double completedValue = completedValue(calculatorProvider);
        return CalculatorValues.doubleValue(fid, completedValue);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // Sums only order values, so a group without orders shows null even if it has targets.
        if (compositeProvider.hasOrders()) {
            return CalculatorValues.sumValue(fid, compositeProvider.getOrders());
        }
        return CalculatorValues.nullValue(fid);
    }

    public static double completedValue(CalculatorProvider calcProvider) {
        double avgPrice = AveragePriceCalculator.averagePrice(calcProvider);
        long completedQuantity = CompletedQuantityCalculator.calculateCompletedQuantity(calcProvider.getOrderMessage());
        return completedValueOp(avgPrice, completedQuantity, calcProvider);
    }


    public static double completedValueOp(double averagePrice, long completedQuantity, 
                    CalculatorProvider calculatorProvider) {

        OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        SymbolData symbolData = calculatorProvider.getSymbolData();
        double contractSize = 1.0;
        // The future check on the symbol runs before the option checks on the message, so a future
        // symbol always uses future sizing.
        if (symbolData.isFuture()) {
            double tickValue = Calculators.tickValue(symbolData);
            double tickInc = Calculators.tickIncrement(symbolData);
            // Example: a tick value of 12.5 and a tick increment of 0.25 give a contract size of
            // 50. If either is not positive, the symbol's own contract size is used.
            if ((tickValue > 0) && (tickInc > 0)) {
                contractSize = tickValue / tickInc;
            } else {
                contractSize = Calculators.contractSize(symbolData);
            }
        } else if (orderMessage.isOption()) {
            contractSize = Calculators.getOptionsContractMultiplier(orderMessage, symbolData);
        }else if (orderMessage.isFutureOption()) {
        	SymbolAttributeData optionData= symbolData.getAttribute(3868);
            contractSize = getFutureOptionsContractSize(optionData, () -> {
                return symbolData;
            });
        }
        // Example: an average price of 10.0, a completed quantity of 3 and a contract size of 100
        // give 3000.0.
        return averagePrice * completedQuantity * contractSize;
    }

    /**
     * Uses the underlier's contract size when attribute 3868 is an OptionDataAD holding an
     * underlier symbol. Otherwise it falls back to the supplier's symbol. The int result is
     * widened to double by the caller.
     */
    private static int getFutureOptionsContractSize(SymbolAttributeData optionData,
            Supplier<SymbolData> defaultSupplier) {
        if (optionData instanceof OptionDataAD) {
            OptionData optData = (OptionData) optionData.getValue();
            if (optData != null) {
                SymbolData underlierSD = optData.getUnderlierSymbolData();
                if (underlierSD != null) {
                    return Calculators.contractSize(underlierSD);
                }
            }
        }
        return Calculators.contractSize(defaultSupplier.get());
    }
}

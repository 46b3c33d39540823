/*
 * Computes an order's original value as its original quantity times the numeric value of analytics
 * field 41772, first scaling option quantities by the contract size.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.analytics.AnalyticsCalculator;
import com.rentazo.fa.data.tm.calculator.field.quantity.OriginalQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.util.OEUtil;

public class OriginalOrderValueCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return CalculatorValues.doubleValue(fid, originalOrderValue(calculatorProvider));
    }

    /**
     * Gives 0 when field 41772 is not registered or its value is not numeric, which makes the
     * whole original value 0.
     */
    static double initialMidTerm(CalculatorProvider calculatorProvider) {
        TMField initialMidTermField = TMFields.getFieldByIntegerKey(41772);
        if (initialMidTermField == null) {
            return 0;
        }
        CalculatorValue initialMidTermValue = AnalyticsCalculator.analyticsFieldValue(initialMidTermField, calculatorProvider);
        if (initialMidTermValue.isNumeric()) {
            return initialMidTermValue.getDouble();
        }
        return 0;
    }

    public static double originalOrderValue(CalculatorProvider calculatorProvider) {
        final OrderMessage message = calculatorProvider.getOrderMessage();

        int quantity = OriginalQuantityCalculator.originalQuantity(message);

        if (message.isOption()) {
            // The contract size comes from symbol data first; a size of zero or less falls back to
            // the multiplier that OEUtil reads from the message.
            int contractSize = Calculators.contractSize(calculatorProvider.getSymbolData());
            if (contractSize <= 0) {
                contractSize = OEUtil.getOptionsContractMultiplier(message);
            }
            // Example: 3 option contracts with size 100 and a field value of 2.5 give 300 × 2.5 =
            // 750.
            quantity = quantity * contractSize;
        }

        double arrivalMidTerm = initialMidTerm(calculatorProvider);
        return quantity * arrivalMidTerm;
    }

}

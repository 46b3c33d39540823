/*
 * Computes the value already traded as (quantity − leaves) × the value of field 41772. Target
 * providers read quantity and leaves from consolidated fields 22 and 36872, and other providers
 * from 65483 and 65484.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.util.OEUtil;

public class OriginalTradeCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        TMField arrivalField = TMFields.getFieldByIntegerKey(41772);
        // Without a registered field 41772 there is nothing to multiply by, so the result is a
        // null value.
        if (arrivalField == null) {
            return CalculatorValues.nullValue(fid);
        }
        CalculatorValue arrivalValue = arrivalField.calculateComponentValue(calculatorProvider);
        String quantityFieldId = CalculatorProviders.isTargetProvider(calculatorProvider) ?
            "CONSOLIDATED_FIELD-22" : "CONSOLIDATED_FIELD-65483";
        CalculatorValue quantityValue = Calculators.calculateComponentValue(quantityFieldId, calculatorProvider);
        CalculatorValue leavesValue = CalculatorProviders.isTargetProvider(calculatorProvider) ?
            Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36872", calculatorProvider) :
            Calculators.calculateComponentValue("CONSOLIDATED_FIELD-65484", calculatorProvider);

        // A null value is returned unless all three inputs are numeric.
        if (arrivalValue.isNumeric() && quantityValue.isNumeric() && leavesValue.isNumeric()) {
            double arrival = arrivalValue.getDouble();
            long quantity = quantityValue.getLong();
            long leaves = leavesValue.getLong();
            // Both quantity and leaves are scaled by the same contract size, so the difference
            // stays in units. Example: quantity 10, leaves 4, size 100 and arrival 1.2 give 600 ×
            // 1.2 = 720.
            if (calculatorProvider.getOrderMessage().isOption()) {
                int contractSize = Calculators.contractSize(calculatorProvider.getSymbolData());
                if (contractSize <= 0) {
                    contractSize = OEUtil.getOptionsContractMultiplier(calculatorProvider.getOrderMessage());
                }
                leaves = leaves * contractSize;
                quantity = quantity * contractSize;
            }

            double val = (quantity - leaves) * arrival;
            return CalculatorValues.doubleValue(fid, val);
        }

        return CalculatorValues.nullValue(fid);
    }

}

/*
 * Computes the value still unexecuted as leaves × the value of field 41772, reading leaves from
 * consolidated field 36872 for target providers and from 65484 otherwise.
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

public class OriginalUnexecutedCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        TMField arrivalField = TMFields.getFieldByIntegerKey(41772);
        // Without a registered field 41772 the result is a null value.
        if (arrivalField == null) {
            return CalculatorValues.nullValue(fid);
        }
        CalculatorValue arrivalValue = arrivalField.calculateComponentValue(calculatorProvider);
        CalculatorValue leavesValue = CalculatorProviders.isTargetProvider(calculatorProvider) ?
            Calculators.calculateComponentValue("CONSOLIDATED_FIELD-36872", calculatorProvider) :
            Calculators.calculateComponentValue("CONSOLIDATED_FIELD-65484", calculatorProvider);

        // Both the arrival and the leaves value must be numeric, otherwise a null value is
        // returned.
        if (arrivalValue.isNumeric() && leavesValue.isNumeric()) {
            double arrival = arrivalValue.getDouble();
            long leaves = leavesValue.getLong();
            // For options, leaves are scaled by the symbol's contract size, falling back to the
            // message's multiplier. Example: leaves 4, size 100 and arrival 1.2 give 480.
            if (calculatorProvider.getOrderMessage().isOption()) {
                int contractSize = Calculators.contractSize(calculatorProvider.getSymbolData());
                if (contractSize <= 0) {
                    contractSize = OEUtil.getOptionsContractMultiplier(calculatorProvider.getOrderMessage());
                }
                leaves = leaves * contractSize;
            }

            double val = leaves * arrival;
            return CalculatorValues.doubleValue(fid, val);
        }

        return CalculatorValues.nullValue(fid);
    }

}

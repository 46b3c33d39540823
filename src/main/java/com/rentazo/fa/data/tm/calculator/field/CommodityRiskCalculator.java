/*
 * Turns an integer risk code, stored in the order under the requested field's own ID, into a text
 * label.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Trade Manager calculator used for the Commodity Risk
 */
public class CommodityRiskCalculator
        extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        // The field's own ID is the key, so this calculator only reads a value if the order
        // carries that exact field.
        OEFieldLong riskField = orderMessage.getLong(fid.getID());
        if (riskField != null) {
            int risk = riskField.getInteger();
            // Code 1 gives "Decreasing" and code 2 gives "Increasing"; a missing field or any
            // other code falls through to a null value.
            switch (risk) {
            case 1:
                return CalculatorValues.stringValue(fid, "Decreasing");
            case 2:
                return CalculatorValues.stringValue(fid, "Increasing");
            default:
                break;
            }
        }
        return CalculatorValues.nullValue(fid);
    }
}

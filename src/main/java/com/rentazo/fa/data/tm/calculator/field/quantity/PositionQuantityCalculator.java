package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * The signed quantity of a position (65284): positive when long, negative when short.
 */
public class PositionQuantityCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return CalculatorValues.integerValue(fid, positionQuantity(calculatorProvider));
    }

    /**
     * @return the signed position of the row; 0 when it has none
     */
    public static int positionQuantity(CalculatorProvider calculatorProvider) {
        return OrderMessages.getInteger(calculatorProvider.getOrderMessage(), OEFieldIDs.iOE_POSITION, 0);
    }
}

/*
 * Reports a leaves figure stored on portfolio messages, read from a field by numeric id with 0 as
 * the default. Component values for non-portfolio messages are zero, while applyAsInt reads the
 * field for any message without that check.
 */
package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class HistoricalTargetLeavesCalculator extends QuantityCalculator
{
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        final OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        if (OrderMessages.isPortfolioMessage(orderMessage))
        {
            return CalculatorValues.integerValue(fid, calculatedLeaves(orderMessage));
        }
        // zeroValue, not nullValue, so non-portfolio rows show 0.
        return CalculatorValues.zeroValue(fid);
    }
    
    private static int calculatedLeaves(final OrderMessage orderMessage)
    {
        // A message without this field gives 0.
        return OrderMessages.getInteger(orderMessage, Integer.valueOf(37), 0);
    }
    
    @Override
    public int applyAsInt(final OrderMessage message)
    {
        return calculatedLeaves(message);
    }
    
    @Override
    ClipDirection getClipDirection()
    {
        return ClipDirection.NONE;
    }
}

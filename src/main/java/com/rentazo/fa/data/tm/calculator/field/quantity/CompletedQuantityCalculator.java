/*
 * Computes the completed quantity of an order message. Portfolio messages read a precomputed
 * completed field that defaults to 0; other messages read cumulative shares, with shares minus
 * leaves as the fallback. The public static helpers are reused by the side calculators, the
 * exposed calculator and the order completed calculator. The clip direction and MLS fill function
 * plug into the QuantityCalculator base.
 */
package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.SharesCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.function.ToDoubleFunction;

public class CompletedQuantityCalculator extends QuantityCalculator
{
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        // Uses the static helper, which applies the same portfolio branch as applyAsInt.
        return CalculatorValues.integerValue(fid, calculateCompletedQuantity(calculatorProvider.getOrderMessage()));
    }
    
    @Override
    public int applyAsInt(final OrderMessage message)
    {
        final int completedQuantity;
        if (OrderMessages.isPortfolioMessage(message))
        {
            completedQuantity = targetCompletedQuantity(message);
        } else
        {
            completedQuantity = orderCompletedQuantity(message);
        }
        return completedQuantity;
    }
    
    @Override
    ClipDirection getClipDirection()
    {
        // DOWN, where the other direct QuantityCalculator subclasses here return NONE;
        // OrderCompletedQuantityCalculator inherits this.
        return ClipDirection.DOWN;
    }

    @Override
    ToDoubleFunction<OrderMessage> getMlsQuantityFunction()
    {
        return mlsFillFractionComp;
    }

    public static int calculateCompletedQuantity(OrderMessage message) {
        if (OrderMessages.isPortfolioMessage(message)) {
            return targetCompletedQuantity(message);
        }
        return orderCompletedQuantity(message);
    }
    
    public static int targetCompletedQuantity(final OrderMessage message)
    {
        // A message without the calculated completed field counts as 0 completed.
        return OrderMessages.getInteger(message, OEFieldIDs.iOE_CALCULATED_COMPLETED, 0);
    }
    
    public static int orderCompletedQuantity(final OrderMessage message)
    {
        final int orderCompletedQuantity;
        // The lambda is the fallback when the cumulative shares field is missing. Example: shares
        // 1000 and leaves 350 give 650.
        orderCompletedQuantity = OrderMessages.getInteger(message, OEFieldIDs.iOE_SHARES_CUMULATIVE, () ->
        {
            // orderLeaves is 0 when there is no action field or the action is one of its two
            // listed codes, so the fallback then equals the full shares.
            final int leaves = LeavesQuantityCalculator.orderLeaves(message);
            final int shares = SharesCalculator.shares(message);
            final int completedQuantity = completedQuantityOp(shares, leaves);
            return completedQuantity;
        });
        return orderCompletedQuantity;
    }
    
    public static int completedQuantityOp(final int shares, final int leaves)
    {
        // No clamping: leaves larger than shares give a negative result.
        return (shares - leaves);
    }
}

/*
 * Computes pending quantity. Portfolio messages read the calculated pending field, 0 when absent.
 * Other orders give 0 once the pending order is canceled and otherwise the shares leaves field, 0
 * when absent. The MLS function applies the same cancel check before the inherited scaled leaves
 * fraction. sharesLeaves is public and also used by LeavesQuantityCalculator.orderLeaves.
 */
package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.function.ToDoubleFunction;

public class PendingQuantityCalculator extends QuantityCalculator
{
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        return CalculatorValues.integerValue(fid, pendingQuantity(calculatorProvider));
    }
    
    @Override
    public int applyAsInt(final OrderMessage message)
    {
        return calculatePending(message);
    }
    
    @Override
    ClipDirection getClipDirection()
    {
        return ClipDirection.NONE;
    }

    /**
     * Zero for canceled pending orders keeps the MLS value consistent with orderPendingQuantity.
     */
    private final ToDoubleFunction<OrderMessage> mlsPendingWithCancelCheck = (message) ->
    {
        if (PendingCalculators.isPendingCanceled(message)) {
            return 0.0;
        }
        return mlsLeavesFractionScaled.applyAsDouble(message);
    };

    @Override
    ToDoubleFunction<OrderMessage> getMlsQuantityFunction()
    {
        return mlsPendingWithCancelCheck;
    }

    public static int pendingQuantity(final CalculatorProvider calculatorProvider)
    {
        return calculatePending(calculatorProvider.getOrderMessage());
    }
    
    /**
     * Shared by the component value and applyAsInt, so both branch on portfolio the same way.
     */
    public static int calculatePending(final OrderMessage message)
    {
        if (OrderMessages.isPortfolioMessage(message))
        {
            return targetPendingQuantity(message);
        }
        return orderPendingQuantity(message);
    }
    
    public static int targetPendingQuantity(final OrderMessage message)
    {
        return OrderMessages.getInteger(message, OEFieldIDs.iOE_CALCULATED_PENDING, 0);
    }

    public static int orderPendingQuantity(final OrderMessage message)
    {
        // Example: leaves 250 give 250 pending, but the same order with its pending canceled gives
        // 0.
        if (PendingCalculators.isPendingCanceled(message)) {
            return 0;
        }
        return sharesLeaves(message);
    }
    
    /**
     * Raw leaves read with no cancel check; callers apply their own rules, such as the action
     * check in orderLeaves.
     */
    public static int sharesLeaves(final OrderMessage message)
    {
        return OrderMessages.getInteger(message, OEFieldIDs.iOE_SHARES_LEAVES, 0);
    }
}

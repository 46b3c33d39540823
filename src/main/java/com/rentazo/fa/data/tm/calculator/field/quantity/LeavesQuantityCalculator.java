/*
 * Computes leaves quantity. Portfolio messages add the calculated leaves and calculated pending
 * fields, treating either one that is absent as 0. Other orders report the shares leaves field, or
 * 0 when the action field is absent or holds one of two listed codes. The MLS function applies the
 * same action check before the inherited scaled leaves fraction, and orderLeaves also feeds the
 * completed quantity fallback.
 */
package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.function.ToDoubleFunction;

public class LeavesQuantityCalculator extends QuantityCalculator
{
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        return CalculatorValues.integerValue(fid, leaves(calculatorProvider.getOrderMessage()));
    }

    @Override
    public int applyAsInt(final OrderMessage message)
    {
        return leaves(message);
    }

    @Override
    ClipDirection getClipDirection()
    {
        return ClipDirection.NONE;
    }


    /**
     * Mirrors the action check in orderLeaves for the MLS path. An absent action or either listed
     * code gives 0.0; any other action delegates to the inherited scaled leaves fraction.
     */
    private final ToDoubleFunction<OrderMessage> mlsLeavesWithCancelCheck = (message) ->
    {
        final OEFieldLong actionField = message.getOEFieldLong(OEFieldIDs.iOE_ACTION);
        if (actionField != null) {
            switch (actionField.getInteger()) {
                case 6:
                case 65113:
                    return 0.0;
                default:
                    return mlsLeavesFractionScaled.applyAsDouble(message);
            }
        }
        return 0.0;
    };


    @Override
    ToDoubleFunction<OrderMessage> getMlsQuantityFunction()
    {
        return mlsLeavesWithCancelCheck;
    }


    
    /**
     * Shared by the component value and applyAsInt, so both paths branch the same way.
     */
    public static int leaves(final OrderMessage message)
    {
        final int leavesQuantity;
        if (OrderMessages.isPortfolioMessage(message))
        {
            leavesQuantity = targetLeaves(message);
        } else
        {
            leavesQuantity = orderLeaves(message);
        }
        return leavesQuantity;
    }
    
    public static int orderLeaves(final OrderMessage message)
    {
        final OEFieldLong actionField = message.getOEFieldLong(OEFieldIDs.iOE_ACTION);
        // Without an action field an order never reports leaves.
        if (actionField != null)
        {
            switch (actionField.getInteger())
            {
                case 6:
                case 65113:
                    return 0;
                default:
                    // Uses sharesLeaves rather than orderPendingQuantity, so no pending-cancel
                    // check applies here.
                    return PendingQuantityCalculator.sharesLeaves(message);
            }
        }
        return 0;
    }
    
    public static int targetLeaves(final OrderMessage message)
    {
        // Example: calculated leaves 600 and calculated pending 150 give 750; both fields absent
        // give 0.
        int targetLeaves = 0;
        final OEFieldLong leavesField = message.getOEFieldLong(OEFieldIDs.iOE_CALCULATED_LEAVES);
        final OEFieldLong pendingField = message.getOEFieldLong(OEFieldIDs.iOE_CALCULATED_PENDING);
        if (leavesField != null) {
            targetLeaves += leavesField.getInteger();
        }
        if (pendingField != null) {
            targetLeaves += pendingField.getInteger();
        }
        return targetLeaves;
    }
}

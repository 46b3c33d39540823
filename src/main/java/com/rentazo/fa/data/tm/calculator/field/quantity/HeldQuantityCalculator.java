/*
 * Computes the held quantity of an order message. Portfolio messages read a field looked up by
 * numeric id, 0 when absent; in applyAsInt, position messages always give 0. Other orders report
 * their pending shares only while held and not pending-canceled, otherwise 0. heldQuantity, used
 * for component values, has no position branch, so a position message there goes through
 * orderHeldQuantity.
 */
package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.field.HeldStateCalculator;
import com.rentazo.fa.data.tm.calculator.field.SharesCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class HeldQuantityCalculator extends QuantityCalculator
{
    @Override
    public int applyAsInt(final OrderMessage message)
    {
        final int leavesQuantity;
        if (OrderMessages.isPortfolioMessage(message))
        {
            leavesQuantity = targetHeldQuantity(message);
        } else if (OrderMessages.isPositionMessage(message))
        {
            // Positions take no held quantity on this path.
            leavesQuantity = 0;
        } else
        {
            leavesQuantity = orderHeldQuantity(message);
        }
        return leavesQuantity;
    }
    
    @Override
    ClipDirection getClipDirection()
    {
        return ClipDirection.NONE;
    }
    
    public static int heldQuantity(final CalculatorProvider calcProvider)
    {
        final OrderMessage message = calcProvider.getOrderMessage();
        if (OrderMessages.isPortfolioMessage(message))
        {
            return targetHeldQuantity(message);
        }
        return orderHeldQuantity(message);
    }
    
    static int targetHeldQuantity(final OrderMessage message)
    {
        // Looked up by numeric id through getLong; an absent field falls through to 0.
        final OEFieldLong heldQuantityField = message.getLong(36884);
        if (heldQuantityField != null)
        {
            return heldQuantityField.getInteger();
        }
        return 0;
    }
    
    static int orderHeldQuantity(final OrderMessage message)
    {
        // Checked before the held state, so a pending-canceled order reports 0 even while held.
        if (PendingCalculators.isPendingCanceled(message))
        {
            return 0;
        }
        if (HeldStateCalculator.isOrderHeld(message))
        {
            // A held order reports all its pending shares as held. Example: held with 500 pending
            // shares gives 500.
            return SharesCalculator.pendingShares(message);
        }
        return 0;
    }
    
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        return CalculatorValues.integerValue(fid, heldQuantity(calculatorProvider));
    }
}

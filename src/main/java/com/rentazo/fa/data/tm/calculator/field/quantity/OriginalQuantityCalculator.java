/*
 * Computes original quantity by message kind. Portfolio messages and pending or active orders both
 * report pending shares. Positions read POS_ORIGINAL_QTY, with the order exposed quantity as the
 * fallback. The inherited MLS original quantity function and clip direction NONE plug into the
 * QuantityCalculator base.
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

public class OriginalQuantityCalculator extends QuantityCalculator
{
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        final int originalQuantity = originalQuantity(calculatorProvider.getOrderMessage());
        return CalculatorValues.integerValue(fid, originalQuantity);
    }

    @Override
    public int applyAsInt(final OrderMessage message)
    {
        return originalQuantity(message);
    }

    @Override
    ClipDirection getClipDirection()
    {
        return ClipDirection.NONE;
    }

    @Override
    ToDoubleFunction<OrderMessage> getMlsQuantityFunction()
    {
        return mlsOriginalQuantity;
    }

    /**
     * Portfolio is checked before position, so a message passing both checks takes the target
     * path.
     */
    public static int originalQuantity(final OrderMessage orderMessage)
    {
        if (OrderMessages.isPortfolioMessage(orderMessage)) // distinguish children from target orders
        {
            return targetOriginalQuantity(orderMessage);
        } else if (OrderMessages.isPositionMessage(orderMessage))
        {
            return positionOriginalQuantity(orderMessage);
        } else
        // pending and active (processed) order messages
        {
            return pendingOriginalQuantity(orderMessage);
        }
    }
    
    /**
     * The target and pending helpers compute the same value and stay as separate entry points.
     */
    static int targetOriginalQuantity(final OrderMessage message)
    {
        return SharesCalculator.pendingShares(message);
    }

    static int pendingOriginalQuantity(final OrderMessage message) {
        return SharesCalculator.pendingShares(message);
    }

    static int positionOriginalQuantity(final OrderMessage message)
    {
        // Example: a position lacking POS_ORIGINAL_QTY, not held, with cumulative 500 and pending
        // 200 gets 700 through the exposed fallback.
        return OrderMessages.getInteger(message, OEFieldIDs.POS_ORIGINAL_QTY, ExposedQuantityCalculator::orderExposedQuantity);
    }
}

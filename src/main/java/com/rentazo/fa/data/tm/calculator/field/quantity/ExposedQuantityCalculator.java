/*
 * Computes exposed quantity, the filled amount plus whatever is still working. Portfolio messages
 * read a calculated exposed field, 0 when absent. Other messages add cumulative shares to either
 * the held quantity, when it is positive, or the pending quantity. orderExposedQuantity also
 * serves as the fallback for a position's original quantity in OriginalQuantityCalculator.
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

public class ExposedQuantityCalculator extends QuantityCalculator
{
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        // Same branching as applyAsInt, reached from the provider instead of a bare message.
        final int exposedQuantity = exposedQuantity(calculatorProvider);
        return CalculatorValues.integerValue(fid, exposedQuantity);
    }
    
    @Override
    public int applyAsInt(final OrderMessage message)
    {
        final int exposedQuantity;
        if (OrderMessages.isPortfolioMessage(message))
        {
            exposedQuantity = targetExposedQuantity(message);
        } else
        {
            exposedQuantity = orderExposedQuantity(message);
        }
        return exposedQuantity;
    }
    
    @Override
    ClipDirection getClipDirection()
    {
        return ClipDirection.NONE;
    }
    
    public static int targetExposedQuantity(final OrderMessage message)
    {
        final OEFieldLong exposedField = message.getOEFieldLong(OEFieldIDs.iOE_CALCULATED_EXPOSED);
        // An absent exposed field means 0 instead of a null dereference.
        if (exposedField == null) {
            return 0;
        }
        return exposedField.getInteger();
    }
    
    public static int orderExposedQuantity(final OrderMessage message)
    {
        // Pending is 0 when the pending order is canceled, otherwise the shares leaves field.
        final int pendingQuantity = PendingQuantityCalculator.orderPendingQuantity(message);
        final int heldQuantity = HeldQuantityCalculator.orderHeldQuantity(message);
        // Reads the cumulative field directly, without the shares minus leaves fallback used for
        // completed quantity, so a message lacking it counts 0 filled. Example: held 400 and
        // cumulative 100 give 500; not held, pending 250 and cumulative 100 give 350.
        final int completedQuantity = orderSharesCumulative(message);
        // held quantity replaces pending quantity while the order is held
        return heldQuantity > 0
                                         ? heldQuantity + completedQuantity
                                         : pendingQuantity + completedQuantity;
    }
    
    public static int exposedQuantity(final CalculatorProvider calcProvider)
    {
        final OrderMessage message = calcProvider.getOrderMessage();
        if (OrderMessages.isPortfolioMessage(message)) {
            return targetExposedQuantity(message);
        }
        return orderExposedQuantity(message);
    }
    
    /**
     * Package-private helper; a missing cumulative field yields 0.
     */
    static int orderSharesCumulative(final OrderMessage message)
    {
        final OEFieldLong sharesCumulative = message.getOEFieldLong(OEFieldIDs.iOE_SHARES_CUMULATIVE);
        if (sharesCumulative == null) {
            return 0;
        }
        return sharesCumulative.getInteger();
    }
}

/*
 * Inherits the completed quantity machinery but reports an order quantity for single rows. Target
 * providers get a null value. Other messages report the held quantity when it is positive, the
 * completed quantity for positions, and shares otherwise. Editable composites get null; other
 * composites defer to the inherited composite calculation. Clip direction DOWN and the MLS fill
 * function are inherited.
 */
package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.SharesCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class OrderCompletedQuantityCalculator extends CompletedQuantityCalculator
{
    /**
     * The OCQ calculator acts differently for composites and non-composites.
     * 
     */
    @Override
    public CalculatorValue calculateComponentValue(final TMField fieldId,
                                                   final CalculatorProvider calculatorProvider)
    {
        // Decided on the provider before its message is read.
        if (CalculatorProviders.isTargetProvider(calculatorProvider))
        {
            return CalculatorValues.nullValue(fieldId);
        } else
        {
            final int orderQuantity = orderQuantity(calculatorProvider);
            return CalculatorValues.integerValue(fieldId, orderQuantity);
        }
    }
    
    /**
     * The OCQ calculator acts differently for composites and non-composites.
     * 
     */
    @Override
    public CalculatorValue calculateCompositeValue(final TMField fieldId,
                                                   final Composite compositeProvider)
    {
        if (compositeProvider.isEditable())
        {
            return CalculatorValues.nullValue(fieldId);
        } else
        {
            return super.calculateCompositeValue(fieldId, compositeProvider);
        }
    }
    
    static int orderQuantity(final CalculatorProvider calcProvider)
    {
        final OrderMessage message = calcProvider.getOrderMessage();
        if (OrderMessages.isPortfolioMessage(message))
        {
            // Portfolio messages contribute 0 here rather than a target figure.
            return 0;
        }
        final int heldQuantity = HeldQuantityCalculator.orderHeldQuantity(message);
        // Held quantity takes precedence over everything below. Example: held 300 gives 300
        // regardless of shares.
        if (heldQuantity > 0)
        {
            return heldQuantity;
        }
        final int orderQuantity;
        if (OrderMessages.isPositionMessage(message))
        {
            // The portfolio case has already returned, so this resolves to cumulative shares or
            // shares minus leaves.
            orderQuantity = CompletedQuantityCalculator.calculateCompletedQuantity(message);
        } else
        {
            orderQuantity = SharesCalculator.shares(message);
        }
        return orderQuantity;
    }
    
}

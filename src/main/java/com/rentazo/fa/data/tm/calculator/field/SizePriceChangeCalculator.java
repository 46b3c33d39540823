/*
 * Decides whether an order's price or its size can be changed now and reports the answer as a
 * boolean field value. The field type picks the PRICE or SIZE check. A composite with a single
 * target or order answers as that component, and otherwise it is true if any of its targets or
 * orders passes. Both checks exclude pairs and FX orders and require the order to be not
 * pending-rejected, editable and in an allowed action state. Messages of type 36896 replace or add
 * target completion and acceptance checks.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.data.tm.field.TMField;

public class SizePriceChangeCalculator
        extends AbstractCalculator
{
    /**
     * Selects which edit is being tested: PRICE uses canChangePrice and SIZE uses canChangeSize.
     */
    public enum PendingChangeAction
    {
        PRICE, SIZE
    }

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider)
    {
        // A field other than a ChangeTMField, such as Price Edit (65263), counts as PRICE. Any
        // change type other than Price counts as SIZE.
        final PendingChangeAction pendingAction = !(fid instanceof ChangeTMField) || ((ChangeTMField) fid).getChangeType() == ChangeTMField.Type.Price ?
                PendingChangeAction.PRICE : PendingChangeAction.SIZE;

        // The boolean is wrapped as the field's value, so the field shows whether this order can
        // be edited in the chosen way.
        final boolean isPendingAndActionable = isPendingAndActionable(calculatorProvider,
                                                                      pendingAction);

        return CalculatorValues.valueOf(fid,
                                        isPendingAndActionable);
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid,
                                                   final Composite compositeProvider)
    {
        // Targets are checked in place of orders whenever the composite has them.
        final Iterable<? extends AbstractCalculatorProvider> calculatorProviders = compositeProvider.hasTargets() ?
                compositeProvider.getTargets() : compositeProvider.getOrders();

        // A single provider is answered exactly as a component would be.
        if (Iterables.size(calculatorProviders) == 1)
        {
            return calculateComponentValue(fid,
                                           calculatorProviders.iterator().next());
        }
        else
        {
            // Same field-to-action mapping as in calculateComponentValue.
            final PendingChangeAction pendingAction = !(fid instanceof ChangeTMField) || ((ChangeTMField) fid).getChangeType() == ChangeTMField.Type.Price ?
                    PendingChangeAction.PRICE : PendingChangeAction.SIZE;

            boolean isPendingAndActionable = false;
            // Stops at the first actionable provider; an empty set leaves the result false.
            for (final AbstractCalculatorProvider calculatorProvider : calculatorProviders)
            {
                isPendingAndActionable = isPendingAndActionable(calculatorProvider,
                                                                pendingAction);
                if (isPendingAndActionable)
                {
                    break;
                }
            }
            return CalculatorValues.valueOf(fid,
                                            isPendingAndActionable);
        }
    }

    public static boolean isPendingAndActionable(final CalculatorProvider calculatorProvider,
                                                 final PendingChangeAction pendingAction)
    {
        final OrderMessage message = calculatorProvider.getOrderMessage();
        switch (pendingAction)
        {
            case PRICE:
            {
                return canChangePrice(message);
            }
            case SIZE:
            {
                return canChangeSize(message);
            }
        }
        // Reached only by an action constant with no case above; a null action throws a
        // NullPointerException at the switch.
        return false;
    }


    static boolean canChangeSize(final OrderMessage message)
    {
        if (message.isPairsOrder() ||
            message.isFx())
        {
            return false;
        }

        final boolean isNotRejected = isNotRejected(message);
        final boolean canDoChangeOrder = canDoChangeOrder(message);
        final boolean isNotCompleted = isNotCompleted(message);

        // Target messages (type id 36896) must also be not target-completed and already accepted
        // before their size can change.
        if (message.getType().getID() == 36896) // Target
        {
            final boolean isNotTargetCompleted = !TargetUtil.isTargetCompleted(message);
            final boolean isTargetAccepted = TargetUtil.isTargetAccepted(message);
            return isNotRejected && canDoChangeOrder && isNotCompleted && isNotTargetCompleted && isTargetAccepted;
        }
        else
        {
            return isNotRejected && canDoChangeOrder && isNotCompleted;
        }
    }

    static boolean canChangePrice(final OrderMessage message)
    {
        if (message.isPairsOrder() ||
            message.isFx())
        {
            return false;
        }

        final boolean isNotRejected = isNotRejected(message);
        final boolean canDoChangeOrder = canDoChangeOrder(message);
        final boolean isLimitOrder = isLimitOrder(message);
        final boolean isNotCompleted = isNotCompleted(message);

        // For targets, the price check uses the target completion test and leaves out
        // isNotCompleted, unlike the size check above.
        if (message.getType().getID() == 36896) // Target
        {
            final boolean isNotTargetCompleted = !TargetUtil.isTargetCompleted(message);
            final boolean isTargetAccepted = TargetUtil.isTargetAccepted(message);
            return isNotRejected && canDoChangeOrder && isLimitOrder && isNotTargetCompleted && isTargetAccepted;
        }
        else
        {
            return isNotRejected && canDoChangeOrder && isLimitOrder && isNotCompleted;
        }
    }

    static boolean isNotRejected(final OrderMessage message)
    {
        return !PendingCalculators.isPendingRejected(message);
    }

    static boolean isNotCompleted(final OrderMessage message)
    {
        return !PendingCalculators.isPendingCompleted(message);
    }

    static boolean isAccepted(final OEMessage message)
    {
        return false;
    }

    /**
     * True when field 790 is present on the message, whatever its value.
     */
    public static boolean hasDarkPoolObserver(final OrderMessage transport)
    {
        return transport.findField(790) != null;
    }

    /**
     * A target counts as a limit order when field 61 holds a nonzero price; the cast requires that
     * field to be an OEFieldPrice. Any other order qualifies unless its order type is displayed as
     * market.
     */
    static boolean isLimitOrder(final OrderMessage message)
    {
        if (message.getType().getID() == 36896) // Target
        {
            final OEFieldPrice price = (OEFieldPrice) message.findField(61);
            if (price == null || price.getDouble() == 0.0)
            {
                return false;
            }
            return true;
        }

        final int ordType = message.getOrderType();
        return !OEFieldOrderType.isDisplayAsMKT(ordType);
    }

    /**
     * The message must allow editing, and an action value in field 25 on the blocked list below
     * also forbids a change. A missing field 25 allows it.
     */
    public static boolean canDoChangeOrder(final OrderMessage message)
    {
        if (!message.canEdit())
        {
            return false;
        }

        boolean isChangeModeAllowed = true;
        final OEFieldLong actionField = message.getOEFieldLong(25);
        if (actionField != null)
        {
            // Action values not listed keep change mode allowed.
            switch (actionField.getInteger())
            {
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 13:
                case 14:
                case 65113:
                case 65315:
                case 65316:
                {
                    isChangeModeAllowed = false;
                    break;
                }
            }
        }

        return isChangeModeAllowed;
    }
}

/*
 * Labels entries whose order message carries a true unsolicited-cancel flag (field 1502) with a
 * localized text and leaves other entries empty. For a single entry the flag is read from its
 * order message, and a null message or missing flag counts as false. For a composite, pair heads
 * get a null value and composites with targets combine the flags of all their orders. A composite
 * without orders shows an empty string, and any other composite uses only its first order.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

public final class UnsolicitedCancelCalculator extends AbstractCalculator
{
    static final ResourceHandler RESOURCE_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String UNSOLICITED_CANCEL = RESOURCE_STRINGS.getString("tm.unsolicited");
    private static final String EMPTY = "";

    @Override
    public final CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {
        return buildEntryValue(fid, isUnsolicitedCancel(calculatorProvider.getOrderMessage()));
    }

    @Override
    public final CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider)
    {
        if (compositeProvider.isHeadFor(Multileg.PAIRS))
        {
            return CalculatorValues.nullValue(fid);
        }
        else if (compositeProvider.hasTargets())
        {
            return buildTargetValue(fid, compositeProvider.getOrders());
        }
        else if (!compositeProvider.hasOrders())
        {
            return buildEntryValue(fid, false);
        }
        else
        {
            // Copies the orders into a list only to take the first one; this branch is reached
            // only after hasOrders reported orders.
            final OrderMessage message = ImmutableList.copyOf(compositeProvider.getOrders()).get(0).getOrderMessage();
            return buildEntryValue(fid, isUnsolicitedCancel(message));
        }
    }

    /**
     * Mixed flags give an empty string, all true give the label, all false give an empty string,
     * and orders with no flag at all give a null value; for example flags true, true show the
     * label while true, false show nothing.
     */
    private final CalculatorValue buildTargetValue(final TMField fieldID, final Iterable<OrderCalculatorProvider> orders)
    {
        final boolean trueUnsolicitedCancel = doesContainUnsolicitedCancelState(orders, true);
        final boolean falseUnsolicitedCancel = doesContainUnsolicitedCancelState(orders, false);

        if (trueUnsolicitedCancel && falseUnsolicitedCancel)
        {
            return CalculatorValues.stringValue(fieldID, EMPTY);
        }
        else if (trueUnsolicitedCancel && !falseUnsolicitedCancel)
        {
            return CalculatorValues.stringValue(fieldID, UNSOLICITED_CANCEL);
        }
        else if (!trueUnsolicitedCancel && falseUnsolicitedCancel)
        {
            return CalculatorValues.stringValue(fieldID, EMPTY);
        }
        else
        {
            return CalculatorValues.nullValue(fieldID);
        }
    }

    /**
     * Orders without field 1502 are skipped, so an empty iterable or one where no order has the
     * flag yields false for both states.
     */
    private final boolean doesContainUnsolicitedCancelState(final Iterable<OrderCalculatorProvider> entries, final boolean unsolicitedCancelState)
    {
        if (Iterables.isEmpty(entries))
        {
            return false;
        }

        for (final OrderCalculatorProvider entry : entries)
        {
            final OEFieldBoolean bField = entry.getOEFieldBoolean(1502);
            if (bField != null)
            {
                if (bField.getBoolean() == unsolicitedCancelState)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private final boolean isUnsolicitedCancel(final OrderMessage message)
    {
        if (message == null)
        {
            return false;
        }

        final OEFieldBoolean bField = message.getBoolean(1502);
        if (bField == null)
        {
            return false;
        }

        return bField.getBoolean();
    }

    /**
     * Static because it needs only the shared strings; used by the entry path and by composites
     * without targets.
     */
    private static final CalculatorValue buildEntryValue(final TMField fieldID, final boolean unsolicitedCancel)
    {
        return CalculatorValues.stringValue(fieldID, unsolicitedCancel ? UNSOLICITED_CANCEL : EMPTY);
    }
}

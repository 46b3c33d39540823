/*
 * Derives the side (trade type) value shown for orders. A component gets its integer side from the
 * message's trade type, and a buy on a short account is reported as buy-cover. A synthetic
 * composite shows an FX swap or pair label or the common side of its MLS legs. Any other composite
 * rolls up its targets or orders. The static helpers classify integer side codes, where 99 is the
 * code sideValueAsInt gives a buy on a short account.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.util.StringOut;

import java.util.List;
import java.util.stream.Collectors;

public class SideValueCalculator
        extends AbstractCalculator
{
    @Override
    public CalculatorValue calculateCompositeValue(final TMField field,
                                                   final Composite compositeProvider)
    {
        final CalculatorValue value;
        // Synthetic composites need head-type or leg-based logic; the others use a plain rollup.
        if (compositeProvider.hasSynthetics())
        {
            value = calculateSideValueSynthetic(field,
                                                compositeProvider);
        }
        else
        {
            value = calculateSideValueStandard(field,
                                               compositeProvider);
        }

        return value;
    }

    @Override
    public CalculatorValue calculateComponentValue(final TMField field,
                                                   final CalculatorProvider calculatorProvider)
    {
        final Integer side = sideValueAsInteger(calculatorProvider.getOrderMessage());
        return CalculatorValues.integerValue(field,
                                             side);
    }

    public static CalculatorValue calculateSideValueStandard(final TMField field,
                                                             final Composite provider)
    {
        // Targets take precedence over orders whenever the composite has them.
        return CalculatorValues.rollupValue(field,
                                            provider.hasTargets() ? provider.getTargets() : provider.getOrders());
    }

    //BEGIN: side logic
    public static boolean isBuySide(final OrderMessage message)
    {
        return isBuySide(sideValueAsInt(message));
    }

    public static boolean isBuy(final OrderMessage message)
    {
        return isBuy(sideValueAsInt(message));
    }

    public static boolean isSellSide(final OrderMessage message)
    {
        return isSellSide(sideValueAsInt(message));
    }

    public static boolean isSell(final OrderMessage message)
    {
        return isSell(sideValueAsInt(message));
    }

    /**
     * Codes 1 and 99 count as buy side, so a buy on a short account is buy side here. Listed cases
     * that fall through to default change nothing.
     */
    public static boolean isBuySide(final int type)
    {
        switch (type)
        {
            case 1:
            case 99:
                return true;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            default:
                return false;
        }
    }

    /**
     * Unlike isBuySide, this accepts 4 but not 99, so a buy on a short account is buy side without
     * being a buy.
     */
    public static boolean isBuy(final int type)
    {
        switch (type)
        {
            case 1:
            case 4:
                return true;
            case 2:
            case 3:
            case 5:
            case 6:
            default:
                return false;
        }
    }

    /**
     * Codes 2, 3 and 6 count as sell side; isSell below accepts only 2 and 5.
     */
    public static boolean isSellSide(final int type)
    {
        switch (type)
        {
            case 2:
            case 3:
            case 6:
                return true;
            case 1:
            case 4:
            case 5:
            default:
                return false;
        }
    }

    public static boolean isSell(final int type)
    {
        switch (type)
        {
            case 2:
            case 5:
                return true;
            case 1:
            case 3:
            case 4:
            case 6:
            default:
                return false;
        }
    }

    /**
     * Gives the enum-based value, where a short-account buy maps to BUY_COVER. sideValueAsInt
     * instead marks the same case with 99, so the two methods need not agree on the value.
     */
    public static Integer sideValueAsInteger(final OrderMessage message)
    {
        TradeType tradeType = TradeType.fromOrderMessage(message);
        if ((tradeType == TradeType.BUY) &&
            isShortAccount(message))
        {
            tradeType = TradeType.BUY_COVER;
        }
        return tradeType.getValue();
    }

    public static int sideValueAsInt(final OrderMessage message)
    {
        int tradeTypeValue = TradeType.valueOf(message);
        if ((tradeTypeValue == 1) &&
            (isShortAccount(message)))
        {
            tradeTypeValue = 99;
        }

        return tradeTypeValue;
    }

    /**
     * An absent account-type field means not short; only an account type of 4 counts as short.
     */
    private static boolean isShortAccount(final OrderMessage message)
    {
        boolean isShort = false;
        final OEFieldLong accountType = message.getOEFieldLong(OEFieldIDs.iOE_ATYPE);
        if (accountType != null)
        {
            isShort = accountType.getInteger() == 4;
        }
        return isShort;
    }

    private static CalculatorValue calculateSideValueSynthetic(final TMField fieldID,
                                                               final Composite provider)
    {
        // The FX swap head is checked before pairs, so a composite that is head for both is
        // labelled FX swap.
        if (provider.isHeadFor(Multileg.FX_SWAP))
        {
            return CalculatorValues.stringValue(fieldID,
                                                StringCalculatorValue.FX_SWAP);
        }
        else if (provider.isHeadFor(Multileg.PAIRS))
        {
            return CalculatorValues.stringValue(fieldID,
                                                StringCalculatorValue.EQ_PAIR);
        }
        else
        {
            // Only multileg spread messages contribute a side; other orders in the composite are
            // ignored here.
            final List<Integer> mlsMessageSides =
                    provider.getOrders()
                            .stream()
                            .map(c -> c.getOrderMessage())
                            .filter(Multilegs::isMultiLegSpreadType)
                            .map(SideValueCalculator::syntheticMultiLegSideValue)
                            .collect(Collectors.toList());
            // With no spread legs, the composite falls back to the standard target/order rollup.
            if (mlsMessageSides.isEmpty())
            {
                return calculateSideValueStandard(fieldID,
                                                  provider);
            }

            // Every leg with the same side shows that integer; mixed sides show a multiple value.
            return CalculatorValues.sameIntegerOrMultiple(fieldID,
                                                          mlsMessageSides);
        }
    }

    private static Integer syntheticMultiLegSideValue(final OrderMessage message)
    {
        // The side comes from the string in field 844 when present. A missing field, or text that
        // does not parse as an integer, falls back to the trade-type side; unparsable text is also
        // logged.
        final String mlsSideField = message.getString(844);
        if (mlsSideField == null)
        {
            return sideValueAsInteger(message);
        }
        else
        {
            try
            {
                return Integer.valueOf(mlsSideField);
            }
            catch (final NumberFormatException nfe)
            {
                StringOut.println(SideValueCalculator.class.getSimpleName() + " MLS TTYPE calculation failed. Expected integer but received " + mlsSideField);
                return sideValueAsInteger(message);
            }
        }
    }
    //END: side logic
}

package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.traderaction.TraderActionUtil;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

//traderActionStatus gives the status string of the trader action on the order/trader action message.
public class TraderActionStatusCalculator extends AbstractCalculator
{
    /**
     * Calculates the status of the trader action from the given
     * {@link CalculatorProvider}.
     *
     * @param fid                the field to set this value on
     * @param calculatorProvider the calculator provider
     * @return the calculated string value of the trader action status field
     */
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {
        // The status string comes straight from TraderActionUtil for this provider.
        final String returnValue = calculateStateValue(calculatorProvider);
        return CalculatorValues.stringValue(fid, returnValue);
    }

    // get status of trader action
    static String calculateStateValue(final CalculatorProvider calculatorProvider)
    {
        return TraderActionUtil.getTraderActionStatusStr(calculatorProvider);
    }

    // ready to accept or reject if the provider is a target and a trader action is requested on it
    public static boolean isTraderActionReadyToAcceptOrReject(final CalculatorProvider calculatorProvider)
    {
        // Only target providers can accept or reject. Any other provider is never ready, whatever
        // state the message is in.
        if (!CalculatorProviders.isTargetProvider(calculatorProvider))
        {
            return false;
        }

        return TraderActionUtil.isTraderActionRequested(calculatorProvider.getOrderMessage());
    }

    // ready to abort if the provider is a target and its trader action is accepted or in progress
    public static boolean isTraderActionReadyToAbort(final CalculatorProvider calculatorProvider)
    {
        // The same target-only rule as accept or reject. For targets, it is ready while the action
        // is accepted or in progress.
        if (!CalculatorProviders.isTargetProvider(calculatorProvider))
        {
            return false;
        }

        return TraderActionUtil.isTraderActionAcceptedOrInProgress(calculatorProvider.getOrderMessage());
    }
}

package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.traderaction.TraderActionUtil;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

// A calculator that determines whether trader action accept/reject/abort buttons should be enabled or not.
public class TraderActionAcceptRejectAbortEnabledCalculator extends AbstractCalculator
{
    /**
     * Calculates the value of the trader action accept/reject/abort enabled fields from the given {@link CalculatorProvider},
     * by checking if a trader action is requested, accepted or in progress on the entry.
     * @param fid the field to set this value on
     * @param calculatorProvider the calculator provider
     * @return the calculated boolean value of the enabled field
     */
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {
        // Stays false for any field ID not listed below, so unlisted fields read as disabled.
        boolean isEnabled = false;
        // A null field has no ID to switch on, so a null value is returned on a placeholder field.
        if (null == fid)
        {
            return CalculatorValues.nullValue(TMField.createField(0, ""));
        }

        final int fieldID = fid.getID();

        switch (fieldID)
        {
        // Both IDs are enabled only while a trader action is requested. No target-provider check
        // is made here.
        case 38176:
        case 38177:
            {
                isEnabled = TraderActionUtil.isTraderActionRequested(calculatorProvider.getOrderMessage());
                break;
            }

        case 38178:
            {
                isEnabled = TraderActionUtil.isTraderActionAcceptedOrInProgress(calculatorProvider.getOrderMessage());
                break;

            }
        }

        return CalculatorValues.booleanValue(fid, isEnabled);
    }
}

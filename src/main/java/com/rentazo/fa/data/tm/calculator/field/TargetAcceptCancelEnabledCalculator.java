/*
 * Decides whether target action cells are enabled, and for the accept and reject cells may return
 * a localized action label instead. The starting flag comes from isModifyEnabled, which requires a
 * target provider and permission to modify under target compliance. The switch on the field ID
 * then replaces or narrows that flag for three IDs, and any other ID keeps it unchanged. Each
 * static helper returns false for a non-target provider before it consults TargetUtil or
 * TargetStatusCalculator.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * Return the enablement of the {@link TMField}, or the action label for pending modify and cancel targets.
 */
public class TargetAcceptCancelEnabledCalculator extends AbstractCalculator
{
    /**
     * The three labels below are looked up once, when the class is initialized, and reused for
     * every call.
     */
    protected static final ResourceHandler stringHandler = Resource.getResource(TradeManagerLangBundle.class);

    private static final String ACCEPT_MODIFY = TargetAcceptCancelEnabledCalculator.stringHandler.getResourceString("target.status.modify");//$NON-NLS-1$

    private static final String ACCEPT_CANCEL = TargetAcceptCancelEnabledCalculator.stringHandler.getResourceString("target.status.pending.cancel");//$NON-NLS-1$

    private static final String REJECT = TargetAcceptCancelEnabledCalculator.stringHandler.getResourceString("tm.target.reject");//$NON-NLS-1$

    @Override
	public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {

        boolean isEnabled = isModifyEnabled(calculatorProvider);

        int fieldId = fid.getID();

        switch (fieldId)
        {
            case 65049:
            {

                // For 65049 the modify flag is discarded: the cell is enabled when the target is
                // ready and not yet accepted. A pending modify is checked before a pending cancel.
                // Either case returns a label string instead of a boolean.
                isEnabled = isReadyToAccept(calculatorProvider);

                if (isTargetPendModify(calculatorProvider))
                {
                    isEnabled = true;
                    return CalculatorValues.stringValue(fid, ACCEPT_MODIFY);
                }
                else if (isTargetPendCancel(calculatorProvider))
                {
                    isEnabled = true;
                    return CalculatorValues.stringValue(fid, ACCEPT_CANCEL);
                }
                break;
            }
            case 65127:
            {
                // For 65127 both conditions must hold, modify allowed by compliance and the target
                // ready. Example: a ready target whose compliance refuses modification gives
                // false.
                isEnabled = TargetStatusCalculator.isTargetReady(calculatorProvider) && isEnabled;
                break;
            }
            case 65056:
            {
                // For 65056 readiness alone decides, but a pending modify or pending cancel
                // returns the reject label instead of a boolean.
                isEnabled = TargetStatusCalculator.isTargetReady(calculatorProvider);
                if (isTargetPendModify(calculatorProvider) || isTargetPendCancel(calculatorProvider))
                {
                    isEnabled = true;
                    return CalculatorValues.stringValue(fid, REJECT);
                }
                break;
            }

            default:
                break;
        }

        return CalculatorValues.booleanValue(fid, isEnabled);
    }

    static boolean isModifyEnabled(final CalculatorProvider calculatorProvider)
    {
        if (!CalculatorProviders.isTargetProvider(calculatorProvider))
        {
            return false;
        }

        final OrderMessage message = calculatorProvider.getOrderMessage();
        return TargetUtil.isModifyAllowedByTargetCompliance(message);

    }

    public static boolean isTargetPendModify(final CalculatorProvider calculatorProvider)
    {
        if (!CalculatorProviders.isTargetProvider(calculatorProvider))
        {
            return false;
        }
        final OrderMessage message = calculatorProvider.getOrderMessage();

        return TargetUtil.isTargetPendModify(message);
    }

    public static boolean isTargetPendCancel(final CalculatorProvider calculatorProvider)
    {
        if (!CalculatorProviders.isTargetProvider(calculatorProvider))
        {
            return false;
        }
        final OrderMessage message = calculatorProvider.getOrderMessage();

        return TargetUtil.isTargetPendCancel(message);
    }

    public static boolean isReadyToAccept(final CalculatorProvider calculatorProvider)
    {
        if (!CalculatorProviders.isTargetProvider(calculatorProvider))
        {
            return false;
        }
        // Readiness alone is not enough: an already accepted target returns false here.
        return TargetStatusCalculator.isTargetReady(calculatorProvider) && !TargetStatusCalculator.isTargetStateAccepted(calculatorProvider);

    }
}

/*
 * Checks a spinner-driven change to an order field and returns a localized error message, or null
 * when the change is accepted. validateEntry chooses the check from both the runtime type and the
 * ID of the changed field. Any other field yields the unrecognized-change message. The size check
 * applies only to trade types 2 and 5 on destinations that restrict shorting. It compares the
 * requested share count with the company position held in the order's symbol data.
 */
package com.rentazo.fa.view.oe.consolidator.basket;

import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.helpers.PositionAwareExchanges;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;

import java.text.MessageFormat;

/**
 * The {@link CBSpinnerChangeValidator} class validates the updates that occur
 * when someone changes a spinner value.<br/>
 *
 * When validating the changes, if a {@link String} is returned, then the
 * {@link String} describes what was wrong. A null return indicates that
 * everything was OK.<br/>
 *
 */
public class CBSpinnerChangeValidator
{
    /**
     * Two keys are read from this bundle: CBSCV_UnrecognizedChange, and CBSCV_PositionViolation,
     * which is formatted with the share count and the position.
     */
    private static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(SpinnerKeysLangBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Throwing here means even a reflective call cannot create an instance, so the class is
     * reachable only through its static methods.
     */
    private CBSpinnerChangeValidator()
    {
        throw new AssertionError();
    }

    public static String validateEntry(AbstractCalculatorProvider value, OEField modifiedField)
    {
        String result = null;

        // Type and ID must both match: an OEFieldLong with an ID other than 22, for example, falls
        // through to the unrecognized-change message rather than being accepted.
        if (modifiedField instanceof OEFieldLong && modifiedField.getID() == 22)
        {
            OEFieldLong sizeField = (OEFieldLong) modifiedField;
            result = validateSizeAgainstCompanyPosition(value, sizeField);
        }
        else if (modifiedField instanceof OEFieldDouble && modifiedField.getID() == 61)
        {
            OEFieldDouble priceField = (OEFieldDouble) modifiedField;
            result = validatePrice(priceField);
        }
        else
            result = stringBundle.getString("CBSCV_UnrecognizedChange");

        return result;
    }

    private static String validatePrice(OEFieldDouble priceField)
    {
        return null;
    }

    private static String validateSizeAgainstCompanyPosition(AbstractCalculatorProvider order,
            OEFieldLong modifiedField)
    {
        String result = null;
        // If FieldIDList has no entry for ID 30050 in group 4, the size is accepted without any
        // position lookup. The cast assumes that any registered entry is a CustomerFieldID.
        CustomerFieldID companyPositionField = (CustomerFieldID) FieldIDList.get(30050, 4);

        if (companyPositionField != null)
        {
            SymbolData symbolData = order.getSymbolData();

            if (symbolData != null)
            {
                int side = order.getOrderMessage().getTradeType();

                // not a short side order.
                if (side != 2 && side != 5)
                {
                    return null;
                }

                // Destinations with unrestricted shorting need no position check.
                if (OEDestinations.isUnrestrictedShortDestination(order.getOrderMessage().getDestination()))
                {
                    return null;
                }

                boolean enforcePosition = true;

                // With position-aware exchanges disabled, every order that reaches this point is
                // checked; when they are enabled, the symbol's exchange decides.
                if (PositionAwareExchanges.isEnabled())
                {
                    enforcePosition = PositionAwareExchanges.enforcePositionOnExchange(symbolData);
                }

                if (enforcePosition)
                {
                    long shares = modifiedField.getInteger();
                    long position = symbolData.findPosition(OEUtil.getCompanyName(order.getOrderMessage()), true);

                    // A position of -1 skips the check. For 500 shares against a position of 300,
                    // the result is the violation message with 500 and 300; against 600, or
                    // against -1, it stays null.
                    if (position < shares && position != -1)
                    {
                        result = MessageFormat.format(stringBundle
                                .getString("CBSCV_PositionViolation"), shares, position);
                    }
                }
            }
        }

        return result;
    }
}

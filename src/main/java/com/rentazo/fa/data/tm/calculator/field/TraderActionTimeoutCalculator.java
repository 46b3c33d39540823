/*
 * Derives countdown information for a trader action that resolves itself automatically after a
 * timeout. isValidTimeoutFields gates every static helper. It requires the timeout flag set, a
 * timeout time still in the future by the OE server's smoothed clock, an automatic action code of
 * 2 or 4 and an action timestamp. Each helper returns -1 or an empty string when that check fails.
 * The calculator serves only the timeout field, and its results depend on the current server time
 * guess, so they change on every recalculation.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFields;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.traderaction.TraderActionUtil;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.StringOut;

import java.text.MessageFormat;

public class TraderActionTimeoutCalculator extends AbstractCalculator
{
    private static final String EMPTY_STRING = "";
    private static final String S_STRING = "s";

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider)
    {
        CalculatorValue returnValue = null;
        final int fieldID = fid.getID();
        // An unset or absent enable flag, or any other field ID, leaves returnValue null, which
        // becomes an empty string below.
        if (fieldID == 38163)
        {
            //if its not enabled, then do not show anything
            boolean isTimeoutEnabled = TraderActionInfoCalculator.calculateBooleanField(calculatorProvider,
                    38164);
            if (isTimeoutEnabled)
            {
                returnValue = CalculatorValues.stringValue(fid, getTimeoutRemainingDisplayString(calculatorProvider.getOrderMessage()));
            }
        }
        else
        {
            StringOut.println("Error: unrecognized Trader Action field ID:" + OEFields.guessTerseFieldName(Integer.valueOf(fieldID)));
        }

        if (returnValue == null)
        {
            returnValue = CalculatorValues.stringValue(fid, EMPTY_STRING);
        }

        return returnValue;
    }

    public static int getTimeoutSecondsRemaining(OrderMessage oeMessage)
    {
        if (!isValidTimeoutFields(oeMessage))
        {
            return -1;
        }
        OEFieldDateTime field = (OEFieldDateTime) oeMessage.getOEField(38163);
        if (field != null)
        {
            // Integer division drops the fraction: a timeout 12,800 ms after the server time guess
            // gives 12 seconds.
            return (int) (field.getTime() - OEServerConnectionImpl.getOEServerDateTimeBestSmoothGuess()) / 1000;
        }
        return -1;
    }

    /**
     * Measures the share of the interval from the action timestamp to the timeout that has already
     * passed: with the action at 0, the timeout at 10,000 ms and the current time at 2,500 ms it
     * returns 25.
     */
    public static int getTimeoutPercentageRemaining(OrderMessage oeMessage)
    {
        if (!isValidTimeoutFields(oeMessage))
        {
            return -1;
        }
        OEFieldDateTime field = (OEFieldDateTime) oeMessage.getOEField(38163);
        if (field == null)
        {
            return -1;
        }
        long timeOutTime = field.getTime();
        field = (OEFieldDateTime) oeMessage.getOEField(38168);
        if (field == null)
        {
            return -1;
        }
        long taActionTimestamp = field.getTime();
        long currentTime = OEServerConnectionImpl.getOEServerDateTimeBestSmoothGuess();

        long dTime = currentTime - taActionTimestamp;
        // Held as a double so the division below is floating point rather than integer division,
        // which would give 0 for any value under 100 percent.
        double dTotal = timeOutTime - taActionTimestamp;

        double dPercent = dTime / dTotal;
        return (int) Math.round(dPercent * 100d);
    }

    /**
     * Validation already requires code 2 or 4, so a valid message yields one of those two codes;
     * otherwise -1.
     */
    public static int getTimeoutActionType(OrderMessage oeMessage)
    {
        if (!isValidTimeoutFields(oeMessage))
        {
            return -1;
        }
        OEField field = oeMessage.getOEField(38165);
        if (field instanceof OEFieldLong)
        {
            return ((OEFieldLong) field).getInteger();
        }
        return -1;
    }

    public static boolean isValidTimeoutFields(OrderMessage oeMessage)
    {
        if (oeMessage == null)
        {
            return false;
        }
        OEField field = oeMessage.getOEField(38164);
        if (!(field instanceof OEFieldBoolean))
        {
            return false;
        }
        OEFieldBoolean bField = (OEFieldBoolean) field;
        if (!bField.getBoolean())
        {
            return false;
        }

        field = oeMessage.getOEField(38163);
        if (!(field instanceof OEFieldDateTime))
        {
            return false;
        }
        OEFieldDateTime timeOut = (OEFieldDateTime) field;
        long timeOutTime = timeOut.getTime();
        // A timeout at or before the current server time guess counts as expired, so no countdown
        // is shown.
        if (timeOutTime <= OEServerConnectionImpl.getOEServerDateTimeBestSmoothGuess())
        {
            return false;
        }
        field = oeMessage.getOEField(38165);
        if (!(field instanceof OEFieldLong))
        {
            return false;
        }
        int autoAction = ((OEFieldLong) field).getInteger();
        // Only codes 2 and 4 count as an automatic timeout action; these are the two cases
        // getTimeoutRemainingDisplayString formats.
        if (autoAction != 2 && autoAction != 4)
        {
            return false;
        }
        field = oeMessage.getOEField(38168);
        if (!(field instanceof OEFieldDateTime))
        {
            return false;
        }
        return true;
    }

    public static String getTimeoutRemainingDisplayString(OrderMessage oeMessage)
    {

        if (!isValidTimeoutFields(oeMessage))
        {
            return EMPTY_STRING;
        }
        OEField field = oeMessage.getOEField(38165);
        if (!(field instanceof OEFieldLong))
        {
            return EMPTY_STRING;
        }
        int autoAction = ((OEFieldLong) field).getInteger();
        String returnValue;
        // Code 2 picks the until-accept text and code 4 the until-reject text from
        // TraderActionUtil.
        if (autoAction == 2)
        {
            returnValue = TraderActionUtil.TRADER_ACTION_TIMEOUT_UNTIL_ACCEPT;
        }
        else if (autoAction == 4)
        {
            returnValue = TraderActionUtil.TRADER_ACTION_TIMEOUT_UNTIL_REJECT;
        }
        else
        {
            return EMPTY_STRING;
        }

        //may be an empty string, in which case there is nothing to format
        if (!returnValue.isEmpty())
        {
            // The seconds count with an s suffix, such as 12s, is passed as the first
            // MessageFormat argument.
            returnValue = MessageFormat.format(returnValue, getTimeoutSecondsRemaining(oeMessage) + S_STRING);

        }
        return returnValue;
    }

}

/*
 * Turns an AlertMessageEvent's payload into popup text: a summary heading, a note and a message
 * body. Each method checks the payload's runtime class and reads from an AlertFireMessage or, for
 * the message, an AlertCustomDataItem. Any other payload gives null, except in the summary, which
 * labels every payload that is not a fire message a trendline alert, null included.
 */
package com.rentazo.fa.view.alert.popup;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertCustomDataItem;
import com.rentazo.fa.data.alert.AlertFireMessage;
import com.rentazo.fa.data.alert.BasicAlertUtil;
import com.rentazo.fa.event.alert.AlertMessageEvent;
import com.rentazo.util.Util;

public class AlertPopupMessageFactory
{
    private static final String HIGH_ALERT = "High Alert";
    private static final String LOW_ALERT = "Low Alert";
    private static final String BLOCK_ALERT = "Block Alert";
    private static final String VOLUME_ALERT = "Volume Alert";
    private static final String TRENDLINE_ALERT = "Trendline Alert";
    private static final String CUSTOM_ALERT = "Custom Alert";

    /**
     * For type 1, the checks run in order high, low, volume, block, and the first match wins; a
     * type 1 alert matching none, or any type other than 1 or 2, leaves the summary null. A fire
     * message with no Alert gives plain "Alert" with no symbol.
     */
    public static String getSummaryString(AlertMessageEvent event)
    {
        String summary = null;
        String symbol = null;

        Object alert = event.getAlert();

        if (alert instanceof AlertFireMessage)
        {
            AlertFireMessage fireMessage = (AlertFireMessage) alert;
            Alert customAlert = fireMessage.getAlert();
            if (customAlert != null)
            {
                symbol = customAlert.getDisplaySymbolString();

                if (customAlert.getType() == 1)
                {
                    if (BasicAlertUtil.isHighAlert(customAlert))
                    {
                        summary = HIGH_ALERT;
                    }
                    else if (BasicAlertUtil.isLowAlert(customAlert))
                    {
                        summary = LOW_ALERT;
                    }
                    else if (BasicAlertUtil.isVolumeAlert(customAlert))
                    {
                        summary = VOLUME_ALERT;
                    }
                    else if (BasicAlertUtil.isBlockAlert(customAlert))
                    {
                        summary = BLOCK_ALERT;
                    }
                }
                else if (customAlert.getType() == 2)
                {
                    summary = CUSTOM_ALERT;
                }
            }
            else
            {
                summary = "Alert";
            }
        }
        else
        {
            summary = TRENDLINE_ALERT;
        }

        // The symbol is prefixed only when both parts are non-empty, so symbol "ABC" with a high
        // alert yields "ABC High Alert".
        if (Util.isNotEmpty(summary) && Util.isNotEmpty(symbol))
        {
            summary = symbol + " " + summary;
        }

        return summary;
    }

    /**
     * Only fire messages carry a note; every other payload gives null.
     */
    public static String getNoteString(AlertMessageEvent event)
    {
        String retval = null;

        Object fireObj = event.getAlert();

        if (fireObj instanceof AlertFireMessage)
        {
            AlertFireMessage fireMessage = (AlertFireMessage) fireObj;
            retval = fireMessage.getAlertNote();
        }

        return retval;
    }

    /**
     * A fire message's display message is returned as is. A custom data item becomes its symbol, a
     * space, then its criteria text. Any other payload gives null.
     */
    public static String getMessageString(AlertMessageEvent event)
    {
        String alertMessage = null;
        String symbol = null;

        Object fireObj = event.getAlert();

        if (fireObj instanceof AlertFireMessage)
        {
            AlertFireMessage fireMessage = (AlertFireMessage) fireObj;
            alertMessage = fireMessage.getDisplayMessage();

        }
        else if (fireObj instanceof AlertCustomDataItem)
        {
            AlertCustomDataItem customAlert = (AlertCustomDataItem) fireObj;
            symbol = customAlert.getDisplaySymbolString();
            alertMessage = symbol + " " + customAlert.getCriteriaString();
        }

        return alertMessage;
    }
}

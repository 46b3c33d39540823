/*
 * A text field that converts entered symbols into a subscribe string through the master user's
 * portfolio and displays the matching symbology display string. It caches that subscribe string
 * until the text is edited.
 */
package com.rentazo.fa.view.alert;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.common.ui.NTextField;

public class AlertSymbolField extends NTextField
{
    private String subscribeString;
    private String lastSetText;

    @Override
    public void setText(String inText)
    {
        //parse for subscription
        if (inText!=null && inText.length()>0)
        {
            // Stores the subscribe string and shows its display form. lastSetText records the
            // shown text so that getSubscribeString can tell whether it was edited.
            subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(inText);
            SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);
            String displayString = symbologyInfo.getDisplayString();
            lastSetText = displayString;
            super.setText(displayString);
        }
        else
        {
            subscribeString = "";
            super.setText(subscribeString);
        }
    }
    
    public String getSubscribeString()
    {
        String currentText = getText();
        // only re-parse for subscribe string if the text has changed
        if ((lastSetText == null) || (!lastSetText.equals(currentText)))
        {
            subscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(currentText);
        }
        return subscribeString;
    }
}

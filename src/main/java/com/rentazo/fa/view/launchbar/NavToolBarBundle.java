/*
 * Supplies the English labels for the navigation tooltip setup, keyed by NTT_ names and looked up
 * through the standard ResourceBundle API.
 */
package com.rentazo.fa.view.launchbar;

import java.util.ListResourceBundle;

public class NavToolBarBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row pairs a lookup key with its display string; getContents returns this same array
     * rather than a copy.
     */
    private final Object[][] contents = {
        {"NTT_Title", "Navigation Tooltip Setup"},
        {"NTT_General", "Auto Prompt"},
        {"NTT_General_Enable", "Enable Navigational Toolbars"},
        {"NTT_Timer", "Auto show Tooltip after "},
        {"NTT_Timer_Seconds", "seconds of Mouse over"},
        {"NTT_ALT_CLICK", "Show Tooltip with Alt-Click Mouse-Keyboard combination"},
        {"NTT_Market_Data_Quotes", "Quote Watch, Quick Quote, Options"},
        {"NTT_Quick_Quote", "Quick Quote"},
        {"NTT_Account_TM", "Account and Trade Manager"},
        {"NTT_RFilter", "Reverse Filter"},
        {"NTT_Chart", "Chart"},
        {"NTT_Montage", "Montage"},
        {"NTT_Set_Alert", "Alert"},
        {"NTT_Set_Order_Alert", "Order Alert"},
        {"NTT_Set_Price_Alert", "Price Alert"},
        {"NTT_Market_Info", "Market Information"},
        {"NTT_News", "News"},
        {"NTT_Char", "Chart"},
        {"NTT_RFilter", "Reverse Filter"},
        {"NTT_Filter", "Filter"},
        {"NTT_Analyze", "Analyze"},
        {"NTT_Enable", "Enable"},
        {"NTT_Close", "Close"},
        {"NTT_Settings", "Settings"},
        {"NTT_Show_Top", "Show Top"},
        {"NTT_Names", "Names"},
        };

}

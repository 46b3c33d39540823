/*
 * Supplies the English texts of the scrolling ticker window, its menu items and its status
 * messages, as key and value pairs that ListResourceBundle looks up by key.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the scrolling ticker window
 * Default locale = en_US
 */
public class ScrollTickerStringBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * The trailing dots in values such as "Properties..." and "Searching..." are part of the
     * stored text.
     */
    private Object[][] contents = {
            {"ST_FrameName", "Scrolling Ticker"},
            {"ST_DecreaseSpeedItem", "Decrease Speed"},
            {"ST_IncreaseSpeedItem", "Increase Speed"},
            {"ST_PropertiesItem", "Properties..."},
            {"ST_FieldsItem", "Fields..."},
            {"ST_Paused", "Paused"},
            {"ST_NoData", "No Data"},
            {"ST_Rendering", "Initializing..."},
            {"ST_Waiting", "Waiting for data..."},
            {"ST_Searching", "Searching..."},
            {"ST_MemError", "Not enough memory to display the ticker"}
    };
}

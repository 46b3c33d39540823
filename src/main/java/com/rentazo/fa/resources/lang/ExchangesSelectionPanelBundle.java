/*
 * Supplies the default English titles and choices for filtering by exchange, read by
 * ListResourceBundle through getContents.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Default locale = en_US
 */
public class ExchangesSelectionPanelBundle extends ListResourceBundle {


    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * The two Show_ keys name the filter's choices: all exchanges, or only the selected ones.
     */
    private Object[][] contents = {

            /**
             * ExchangesSelectionPanel Title Resources
             */

            {"Filter_By_Exchange_Title", "Filter By Exchange"},
            {"Show_All_Exchanges", "Show All Exchanges"},
            {"Show_Selected_Exchanges", "Show Selected Exchanges"},
            {"Selected_Exchanges", "Selected Exchanges"},
            {"Exchanges_Title", "Exchanges"}

    };
}

package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Default locale = en_US
 */
public class CBActionButtonBundle extends ListResourceBundle {


    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * ListResourceBundle copies this per-instance array into its own lookup map on first use.
     */
    private Object[][] contents = {

            /**
             * TradeManagementCBActionButton Resources
             */

            {"TMCA_NoSelection", "Please select one or more items in the table."}


    };
}

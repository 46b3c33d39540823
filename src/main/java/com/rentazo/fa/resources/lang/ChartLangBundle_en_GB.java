package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Locale = en_GB
 */
public class ChartLangBundle_en_GB extends ListResourceBundle {


    @Override
    public Object[][] getContents() {
        return contents;
    }


    /**
     * Keys missing here resolve through the parent base bundle. This entry supplies COPP_Color for
     * the en_GB locale.
     */
    private Object[][] contents = {


            /**
             * ChartOptionsDialog Resources
             */

            {"COPP_Color", "Colours"}


    };

}

package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Locale = en_GB
 */
public class AlgoGeneticsLangBundle_en_GB extends ListResourceBundle {


    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Holds only the British spelling override. Keys absent here fall back to the parent base
     * bundle.
     */
    private Object[][] contents = {

            /**
             * AlgoGeneticsPriceProjectionsPanel Resources
             */

            {"AGGPP_LineColorsString", "Connector Colours"}

    };

}

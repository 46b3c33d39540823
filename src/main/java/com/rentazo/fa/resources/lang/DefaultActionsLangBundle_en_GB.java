package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Locale = en_GB
 */
public class DefaultActionsLangBundle_en_GB extends ListResourceBundle {


    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Holds British spellings only. Keys not listed here are looked up in the parent bundle of the
     * same family.
     */
    private Object[][] contents = {


            /**
             * AllLevelDefaultActionBundle Resources
             */
            {"ALDP_ForegroundColor", "Text Colour:"},
            {"ALDP_BackgroundColor", "Background Colour:"}

    };


}

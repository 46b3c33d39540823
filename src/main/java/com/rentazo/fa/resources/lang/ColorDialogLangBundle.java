package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Default locale = en_US
 */
public class ColorDialogLangBundle extends ListResourceBundle {


    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Keys with dots, such as color.label, are ordinary strings. The en_GB bundle overrides all
     * three keys with British spellings.
     */
    private Object[][] contents = {

            /**
             * ColorDialog Resources
             */
            {"CD_Title", "Select Color"},


            /**
             * ColorDialogPanel Resources
             */
            {"color.label", "Color"},
            {"flash.color", "Flash Color"}


    };


}

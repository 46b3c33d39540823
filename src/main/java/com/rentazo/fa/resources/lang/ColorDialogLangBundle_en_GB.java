package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Locale = en_GB
 */
public class ColorDialogLangBundle_en_GB extends ListResourceBundle {


    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Overrides every key of the base ColorDialogLangBundle, so the en_GB locale never falls back
     * for these three.
     */
    private Object[][] contents = {


            /**
             * ColorDialog Resources
             */
            {"CD_Title", "Select Colour"},


            /**
             * ColorDialogPanel Resources
             */
            {"color.label", "Colour"},
            {"flash.color", "Flash Colour"}


    };


}

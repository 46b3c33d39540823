package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Locale = en_GB
 */
public class ColorSchemeLangBundle_en_GB extends ListResourceBundle {


    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Only these three texts change spelling. Every other key, including CSCD_Apply_Str, is looked
     * up in the base ColorSchemeLangBundle.
     */
    private Object[][] contents = {

            /**
             * Color scheme creation dialog Resources
             */

            {"CSCD_Title", "Create Colour Scheme"},
            {"CSCD_AlreadyExists", "That colour scheme already exists. \nDo you want to replace it?"},

            /**
             * ColorSchemePanel Resources
             */
            {"CSP_Title", "Colour Schemes"},


    };
}

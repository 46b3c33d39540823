package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the single action create dialog
 * Default locale = en_US
 */
public class SingleActionCreateDialogBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        return contents;
    }

    private Object[][] contents = {
            {"SACD_Title", "Single Order Action Setup"}
    };
}

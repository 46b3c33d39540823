package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the IP address test dialog
 * Default locale = en_US
 */
public class IPDialogBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        return contents;
    }

    private Object[][] contents = {
            {"RunTest", "Run Test"}
    };
}

package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource bundle to contain Strings used by the about dialog
 * Default locale = en
 */
public class AboutDialogBundle extends ListResourceBundle {


    /**
     * ListResourceBundle reads this array once on first lookup and caches the pairs, so later
     * edits to it are not seen.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    private Object[][] contents = {

            /**
             * Buttons
             */
            {"SendReport", "Send Report"},
            {"SendScreenShot", "Send Screen Shot"},
            {"OpenLogs", "Open Log Folder"}

    };


}

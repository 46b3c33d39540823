package com.rentazo.fa.resources.oe;

import com.rentazo.util.StringOut;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the dialogs that add an entry (a position or order line) to an account by hand, read
 * from AddEntryBundle.properties.
 */
public final class AddEntryResourceHandler {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.rentazo.fa.resources.oe.AddEntryBundle");

    private AddEntryResourceHandler() {
    }

    /**
     * @return the text of the key; the key itself when there is none
     */
    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            StringOut.println("AddEntryResourceHandler: no resource " + key);
            return key;
        }
    }
}

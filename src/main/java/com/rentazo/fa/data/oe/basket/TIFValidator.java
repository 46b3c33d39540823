/*
 * Accepts a string when it equals, ignoring case, one of the options from
 * TifOEBAD.getStringOptions(). The static check is shared with the instance method.
 */
package com.rentazo.fa.data.oe.basket;

public class TIFValidator implements OEBADValidator {

    @Override
    public boolean isValid(String value) {
        return (isValidTIF(value));
    }

    public static boolean isValidTIF(String value) {
        boolean isValid = false;
        String[] tifStrings = TifOEBAD.getStringOptions();
        for (int ii = 0; ii < tifStrings.length; ii++) {
            if (tifStrings[ii].equalsIgnoreCase(value)) {
                isValid = true;
                break;
            }
        }
        return (isValid);
    }
}

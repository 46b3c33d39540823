/*
 * Parses text into a boxed Integer or Double, returning null instead of throwing when
 * Integer.parseInt or Double.parseDouble rejects the format.
 */
package com.rentazo.fa.view.tm.misc;

public class LayoutNumberParser {

    public static Number parseAsInteger(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    public static Number parseAsDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}

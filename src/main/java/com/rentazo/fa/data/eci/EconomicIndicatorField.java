package com.rentazo.fa.data.eci;

import java.util.Locale;

/**
 * The fields of the economic indicators, which the service names by mnemonics.
 */
public final class EconomicIndicatorField {

    /** the field holding an indicator's display name */
    public static final String DISPLAY_NAME = "DSPLY_NMLL";

    private EconomicIndicatorField() {
    }

    /**
     * @return the field's name as shown: its words separated and capitalised, "ACT_VAL" giving
     *         "Act Val"
     */
    public static String getFieldDescription(String fieldName) {
        if (fieldName == null) {
            return "";
        }
        if (DISPLAY_NAME.equals(fieldName)) {
            return "Display Name";
        }
        final StringBuilder description = new StringBuilder();
        for (String word : fieldName.trim().split("[_\\s]+")) {
            if (word.isEmpty()) {
                continue;
            }
            if (description.length() > 0) {
                description.append(' ');
            }
            description.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return description.toString();
    }
}

/*
 * Formats chart numbers as volume labels through NumberFormatUtil.getLargeNumber; parsing text
 * back into a number is not supported.
 */
package com.rentazo.fa.view.chartfx.stringconverter;

import com.rentazo.fa.data.NumberFormatUtil;

import javafx.util.StringConverter;

/**
 * This converts a Number to a String representing the volume.
 * 
 *
 */
public class VolumeStringConverter extends StringConverter<Number> {

    @Override
    public String toString(Number object) {
        if (object != null) {
            // longValue drops any fraction first, so 1234.9 is formatted as 1234.
            return NumberFormatUtil.getLargeNumber(object.longValue());
        }
        // A null value gives an empty label.
        return "";
    }

    @Override
    public Number fromString(String string) {
        return null;
    }
}

/*
 * Makes date formats from a fixed pattern. FormatLoader applies its own time zone and the user's
 * locale after the format is made.
 */
package com.rentazo.fa.data.tm.field.format;

import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * Loads a {@link SimpleDateFormat} with the given pattern.
 */
public class SimpleDateFormatLoader extends FormatLoader {

    private final String pattern;

    public SimpleDateFormatLoader(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    protected Format createFormat() {
        // An invalid pattern throws here, on the first getFormat call, not in the constructor.
        return new SimpleDateFormat(pattern);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + pattern + "]";
    }
}

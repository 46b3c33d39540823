package com.rentazo.fa.data.spinnerkeys;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * A text field formatter that accepts only text the whole of which matches a regular expression.
 */
public class RegexFormatter extends DefaultFormatter {

    private static final long serialVersionUID = 1L;

    private final Pattern pattern;

    public RegexFormatter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        final Matcher matcher = pattern.matcher(text == null ? "" : text);
        if (!matcher.matches()) {
            throw new ParseException("\"" + text + "\" does not match " + pattern.pattern(), 0);
        }
        return super.stringToValue(text);
    }
}

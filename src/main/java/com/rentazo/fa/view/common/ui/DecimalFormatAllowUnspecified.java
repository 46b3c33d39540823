package com.rentazo.fa.view.common.ui;

import java.text.ChoiceFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 *
 * DecimalFormatAllowUnspecified is a class that extends DecimalFormat and allows any value that's passed to
 * it; if it is passed an 'unspecified' value (represented by Double.POSITIVE_INFINITY) it responds by
 * returning an empty String and can parse back in an empty String as the 'unspecified' double.
 *
 */
public class DecimalFormatAllowUnspecified extends DecimalFormat {

    /* Marker returned by the choice format for values that are formatted normally. */
    private static final String PASS_THROUGH = "Pass Through";

    /**
     * ChoiceFormat picks the last limit not above the value. Only positive infinity maps to "",
     * and every finite value and negative infinity pass through.
     */
    private ChoiceFormat choiceFormat = new ChoiceFormat(new double[]{ChoiceFormat.previousDouble(Double.POSITIVE_INFINITY),
            Double.POSITIVE_INFINITY}, new String[]{PASS_THROUGH, ""});

    public DecimalFormatAllowUnspecified() {
        super();
    }

    public DecimalFormatAllowUnspecified(String pattern) {
        super(pattern);
    }

    /**
     * @see java.text.Format#format(Object)
     */
    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
        // Positive infinity is the unspecified value and formats as "".
        String s = choiceFormat.format(number);
        if (s.equals(PASS_THROUGH)) {
            return super.format(number, toAppendTo, pos);
        } else {
            // The empty result is returned in a new buffer, and toAppendTo is left unchanged.
            return new StringBuffer(s);
        }
    }

    /**
     * @see java.text.Format#format(Object)
     */
    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
        // A long converted to double is never infinite, so longs always pass through.
        String s = choiceFormat.format(number);
        if (s.equals(PASS_THROUGH)) {
            return super.format(number, toAppendTo, pos);
        } else {
            return new StringBuffer(s);
        }
    }

    /**
     * @see java.text.Format#parse(String)
     */
    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        // Null or empty input parses as the unspecified value. The index is moved to 1 because
        // NumberFormat.parse(String) treats an index left at 0 as a parse failure.
        if ((source == null) || (source.length() == 0)) {
            parsePosition.setIndex(1);
            return Double.POSITIVE_INFINITY;
        } else {
            return super.parse(source, parsePosition);
        }
    }
}

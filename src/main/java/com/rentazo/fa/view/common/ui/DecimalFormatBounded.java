package com.rentazo.fa.view.common.ui;

import java.text.ChoiceFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 *
 * DecimalFormatBounded is a class that extends DecimalFormat and formats any value that's passed to
 * it that is outside of the range between lowBound and highBound (inclusive) as the nearest bound.  If the value
 * passed is 'unspecified' (represented by Double.POSITIVE_INFINITY) and unspecified values are allowed, it responds
 * by returning an empty String.
 * DecimalFormatBounded can parse back in a value and if it's within range return it or if it's outside of the range
 * return the appropriate bounds. If the DecimalFormatBounded allows unspecified then it will parse back in an empty String as the 
 * 'unspecified' double.
 *
 */
public class DecimalFormatBounded extends DecimalFormat {

    /* Marker returned by the choice formats for values that are formatted normally. */
    private static final String PASS_THROUGH = "Pass Through";

    /**
     * Every constructor overwrites both bounds.
     */
    private Double lowBound = Double.MIN_VALUE;
    private Double highBound = Double.MAX_VALUE;

    /**
     * Null means unspecified values are not allowed and positive infinity is clamped like any
     * other value.
     */
    private ChoiceFormat unspecifiedChoiceFormat = null;
    private ChoiceFormat highChoiceFormat = null;
    private ChoiceFormat lowChoiceFormat = null;

    /**
     * Default constructor for creating a bounded decimal formatter
     * bounded only by the largest finite values, not allowing unspecified values.
     */
    public DecimalFormatBounded() {
        // The bounds are the full finite range, so only infinities get clamped.
        this(-Double.MAX_VALUE, Double.MAX_VALUE, false);
    }

    /**
     * Create a new DecimalFormatBounded with a lower and a high bounds that
     * will not allow unspecified values.
     *
     * @param lowBound  the lower bound of values that will be allowed
     * @param highBound the upper bound of values that will be allowed
     */
    public DecimalFormatBounded(double lowBound, double highBound) {
        this(lowBound, highBound, false);
    }

    /**
     * Create a new DecimalFormatBounded with a lower and a high bounds that
     * will optionally allow unspecified values.
     *
     * @param lowBound  the lower bound of values that will be allowed
     * @param highBound the upper bound of values that will be allowed
     * @param allowUnspecified  true if unspecified values should be allowed, false
     * otherwise
     */
    public DecimalFormatBounded(double lowBound, double highBound, boolean allowUnspecified) {
        super();
        // A separate formatter renders the bound strings once, here. Later pattern changes on this
        // instance do not alter them.
        DecimalFormat formatBoundsValues = new DecimalFormat();
        this.lowBound = lowBound;
        this.highBound = highBound;

        if (allowUnspecified) {
            unspecifiedChoiceFormat = new ChoiceFormat(new double[]{ChoiceFormat.previousDouble(Double.POSITIVE_INFINITY),
                    Double.POSITIVE_INFINITY}, new String[]{PASS_THROUGH, ""});
        } else {
            unspecifiedChoiceFormat = null;
        }

        // Values at or above highBound map to its precomputed string, and values below it pass
        // through.
        highChoiceFormat = new ChoiceFormat(
                new double[]{ChoiceFormat.previousDouble(highBound), highBound},
                new String[]{PASS_THROUGH, formatBoundsValues.format(highBound)});

        // Values at or below lowBound map to its string, because ChoiceFormat uses the first
        // choice below the first limit. Values from nextDouble(lowBound) up pass through. For
        // example, with lowBound 0, both -5 and 0 format as "0".
        lowChoiceFormat = new ChoiceFormat(
                new double[]{lowBound, ChoiceFormat.nextDouble(lowBound)},
                new String[]{formatBoundsValues.format(lowBound), PASS_THROUGH});

    }

    /**
     * Create a new DecimalFormatBounded with the given pattern where the bounds are
     * the largest finite negative and positive values (just shy of infinity).
     * @see java.text.DecimalFormat#DecimalFormat(String)
     *
     * @param pattern the format string
     */
    public DecimalFormatBounded(String pattern) {
        // nextDouble(-infinity) is -Double.MAX_VALUE and previousDouble(+infinity) is
        // Double.MAX_VALUE, giving the same range as the default constructor.
        this(pattern, ChoiceFormat.nextDouble(Double.NEGATIVE_INFINITY), ChoiceFormat.previousDouble(Double.POSITIVE_INFINITY), false);
    }

    /**
     * Create a new DecimalFormatBounded with the given pattern and a lower and
     * a high bounds that will not allow unspecified values.
     * @see java.text.DecimalFormat#DecimalFormat(String)
     *
     * @param pattern the format string
     * @param lowBound  the lower bound of values that will be allowed
     * @param highBound the upper bound of values that will be allowed
     */
    public DecimalFormatBounded(String pattern, double lowBound, double highBound) {
        this(pattern, lowBound, highBound, false);
    }

    /**
     * Create a new DecimalFormatBounded with the given pattern and a lower and
     * a high bounds that will optionally allow unspecified values.
     * @see java.text.DecimalFormat#DecimalFormat(String)
     *
     * @param pattern the format string
     * @param lowBound  the lower bound of values that will be allowed
     * @param highBound the upper bound of values that will be allowed
     * @param allowUnspecified  true if unspecified values should be allowed, false
     * otherwise
     */
    public DecimalFormatBounded(String pattern, double lowBound, double highBound, boolean allowUnspecified) {
        super(pattern);

        DecimalFormat formatBoundsValues = new DecimalFormat(pattern);

        this.lowBound = lowBound;
        this.highBound = highBound;

        if (allowUnspecified) {
            unspecifiedChoiceFormat = new ChoiceFormat(new double[]{ChoiceFormat.previousDouble(Double.POSITIVE_INFINITY),
                    Double.POSITIVE_INFINITY}, new String[]{PASS_THROUGH, ""});
        } else {
            unspecifiedChoiceFormat = null;
        }

        highChoiceFormat = new ChoiceFormat(
                new double[]{ChoiceFormat.previousDouble(highBound), highBound},
                new String[]{PASS_THROUGH, formatBoundsValues.format(highBound)});

        lowChoiceFormat = new ChoiceFormat(
                new double[]{lowBound, ChoiceFormat.nextDouble(lowBound)},
                new String[]{formatBoundsValues.format(lowBound), PASS_THROUGH});
    }

    /**
     * @see DecimalFormat#format(java.lang.Object)
     */
    @Override
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {

        // Checked before the bounds, so positive infinity formats as "" instead of being clamped
        // to highBound.
        if (unspecifiedChoiceFormat != null) {
            String s = unspecifiedChoiceFormat.format(number);
            if (s.equals(PASS_THROUGH)) {
                return testBoundsAndFormat(number, toAppendTo, pos);
            } else {
                return new StringBuffer(s);
            }
        }

        return testBoundsAndFormat(number, toAppendTo, pos);
    }

    /**
     * Formats values outside the bounds as the nearest bound, others normally.
     */
    private StringBuffer testBoundsAndFormat(double number, StringBuffer toAppendTo, FieldPosition pos) {

        // The high check runs first. Only a value that passes both checks reaches the pattern
        // formatting with the caller's buffer.
        String s = highChoiceFormat.format(number);
        if (s.equals(PASS_THROUGH)) {

            s = lowChoiceFormat.format(number);
            if (s.equals(PASS_THROUGH)) {
                // In-range values append to toAppendTo. Clamped or unspecified results come back
                // in a new buffer instead.
                return super.format(number, toAppendTo, pos);
            } else {
                return new StringBuffer(s);
            }

        } else {
            return new StringBuffer(s);
        }
    }

    /**
     * @see DecimalFormat#format(java.lang.Object)
     */
    @Override
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {

        if (unspecifiedChoiceFormat != null) {
            String s = unspecifiedChoiceFormat.format(number);
            if (s.equals(PASS_THROUGH)) {
                return testBoundsAndFormat(number, toAppendTo, pos);
            } else {
                return new StringBuffer(s);
            }
        }

        return testBoundsAndFormat(number, toAppendTo, pos);
    }

    /**
     * Formats values outside the bounds as the nearest bound, others normally.
     */
    private StringBuffer testBoundsAndFormat(long number, StringBuffer toAppendTo, FieldPosition pos) {

        // ChoiceFormat compares longs as doubles, so very large longs near a bound are compared
        // after rounding.
        String s = highChoiceFormat.format(number);
        if (s.equals(PASS_THROUGH)) {

            s = lowChoiceFormat.format(number);
            if (s.equals(PASS_THROUGH)) {
                return super.format(number, toAppendTo, pos);
            } else {
                return new StringBuffer(s);
            }

        } else {
            return new StringBuffer(s);
        }
    }

    /**
     * @see java.text.Format#parse(java.lang.String)
     */
    @Override
    public Number parse(String source, ParsePosition parsePosition) {
        Number val = null;

        if (unspecifiedChoiceFormat != null) {
            // With unspecified allowed, null or empty input returns positive infinity and moves
            // the index to 1 so the parse counts as successful.
            if ((source == null) || (source.length() == 0)) {
                parsePosition.setIndex(1);
                return Double.POSITIVE_INFINITY;
            }
        } else {
            // Without unspecified, null returns null. Empty input goes to DecimalFormat, which
            // returns null.
            if (source == null) {
                return val;
            }
        }

        // DecimalFormat may return a Long or a Double. A clamped result is always a Double holding
        // the bound.
        val = super.parse(source, parsePosition);

        if (val != null) {
            if (val.doubleValue() < lowBound) {
                val = lowBound;
            }

            if (val.doubleValue() > highBound) {
                val = highBound;
            }
        }
        return val;
    }

}

package com.rentazo.fa.data;

import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * This is a weak form for formatting. It still uses the standard formatting, but first attempts a round-based formatting.<br>
 * There are two main parts to this.
 * <ol>
 * <li>To avoid floating point rounding weirdness, a unlimited round method is used before the standard formatting.</li>
 * <li>If there is a sign mismatch between the rounded and the original number, the original number is used.</li>
 * </ol>
 */
public class UnlimitedPrecisionRoundDecimalFormat extends DecimalFormat {
	
	private static final long serialVersionUID = 1L;

	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		// Rounds from the shortest decimal text of the double, at the current maximum fraction
		// digits, before the standard formatting.
		double roundedNumber = Util.unlimitedRound(String.valueOf(number), getMaximumFractionDigits());
		// A rounded zero is not a sign mismatch, so a tiny negative number keeps the rounded
		// value.
		if ((roundedNumber < 0 && number > 0) || (roundedNumber > 0 && number < 0)) {
			roundedNumber = number;
		}
		return super.format(roundedNumber, toAppendTo, pos);
	}

	/**
	 * DecimalFormat is not thread safe, so each thread gets its own instance with 2 to 4 fraction
	 * digits.
	 */
	private static ThreadLocal<UnlimitedPrecisionRoundDecimalFormat> formatterPerThread = new ThreadLocal<UnlimitedPrecisionRoundDecimalFormat>() {
		@Override
		public UnlimitedPrecisionRoundDecimalFormat initialValue() {
			UnlimitedPrecisionRoundDecimalFormat format = new UnlimitedPrecisionRoundDecimalFormat();
			format.setMaximumFractionDigits(4);
			format.setMinimumFractionDigits(2);
			return format;
		};
	};

	/**
	 * formats with 2-4 decimal places
	 * 
	 * @param number the number to format
	 * @return the formatted text
	 */
	public static String defaultDollarFormat(double number) {
		// E.g. 1.5 gives "1.50".
		return formatterPerThread.get().format(number);
	}
}

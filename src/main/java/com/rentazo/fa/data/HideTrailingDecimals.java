package com.rentazo.fa.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class HideTrailingDecimals {
	
	
	/**
	 * Return true if we should hide trailing decimals.
	 * @param price
	 * @param symbolData
	 * @param displayPriceBase
	 * @return true if trailing decimals should be hidden
	 */
	public static boolean isHideTrailingDecimals(double price, SymbolData symbolData, int displayPriceBase) {

		if (symbolData == null)
			return false;

		// Check preference
		if (!UserData.isEnableHideTrailingDecimalOnWholeNum()) {
			return false;
		}

		// Only hide if the price is whole
		if (price % 1 != 0)
			return false;

		// Means integers, hex...no decimals anyway
		if (!NumberFormatUtil.isDecimal(displayPriceBase))
			return false;

		// If tick increment is whole and greater than or equal to 1
		// then ignore trailing decimals.
		double tickIncrement = symbolData.getTickIncrement(price);
		// Whole tick increments keep prices whole, so the decimals carry no information. A tick of
		// 1.0 hides them; a tick of 0.25 or 2.5 keeps them.
		double frac = tickIncrement % 1;
		if (tickIncrement >= 1 && frac == 0) {
			return true;
		}

		return false;
	}
	
	
	/**
	 * Parse passed in value. If number contains a decimals separator, strip all
	 * after it.
	 * @param displayValue
	 * @return the whole number part of the value
	 */
	public static String convertToWholeNum(String displayValue) {
		if (displayValue == null) return null;

		String updatedValue = displayValue;
		
		// Uses the default locale's separator, so input must be formatted for that locale.
		DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance();
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		String sep = String.valueOf(dfs.getDecimalSeparator());

		// split takes a regex, so the separator is escaped to match literally. With '.', 101.00
		// gives 101. Text made only of separators splits into no parts, hence the empty result.
		String[] val = updatedValue.split("\\" + sep); 
		if (val.length > 0) {
			return val[0];
		}
		return "";
	}
}

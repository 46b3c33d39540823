package com.rentazo.fa.data.tm.calculator.value;

import com.google.common.base.Strings;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.UserContext;

/**
 * Represents a String value which is a Symbol.
 */
public class SymbolCalculatorValue extends StringCalculatorValue {

	final String subscribedValue;

	final SymbolData symbolData;

	/**
	 * displayValue becomes the string value. subscribedValue and symbolData are stored as given
	 * and may be null.
	 */
	public SymbolCalculatorValue(TMField field, String displayValue, String subscribedValue, SymbolData symbolData) {
		super(field, displayValue);

		this.subscribedValue = subscribedValue;
		this.symbolData = symbolData;
	}

	public String getSubscribedValue() {
		return subscribedValue;
	}

	public SymbolData getSymbolData() {
		return symbolData;
	}

	@Override
	public String getDisplayString(UserContext userContext) {
		// Lazily set display string if it is not yet set.
		String result = displayString;
		// The first read is unlocked and is rechecked under the lock, so the symbol string is
		// normally computed once per instance.
		if (null == result) {
			synchronized (this) {
				result = displayString;
				if (null == result) {
					displayString = result = getSymbolDisplayString(userContext);
				}
			}
		}
		return result;
	}
	
	/**
	 * Return the display string of the symbol, using the default symbology defined in the UserContext
	 */
	private String getSymbolDisplayString(UserContext userContext) {
		final String symbology = (userContext != null ? userContext.getDefaultSymbology() : "");
		String displayValue = "";
		// The alternate ID for the user's default symbology takes priority. Without a context,
		// symbology, symbol data or a non-empty ID, the formatted value is used.
		if (!Strings.isNullOrEmpty(symbology) && symbolData != null) {
			displayValue = symbolData.getAlternateID(symbology);
		}
		if (Strings.isNullOrEmpty(displayValue))
			displayValue = calculateDisplayStringLazy(value, getFormat(userContext));
		
		return displayValue;
	}

}

/*
 * Wraps a non-null string and converts it on demand. The numeric getters trim it and parse it with
 * a default-locale NumberFormat, treating blank text as zero; unparsable text is logged and then
 * rethrown as UnsupportedOperationException. add merges two string values and collapses to the
 * multiple-value result when their display strings differ. The emptiness flag is computed once, at
 * construction.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.google.common.base.Strings;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.util.StringOut;

import java.text.NumberFormat;
import java.util.Objects;

/**
 * Represents a string value. The numeric getters attempt to parse the string, returning zero for an empty string.
 * The boolean getter returns false for an empty string and otherwise parses the string as a boolean.
 */
public class StringCalculatorValue extends CalculatorValue {

	/**
	 * These labels are read from the language bundle once, when the class loads; MULTIPLE is also
	 * the marker text that add compares against.
	 */
	public static final String EQ_PAIR = Resource.getResource(TradeManagerLangBundle.class).getResourceString("CB_EQPair");
	public static final String FX_SWAP = Resource.getResource(TradeManagerLangBundle.class).getResourceString("CB_FXSwap");
	public static final String HEAD = Resource.getResource(TradeManagerLangBundle.class).getResourceString("CB_Head");
	public static final String MULTIPLE = Resource.getResource(TradeManagerLangBundle.class).getResourceString("CB_Multiple");
	// Cache this value so we don't have to go through the Strings library so often.
	private final boolean isNullOrEmpty;

	StringCalculatorValue(TMField field, String value) {
		super(field, Objects.requireNonNull(value, "value must not be null.  Use NullCalculatorValue instead."));
		// The check is on the untrimmed text, so "  " is not reported empty even though the
		// numeric getters treat it as zero.
		this.isNullOrEmpty = Strings.isNullOrEmpty(value);
	}

	StringCalculatorValue(TMField field) {
		this(field, "");
	}

	@Override
	public Integer getInteger() {
		final String stringValue = value.toString().trim();
		if (stringValue.isEmpty()) {
			return 0;
		}
		try {
			// The integer instance parses only the integer part of a leading number, so "12.7"
			// gives 12, while text with no leading digits throws ParseException.
			final Number number = NumberFormat.getIntegerInstance().parse(stringValue);
			return (number instanceof Integer) ? (Integer) number : number.intValue();
		} catch (final Exception e) {
			StringOut.printException(e);
			throw new UnsupportedOperationException(String.format("Class '%s' does not support operation '%s' on value '%s'",
					getClass().getSimpleName(), "getInteger", stringValue));
		}
	}

	@Override
	public Long getLong() {
		final String stringValue = value.toString().trim();
		if (stringValue.isEmpty()) {
			return 0L;
		}
		try {
			final Number number = NumberFormat.getIntegerInstance().parse(stringValue);
			return (number instanceof Long) ? (Long) number : number.longValue();
		} catch (final Exception e) {
			StringOut.printException(e);
			throw new UnsupportedOperationException(String.format("Class '%s' does not support operation '%s' on value '%s'",
					getClass().getSimpleName(), "getLong", stringValue));
		}
	}

	@Override
	public Double getDouble() {
		final String stringValue = value.toString().trim();
		// The "#ERR" text is read as zero instead of failing the parse.
		if (stringValue.isEmpty() || "#ERR".equals(stringValue)) {
			return 0.0d;
		}
		try {
			final Number number = NumberFormat.getNumberInstance().parse(stringValue);
			return (number instanceof Double) ? (Double) number : number.doubleValue();
		} catch (final Exception e) {
			StringOut.printException(e);
			throw new UnsupportedOperationException(String.format("Class '%s' does not support operation '%s' on value '%s'",
					getClass().getSimpleName(), "getDouble", stringValue));
		}
	}

	@Override
	public Boolean getBoolean() {
		final String stringValue = value.toString().trim();
		if (stringValue.isEmpty()) {
			return false;
		}
		try {
			// Boolean.valueOf gives true only for "true" in any letter case; any other text, such
			// as "yes", gives false.
			return Boolean.valueOf(stringValue);
		} catch (final Exception e) {
			StringOut.printException(e);
			throw new UnsupportedOperationException(String.format("Class '%s' does not support operation '%s' on value '%s'",
					getClass().getSimpleName(), "getBoolean", stringValue));
		}
	}

	@Override
	public CalculatorValue add(CalculatorValue value) {
		// If the other value is a non-numeric string that differs from this one,
		// flag the result as multivalue
		String thisString = getDisplayString();
		// Only a non-numeric string value can change the result; null or values of other types
		// leave this value's own text.
		if (value != null && value.getBasicValueType() == BasicValueType.STRING && !value.isNumeric()) {
			final String valueString = value.getDisplayString();
			if (!valueString.equalsIgnoreCase(thisString)) {
				thisString = MULTIPLE;
			}
		}
		// A fresh value is built either way, and if this value's own text already equals MULTIPLE
		// the multiple-value result is produced even when nothing differed. Example: "abc" plus
		// "ABC" stays "abc", while "abc" plus "xyz" becomes multiple.
		return MULTIPLE.equals(thisString) ? CalculatorValues.multipleValue(getField()) : CalculatorValues.stringValue(getField(),
				thisString);
	}

	@Override
	public BasicValueType getBasicValueType() {
		return BasicValueType.STRING;
	}

	@Override
	public boolean isNullOrEmpty() {
		return isNullOrEmpty;
	}
}

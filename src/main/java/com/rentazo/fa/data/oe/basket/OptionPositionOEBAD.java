/*
 * Integer basket attribute for an option position: NO_TYPE, OPEN_TYPE or CLOSE_TYPE. It accepts
 * numbers or the open/close labels as text, shows the matching label, swaps open and close, and
 * maps to and from OE message codes 0 and 1.
 */
package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.oe.OptionsStrings;

import java.text.NumberFormat;

public class OptionPositionOEBAD extends IntegerOEBAD {
	public static final int NO_TYPE = 0;
	public static final int OPEN_TYPE = 1;
	public static final int CLOSE_TYPE = 2;
	/**
	 * Labels are in OPEN, CLOSE order, so a label's index is its type minus one.
	 */
	protected static String stringOptions[] = {
		OptionsStrings.OPEN_LABEL,
		OptionsStrings.CLOSE_LABEL
	};

	public OptionPositionOEBAD() {
		this(BasketConstants.OPTION_POSITION);
	}

	public OptionPositionOEBAD(OEBasketAttributeDataID id) {
		super(id);
		setIntValue(NO_TYPE);
	}

	public static String[] getStringOptions() {
		return stringOptions;
	}

	/**
	 * Only OPEN and CLOSE are swapped. A null or NO_TYPE value stays as it is.
	 */
	public void invertOptionPosition() {
		Integer currentValue = (Integer)getValue();
		if (currentValue != null) {
			if (currentValue.intValue() == OPEN_TYPE) {
				setIntValue(CLOSE_TYPE);
			}
			else if (currentValue.intValue() == CLOSE_TYPE) {
				setIntValue(OPEN_TYPE);
			}
		}
	}

	/**
	 * NO_TYPE, or any other number, shows as "".
	 */
	public String toString() {
		String returnString = "";
		int orderType = getIntValue();
		switch (orderType) {
			case OPEN_TYPE:{
				returnString = OptionsStrings.OPEN_LABEL;
				break;
			}
			case CLOSE_TYPE:{
				returnString = OptionsStrings.CLOSE_LABEL;
				break;
			}
		}

		return returnString;
	}
	public Object getValue() {
		return value;
	}

	public void setValue(String value) {
		try {
			// NumberFormat parses with the default locale and reads only the leading number. "2x"
			// gives 2 and "1.9" gives 1. Any parsed number is stored as it is. A null value throws
			// here and is handled in the catch.
			int newValue = NumberFormat.getInstance().parse(value).intValue();
			setIntValue(newValue);
		}
		catch (Exception ex) {
			// not a number: accept the option labels, silently ignore anything else
			if ((value == null) || (value.length() == 0)) {
				// The cast selects the Object overload, which clears the value instead of calling
				// back into this String overload.
				setValue((Integer)null);
			}
			else if (OptionsStrings.OPEN_LABEL.equalsIgnoreCase(value)) {
				setIntValue(OPEN_TYPE);
			}
			else if (OptionsStrings.CLOSE_LABEL.equalsIgnoreCase(value)) {
				setIntValue(CLOSE_TYPE);
			}
		}
	}

	/**
	 * OPEN maps to 0 and CLOSE to 1. Anything else gives -1.
	 */
	public int getOEMessageTypeValue() {
		int oeMessageTypeValue = -1;
		int orderType = getIntValue();
		switch (orderType) {
			case OPEN_TYPE:{
				oeMessageTypeValue = 0;
				break;
			}
			case CLOSE_TYPE:{
				oeMessageTypeValue = 1;
				break;
			}
		}
		return oeMessageTypeValue;
	}

	/**
	 * The inverse of getOEMessageTypeValue: 0 maps to OPEN_TYPE (1) and 1 to CLOSE_TYPE (2). Other
	 * codes give -1, not NO_TYPE.
	 */
	public static int getBasketMessageTypeValue(int oeMessageType) {
		int basketMessageTypeValue = -1;
		switch (oeMessageType) {
			case 0:{
				basketMessageTypeValue = OPEN_TYPE;
				break;
			}
			case 1:{
				basketMessageTypeValue = CLOSE_TYPE;
				break;
			}
		}
		return basketMessageTypeValue;

	}
}

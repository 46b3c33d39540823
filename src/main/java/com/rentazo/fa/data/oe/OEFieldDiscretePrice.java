package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.StrictRoundDecimalFormat;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

/**
 * A money amount (profit and loss, values) shown with two decimals, or with none when the user
 * hides decimals.
 */
public class OEFieldDiscretePrice extends OEFieldPrice {

	private static final long serialVersionUID = 5406386633709051922L;

	public static String NO_GROUP_NEGATIVE_AS_PAREN = "#####0.00;(#####0.00)";
	public static String GROUP_NEGATIVE_AS_PAREN = "###,##0.00;(###,##0.00)";
	public static String NO_GROUP_NEGATIVE_AS_MINUS = "#####0.00;-#####0.00";
	public static String GROUP_NEGATIVE_AS_MINUS = "###,##0.00;-###,##0.00";

	/** shared by every instance, used under its own lock */
	private static final DecimalFormat discreteFormat = new StrictRoundDecimalFormat();

	private static boolean hideDecimalPrecision = false;

	static {
		applyPattern(GROUP_NEGATIVE_AS_MINUS, false);
	}

	public OEFieldDiscretePrice(OEField field) {
		super(field);
	}

	public OEFieldDiscretePrice(int fieldID, double number) {
		super(fieldID, number);
	}

	public OEFieldDiscretePrice(int fieldID, byte[] data) {
		super(fieldID, data);
	}

	public OEFieldDiscretePrice(int fieldID, ByteBuffer data, int dataLen) {
		super(fieldID, data, dataLen);
	}

	public OEFieldDiscretePrice(int fieldID, double number, String marketSymbol) {
		super(fieldID, number, marketSymbol, null);
	}

	public OEFieldDiscretePrice(int fieldID, double number, String marketSymbol, String currencySymbol) {
		super(fieldID, number, marketSymbol, currencySymbol);
	}

	public OEFieldDiscretePrice(int fieldID, double number, OEMessage message) {
		super(fieldID, number, message);
	}

	/**
	 * @param pattern DecimalFormat pattern with two decimals
	 * @param hideDecimal true to show whole amounts only
	 */
	public static void applyPattern(String pattern, boolean hideDecimal) {
		synchronized (discreteFormat) {
			discreteFormat.applyPattern(pattern);
			hideDecimalPrecision = hideDecimal;
			if (hideDecimal) {
				discreteFormat.setMinimumFractionDigits(0);
				discreteFormat.setMaximumFractionDigits(0);
			}
		}
	}

	public static boolean isHideDecimalPrecision() {
		return hideDecimalPrecision;
	}

	/**
	 * @param value an amount
	 * @return the amount in the discrete format
	 */
	public static String getDisplayString(double value) {
		synchronized (discreteFormat) {
			return discreteFormat.format(value);
		}
	}

	@Override
	public String getDisplayString(boolean convertCurrency) {
		return getDisplayString(convertCurrency ? getCurrencyPrice() : getDouble());
	}
}

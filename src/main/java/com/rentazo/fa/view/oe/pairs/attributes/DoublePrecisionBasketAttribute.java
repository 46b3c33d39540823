/*
 * Higher-precision form of DoubleBasketAttribute with eight decimal places and bounds of one
 * billion either way. It declares its own formatter, NumberField, bounds and value, hiding the
 * parent's fields, and overrides the value and range methods to use them. A value is parsed from
 * text when set and rounded through the formatter when read. validate applies the same inclusive
 * range check to that rounded value.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.google.common.primitives.Doubles;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.mls.MLSClickTrading;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;

import javax.swing.SwingConstants;

public class DoublePrecisionBasketAttribute extends DoubleBasketAttribute {
	private static final int DEFAULT_DECIMAL_PLACES = 8;
	private static final String DEFAULT_DISPLAY_PATTERN = "########0.00######";
	
	private DecimalFormat formatter = new DecimalFormat(DEFAULT_DISPLAY_PATTERN);
	private double minimumValue = -1000000000.0d;
	private double maximumValue = 1000000000.0d;
	private int decimalPlaces = DEFAULT_DECIMAL_PLACES;
	private Double value;

	private NumberField field;
	
	/**
	 * When false, a null value is stored as 0.0.
	 */
	private boolean allowBlank = false;
	
	/**
	 * The parent constructor has already built a NumberField and passed it to setComponent; this
	 * constructor builds a second one and passes it to setComponent as well.
	 */
	public DoublePrecisionBasketAttribute(Integer ticketId, String name) {
		super(ticketId, name);

		NumberFormat nf = NumberFormat.getNumberInstance();
		if (nf instanceof DecimalFormat) {
			formatter = (DecimalFormat)nf;
			formatter.applyPattern(DEFAULT_DISPLAY_PATTERN);
			formatter.setMaximumFractionDigits(DEFAULT_DECIMAL_PLACES);
		}

		field = new NumberField(formatter);
		field.setColumns(10);
		field.setHorizontalAlignment(SwingConstants.TRAILING);
		field.setName("pairs.basket.attr.numberfield.double." + name.toLowerCase().replace(" ", ""));
		setComponent(field);
	}

	@Override
	public void setValue(Object value) {
		// Stores only the local value; neither the field nor the superclass is updated here.
		if (value == null) {
			this.value = allowBlank ? null : Double.valueOf(0.0);
		} else {
			// Text that Guava's Doubles.tryParse rejects becomes 0, so "1.5" stores 1.5 but "abc"
			// or "1,234.5" store 0.0.
			Double dabull = Doubles.tryParse(value.toString());
			this.value = dabull == null ? 0 : dabull.doubleValue();
		}
	}

	@Override
	public void setValueQuietly(Object value) {
		setValue(value);
	}

	@Override
	public Object getValue() {
		if (value == null) {
			return null;
		}
		// The pattern has no grouping, and rounding happens on read: with eight places,
		// 0.123456789 formats as "0.12345679" and is parsed back; a failed parse gives 0.
		String rounded = formatter.format(value);
		Double dabull = MLSClickTrading.parseDoubleString(rounded);
		return dabull == null ? 0 : dabull.doubleValue() ;
	}

	@Override
	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	@Override
	public void setDecimalPlaces(int decimalPlaces) {
		// Values below 2 are ignored and the current precision stays.
		if (decimalPlaces >= 2) {
			this.decimalPlaces = decimalPlaces;
			formatter.setMaximumFractionDigits(decimalPlaces);
		}
	}

	@Override
	public void setRange(double minimumValue, double maximumValue) {
		setMinimumValue(minimumValue);
		setMaximumValue(maximumValue);
	}
	
	@Override
	public double getMinimumValue() {
		return minimumValue;
	}

	@Override
	public void setMinimumValue(double minimumValue) {
		this.minimumValue = minimumValue;
	}

	@Override
	public double getMaximumValue() {
		return maximumValue;
	}

	@Override
	public void setMaximumValue(double maximumValue) {
		this.maximumValue = maximumValue;
	}

	@Override
	public void setColumnsDisplayed(int columns) {
		field.setColumns(columns);
	}
	
	@Override
    public void validate() throws IllegalStateException {
		super.validate();
		Double value = toDoubleValue(getValue());
		if (value != null) {
			double num = value;
			if (num < getMinimumValue()) {
				String pattern = IdeaLinkBundleFactory.getString("PAIRS_MinimumValueError");
				String error = MessageFormat.format(pattern, getName(), num, getMinimumValue());
				throw new IllegalStateException(error);
			} else if (num > getMaximumValue()) {
				String pattern = IdeaLinkBundleFactory.getString("PAIRS_MaximumValueError");
				String error = MessageFormat.format(pattern, getName(), num, getMaximumValue());
				throw new IllegalStateException(error);
			}
		}
    }

	public boolean isAllowBlank() {
		return allowBlank;
	}

	public void setAllowBlank(boolean allowBlank) {
		this.allowBlank = allowBlank;
	}	
}

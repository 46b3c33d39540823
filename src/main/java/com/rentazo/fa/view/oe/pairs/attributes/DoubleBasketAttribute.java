/*
 * Binds a formatted NumberField to a basket attribute that holds a Double. Values set in code are
 * rounded through the formatter, shown in the field and stored in the superclass. A user edit
 * fires the field's "value" property change, which goes back into setValue. An AtomicBoolean
 * breaks that loop. validate rejects stored values outside [minimumValue, maximumValue] with a
 * localized IllegalStateException; the bounds themselves pass.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.NumberField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingConstants;

public class DoubleBasketAttribute extends PairsBasketAttribute {
	private static final int DEFAULT_DECIMAL_PLACES = 4;
	private static final String DEFAULT_DISPLAY_PATTERN = "###,###,##0.00####";
	
	/**
	 * Used only when the default locale's number format is not a DecimalFormat; otherwise the
	 * constructor replaces it.
	 */
	private DecimalFormat formatter = new DecimalFormat(DEFAULT_DISPLAY_PATTERN);
	private double minimumValue = -999999999.9999d;
	private double maximumValue = 999999999.9999d;
	private int decimalPlaces = DEFAULT_DECIMAL_PLACES;
	private AtomicBoolean inSetValue = new AtomicBoolean(false);

	private NumberField field;
	
	public DoubleBasketAttribute(Integer ticketId, String name) {
		super(ticketId, name);

		// The locale instance supplies grouping and decimal symbols; the pattern allows two to six
		// fraction digits and the maximum is then cut to four, so 1234.567891 shows as 1,234.5679
		// in a US locale.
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
		
		field.addPropertyChangeListener(
			"value",
			new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					setValue(field.getDouble());
				}
			}
		);
	}

	@Override
	public void setValue(Object value) {
		// Guard against re-entry from the field's "value" property change listener.
		if (inSetValue.compareAndSet(false, true)) {
			Double dbl = toDoubleValue(value);
			Number num = toValidFormatNumber(dbl);
			field.setValue(num);
			inSetValue.set(false);
			// Stores the unrounded double while the field shows the rounded one.
			super.setValue(dbl);
		}
	}

	@Override
	public void setValueQuietly(Object value) {
		if (inSetValue.compareAndSet(false, true)) {
			Double dbl = toDoubleValue(value);
			Number num = toValidFormatNumber(dbl);
			field.setValue(num);
			inSetValue.set(false);
			// Unlike setValue, stores the rounded number read back from the formatter.
			super.setValueQuietly(toDoubleValue(num));
		}
	}

	@Override
	public Object getValue() {
		return toDoubleValue(super.getValue());
	}

	private Number toValidFormatNumber(Double value) {
		Number num = null;
		if (value != null) {
			try {
				// A format-then-parse round trip trims the value to the current fraction digits,
				// e.g. 1.234567 becomes "1.2346" and then 1.2346; null input or a parse failure
				// returns null.
				String numStr = formatter.format(value.doubleValue());
				num = formatter.parse(numStr);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return num;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		// Values below 2 are ignored and the current precision stays.
		if (decimalPlaces >= 2) {
			this.decimalPlaces = decimalPlaces;
			formatter.setMaximumFractionDigits(decimalPlaces);
		}
	}

	public void setRange(double minimumValue, double maximumValue) {
		setMinimumValue(minimumValue);
		setMaximumValue(maximumValue);
	}
	
	public double getMinimumValue() {
		return minimumValue;
	}

	public void setMinimumValue(double minimumValue) {
		// Bounds are not applied when a value is set; only validate checks them.
		this.minimumValue = minimumValue;
	}

	public double getMaximumValue() {
		return maximumValue;
	}

	public void setMaximumValue(double maximumValue) {
		this.maximumValue = maximumValue;
	}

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
    
    @Override
    public void setEditable(boolean isEditable) {
        super.setEditable(isEditable);
        // The field is enabled or disabled together with the attribute's editable state.
        field.setEnabled(isEditable);
    }
}

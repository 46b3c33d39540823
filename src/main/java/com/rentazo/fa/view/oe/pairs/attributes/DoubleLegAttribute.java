package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.common.ui.xtable.DoubleRenditor;
import com.rentazo.fa.view.oe.pairs.PairsLeg;

import java.text.MessageFormat;

public class DoubleLegAttribute extends PairsLegAttribute {
	private double minimumValue = -999999999.9999d;
	private double maximumValue = 999999999.9999d;
	private int decimalPlaces = 4;
	private Double stepSize = 1.0d;
	/**
	 * The five-argument constructor replaces this default renditor with one built from useSpinner
	 * and allowBlank.
	 */
	private DoubleRenditor renditor = new DoubleRenditor();
	protected boolean useSpinner = true;
	protected boolean allowBlank = false;
	
	public DoubleLegAttribute(Integer ticketId, PairsLeg leg, String name) {
        super(ticketId, leg, name);
        setRenditor(renditor);
    }

	public DoubleLegAttribute(Integer ticketId, PairsLeg leg, String name, boolean useSpinner, boolean allowBlank) {
        super(ticketId, leg, name);
        this.useSpinner = useSpinner;
        this.allowBlank = allowBlank;
        renditor = new DoubleRenditor(useSpinner, allowBlank);
        setRenditor(renditor);
    }

	@Override
    public PairsLegAttribute getCopy() {
        DoubleLegAttribute copy = new DoubleLegAttribute(getTicketId(), getLeg(), getName(), useSpinner, allowBlank);
        return copyTo(copy);
    }
	
	/**
	 * Runs the superclass copy first, then the double settings; setDecimalPlaces also updates the
	 * copy's own renditor.
	 */
	protected DoubleLegAttribute copyTo(DoubleLegAttribute copy) {
		super.copyTo(copy);
		copy.setMinimumValue(getMinimumValue());
		copy.setMaximumValue(getMaximumValue());
		copy.setDecimalPlaces(getDecimalPlaces());
		copy.setStepSize(getStepSize());
		return copy;
	}

	public int getDecimalPlaces() {
		return decimalPlaces;
	}

	public void setDecimalPlaces(int decimalPlaces) {
		// Passed to the renditor so the display precision follows this setting.
		renditor.setDecimalPlaces(decimalPlaces);
		this.decimalPlaces = decimalPlaces;
	}
	
	public Integer getMinDecimalPlaces() {
		return renditor.getMinDecimalPlaces();
	}
	
	public void setMinDecimalPlaces(Integer minDecimalPlaces) {
		renditor.setMinDecimalPlaces(minDecimalPlaces);
	}
	
	public double getMinimumValue() {
		return minimumValue;
	}

	public void setMinimumValue(double minimumValue) {
		// A changed bound does not re-clamp a value already stored; validate reports such a value
		// instead.
		this.minimumValue = minimumValue;
	}

	public double getMaximumValue() {
		return maximumValue;
	}

	public void setMaximumValue(double maximumValue) {
		this.maximumValue = maximumValue;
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
	public final Double getDoubleValue() {
		return toDoubleValue(getValue());
	}
	
	@Override
	public Object getValue() {
		return toDoubleValue(super.getValue());
	}

	@Override
    public void setValue(Object value) {
		super.setValue(constrainValue(value));
    }

	@Override
	public void setValueQuietly(Object value) {
		super.setValueQuietly(constrainValue(value));
	}

	// Clamps the value to [minimumValue, maximumValue]; null becomes 0 unless blanks are allowed.
	private Double constrainValue(Object value) {
		Double d = toDoubleValue(value);
		// With blanks not allowed, null becomes 0 and is then clamped, so with a minimum of 1 a
		// null input is stored as 1.0.
		if (d == null && !allowBlank) d = 0d;
		if (d != null) {
			// With bounds [0, 100], an input of 150.0 is stored as 100.0 and -3.0 as 0.0.
			d = d < minimumValue ? minimumValue : d;
			d = d > maximumValue ? maximumValue : d;
		}
		return d;
	}

	public Double getStepSize() {
    	return stepSize;
    }

	public void setStepSize(Double stepSize) {
    	this.stepSize = stepSize;
    }
}

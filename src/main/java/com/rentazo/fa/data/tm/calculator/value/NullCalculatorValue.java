package com.rentazo.fa.data.tm.calculator.value;

import com.rentazo.fa.data.tm.field.TMField;

/**
 * Represents a null value. This is the equivalent of using null itself as the value for a Field. Methods such as
 * {@link #getInteger()} will return a reasonable zero value instead of a null value.
 */
public class NullCalculatorValue extends CalculatorValue {

	/**
	 * The field is kept while the raw value is null; the getters below supply zero or false in its
	 * place.
	 */
	public NullCalculatorValue(TMField fid) {
		super(fid, null);
	}

	@Override
	public BasicValueType getBasicValueType() {
		return BasicValueType.NULL;
	}

	/**
	 * Null acts as the identity for add: the other operand comes back unchanged.
	 */
	@Override
	public CalculatorValue add(CalculatorValue value) {
		// Adding null to anything is the same thing.
		return value;
	}

	@Override
	public boolean isNullOrEmpty() {
		return true;
	}

	@Override
	public Integer getInteger() {
		return 0;
	}

	@Override
	public Long getLong() {
		return 0L;
	}

	@Override
	public Double getDouble() {
		return 0.0d;
	}

	@Override
	public Boolean getBoolean() {
		return false;
	}
}

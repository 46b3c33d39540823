/*
 * Holds one calculated field value for one row, together with the row composite it came from, as
 * an immutable record.
 */
package com.rentazo.fa.data.tm.calculator;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.tm.calculator.row.RowKey;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Objects;

/**
 * The value of one field computed for one row, with the composite it was computed from.
 */
public final class CalculatorResult {

	private final RowKey rowKey;
	private final TMField fid;
	private final CalculatorValue value;
	private final RowComposite rowComposite;

	public CalculatorResult(RowKey rowKey, TMField fid, CalculatorValue value, RowComposite rowComposite) {
		// Every part is required, and a null in any argument throws NullPointerException here, so
		// the getters never return null.
		this.rowKey = Objects.requireNonNull(rowKey);
		this.fid = Objects.requireNonNull(fid);
		this.value = Objects.requireNonNull(value);
		this.rowComposite = Objects.requireNonNull(rowComposite);
	}

	public RowKey getRowKey() {
		return rowKey;
	}

	public TMField getFid() {
		return fid;
	}

	public CalculatorValue getValue() {
		return value;
	}

	public RowComposite getRowComposite() {
		return rowComposite;
	}

	@Override
	public String toString() {
		// The text shows the row's id and the field's id instead of the whole key and field, and
		// leaves out the composite.
		return MoreObjects.toStringHelper(this)
				.add("rowKey", rowKey.getId())
				.add("fid", fid.getID())
				.add("value", value)
				.toString();
	}
}

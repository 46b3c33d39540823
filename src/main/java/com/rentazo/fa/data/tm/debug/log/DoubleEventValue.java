/*
 * Double-valued event whose getDouble returns the stored value directly, skipping the numeric
 * check.
 */
package com.rentazo.fa.data.tm.debug.log;

import java.time.LocalTime;

public class DoubleEventValue extends EventValue<Double> {

	public DoubleEventValue(LocalTime localTime, Double value) {
		super(localTime, value);
	}

	@Override
	public Double getDouble() {
		return value;
	}
}

/*
 * Integer-valued event whose getInteger returns the value as is. The constructor is
 * package-private, so code outside the package uses EventValue.integerValue.
 */
package com.rentazo.fa.data.tm.debug.log;

import java.time.LocalTime;

public class IntegerEventValue extends EventValue<Integer> {

	IntegerEventValue(LocalTime localTime, Integer value) {
		super(localTime, value);
	}

	@Override
	public Integer getInteger() {
		return value;
	}

}

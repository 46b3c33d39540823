/*
 * Integer parameter for FIX tag numbers that keeps its minimum, maximum and constant at zero or
 * above. The constructor sets the minimum to 0 and the setters clamp negatives to 0. Reading a
 * negative constant logs a warning and resets it.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Java class for TagNum_t complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TagNum_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterTagNumT extends ParameterIntegerT {
	public ParameterTagNumT() {
		super();
		minValue = 0;
	}

	// These overrides ensure that the constValue, minValue and maxValue
	// are legal fix values. They must be >= 0.

	public Integer getConstValue() {
		// For example, a stored -3 is reported in the warning, then overwritten and returned as 0,
		// so later reads return 0 silently.
		if (constValue != null && constValue < 0) {
			System.out.println("Warning! xml Parameter [" + this.getName() + "] constValue [" + constValue
					+ "] cannot be negative");
			constValue = 0;
		}

		return constValue;
	}

	public void setMinValue(Integer value) {
		if (value != null && value < 0) {
			value = 0;
		}

		this.minValue = value;
	}

	public void setMaxValue(Integer value) {
		if (value != null && value < 0) {
			value = 0;
		}

		this.maxValue = value;
	}

	public void setConstantValue(Integer c) {
		if (c != null && c < 0) {
			c = 0;
		}

		this.constValue = c;
	}
}

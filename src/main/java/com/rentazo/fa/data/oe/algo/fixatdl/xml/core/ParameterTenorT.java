/*
 * Tenor parameter whose constant is kept as its raw string and which has no minimum or maximum.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Java class for Tenor_t complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Tenor_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterTenorT extends ParameterT {
	@XmlAttribute
	protected String constValue = null;

	public String getConstValue() {
		return constValue;
	}

	@Override
	public Object getConstantValue() {
		return this.getConstValue();
	}

	@Override
	public Object getMinValue() {
		return null;
	}

	@Override
	public Object getMaxValue() {
		return null;
	}

	/**
	 * Ignores its argument, so the constant stays whatever the constValue field holds.
	 */
	@Override
	public void setConstantValue(Object c) {
	}
}

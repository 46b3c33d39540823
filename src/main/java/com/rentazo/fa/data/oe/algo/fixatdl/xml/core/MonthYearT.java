/*
 * Month-year parameter whose minimum, maximum and constant are kept as the raw XML strings. It is
 * formatted as yyyyMM, with a date part and no time part.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MonthYear_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class MonthYearT extends ParameterDateTimeT {
    @XmlAttribute
    protected String minValue;
    @XmlAttribute
    protected String maxValue;
    @XmlAttribute
    protected String constValue;

    @Override
    public String getMinValue() {
        return minValue;
    }

    @Override
    public String getMaxValue() {
        return maxValue;
    }

    public String getConstValue() {
        return constValue;
    }

    @Override
    public Object getConstantValue() {
        return getConstValue();
    }

    @Override
    public boolean hasDate() {
        return true;
    }

    @Override
    public boolean hasTime() {
        return false;
    }

    @Override
    public String getFormatString() {
        return "yyyyMM";
    }

    /**
     * Does nothing, so getConstantValue keeps returning the constValue read from XML.
     */
    @Override
    public void setConstantValue(Object value) {
    }

    /**
     * Relies on the superclass clone; the String fields need no deeper copy.
     */
    @Override
    public Object clone() {
        ParameterT copy = (ParameterT) super.clone();
        return copy;
    }
}

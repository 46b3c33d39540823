package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Duration_t: a length of time, entered on a clock and sent as hours, minutes and
 * seconds (HH:mm:ss). The bounds and the constant are kept as raw attribute strings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Duration_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterDurationT extends ParameterDateTimeT {
    @XmlAttribute
    protected String minValue = null;
    @XmlAttribute
    protected String maxValue = null;
    @XmlAttribute
    protected String constValue = null;

    @Override
    public Object getMinValue() {
        return minValue;
    }

    @Override
    public Object getMaxValue() {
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
    public void setConstantValue(Object value) {
        if (value == null || value instanceof String) {
            constValue = cleanString((String) value, null);
        }
    }

    @Override
    public boolean hasDate() {
        return false;
    }

    @Override
    public boolean hasTime() {
        return true;
    }

    @Override
    public String getFormatString() {
        return "HH:mm:ss";
    }

    @Override
    public boolean isDuration() {
        return true;
    }
}

package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Currency_t: a parameter holding an ISO 4217 currency code. The value has no bounds, so min and max are
 * always null; the constant is kept as the raw attribute string.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Currency_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterCurrencyT extends ParameterT {
    @XmlAttribute
    protected String constValue = null;

    public String getConstValue() {
        return constValue;
    }

    @Override
    public Object getConstantValue() {
        return getConstValue();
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
     * Only text (or null) is taken; other values leave the constant unchanged.
     */
    @Override
    public void setConstantValue(Object value) {
        if (value == null || value instanceof String) {
            constValue = cleanString((String) value, null);
        }
    }
}

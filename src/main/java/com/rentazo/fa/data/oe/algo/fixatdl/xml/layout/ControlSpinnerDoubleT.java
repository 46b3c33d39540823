package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for DoubleSpinner_t: a number field with two pairs of arrows, the inner stepping the
 * decimal part and the outer the whole part, each by its increment and policy.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DoubleSpinner_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public class ControlSpinnerDoubleT extends ControlT {
    @XmlAttribute
    protected String initValue;

    public String getInitValue() {
        return initValue;
    }

    public void setInitValue(String initValue) {
        this.initValue = initValue;
    }
    @XmlAttribute
    protected Double innerIncrement;
    @XmlAttribute
    protected String innerIncrementPolicy;
    @XmlAttribute
    protected Double outerIncrement;
    @XmlAttribute
    protected String outerIncrementPolicy;

    public Double getInnerIncrement() {
        return innerIncrement;
    }

    public String getInnerIncrementPolicy() {
        return innerIncrementPolicy;
    }

    public Double getOuterIncrement() {
        return outerIncrement;
    }

    public String getOuterIncrementPolicy() {
        return outerIncrementPolicy;
    }
}

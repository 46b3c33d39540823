package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for SingleSpinner_t: a number field with up and down arrows that step by increment,
 * following incrementPolicy (Static, LotSize or Tick). bigButtonSpinner shows large arrows.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SingleSpinner_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public class ControlSpinnerSingleT extends ControlT {
    @XmlAttribute
    protected String initValue;

    public String getInitValue() {
        return initValue;
    }

    public void setInitValue(String initValue) {
        this.initValue = initValue;
    }
    @XmlAttribute
    protected Double increment;
    @XmlAttribute
    protected String incrementPolicy;
    @XmlAttribute
    protected Boolean bigButtonSpinner;

    public Double getIncrement() {
        return increment;
    }

    public String getIncrementPolicy() {
        return incrementPolicy;
    }

    public boolean isBigButtonSpinner() {
        return (bigButtonSpinner != null) && bigButtonSpinner.booleanValue();
    }
}

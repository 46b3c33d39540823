/*
 * JAXB binding for a text-field control that inherits the common control attributes from ControlT
 * and adds one optional attribute, initValue, bound by field access.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for TextField_t.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TextField_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public class ControlTextFieldT extends ControlT {
    /**
     * Null when the XML omits the attribute; the getter passes it through unchanged.
     */
    @XmlAttribute
    protected String initValue;

    public String getInitValue() {
        return initValue;
    }

    public void setInitValue(String initValue) {
        this.initValue = initValue;
    }
}

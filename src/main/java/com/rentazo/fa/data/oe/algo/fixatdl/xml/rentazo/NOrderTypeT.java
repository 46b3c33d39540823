package com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One order type a strategy accepts, given by its FIX OrdType (tag 40) value, e.g. "1" market or
 * "2" limit.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentazoOrderType_t", namespace = "Rentazo")
public class NOrderTypeT implements Cloneable {
    @XmlAttribute(required = true)
    protected String fixValue;

    public NOrderTypeT() {
    }

    public NOrderTypeT(String fixValue) {
        this.fixValue = fixValue;
    }

    public String getFixValue() {
        return fixValue;
    }

    public void setFixValue(String fixValue) {
        this.fixValue = fixValue;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen: this class is Cloneable
            return new NOrderTypeT(fixValue);
        }
    }

    @Override
    public String toString() {
        return fixValue;
    }
}

/*
 * Amount parameter that behaves like a decimal parameter, except that an unset minimum is reported
 * as 0.0, so callers see zero rather than null.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Amt_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterAmountT extends ParameterDecimalT {

    @Override
    public Double getMinValue() {
        Double min = super.getMinValue();
        if (min == null) {
            min = 0.0D; // an unset minValue for Amt defaults to zero
        }
        return min;
    }

}

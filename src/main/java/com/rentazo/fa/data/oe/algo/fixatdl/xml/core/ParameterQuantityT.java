/*
 * Quantity decimal parameter that reports an absent minimum as 0.0, computed on read and never
 * stored into the inherited field.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "Qty_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterQuantityT extends ParameterDecimalT
{
    public Double getMinValue()
    {
        Double min = super.getMinValue();
        if (min == null)
        {
            min = 0d;
        }

        return min;
    }

}

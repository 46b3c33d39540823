/*
 * String parameter for multiple-string values that adds an invertOnWire flag. A null minLength
 * reads as 0 but the field is left null, unlike the base class getter, which stores the 0.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "MultipleStringValue_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterMultipleStringT extends ParameterStringT
{
    @XmlAttribute
    protected Boolean invertOnWire = null;

    public Integer getMinLength()
    {
        if (minLength == null)
        {
            return 0;
        }
        else
        {
            return minLength;
        }
    }

    public boolean isInvertOnWire()
    {
        // An absent attribute leaves the field null, which this getter treats as false.
        if (invertOnWire == null)
        {
            return false;
        }
        else
        {
            return invertOnWire;
        }
    }

    // False is kept as null so the attribute is dropped on marshalling; only true is stored as a
    // value.
    public void setInvertOnWire(boolean invert)
    {
        if (!invert)
        {
            invertOnWire = null;
        }
        else
        {
            invertOnWire = invert;
        }
    }

}

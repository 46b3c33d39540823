/*
 * String parameter for multiple-character values that adds an invertOnWire flag. An absent
 * minLength is reported as 0 without being written back to the field.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "MultipleCharValue_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterMultipleCharT extends ParameterStringT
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
        // Null means the attribute was absent, and it reads as false.
        if (invertOnWire == null)
        {
            return false;
        }
        else
        {
            return invertOnWire;
        }
    }

    // False is stored as null, so only a true flag is written out as an attribute when marshalled;
    // reading still gives false.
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

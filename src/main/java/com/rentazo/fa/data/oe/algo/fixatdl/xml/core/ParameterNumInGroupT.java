/*
 * Integer parameter that may not go negative. The constructor sets a lower bound of 0 used when
 * XML omits minValue. The setters replace any negative argument with 0, so setMinValue(-3) stores
 * 0, and they leave null as unset.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "NumInGroup_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterNumInGroupT extends ParameterIntegerT
{
    public ParameterNumInGroupT()
    {
        minValue = 0;
    }

    // Field-access unmarshalling fills constValue directly, so this getter replaces a negative
    // stored constant with 0 on read and prints a warning to standard output.
    public Integer getConstValue()
    {
        if (constValue != null && constValue < 0)
        {
            constValue = 0;
            System.out.println("Warning! xml Parameter [" + getName() + "] constValue [" + constValue + "] cannot be negative");
        }
        return constValue;
    }

    public void setMinValue(Integer value)
    {
        if (value != null && value < 0)
        {
            value = 0;
        }
        minValue = value;
    }

    public void setMaxValue(Integer value)
    {
        if (value != null && value < 0)
        {
            value = 0;
        }
        maxValue = value;
    }

    public void setConstantValue(Integer value)
    {
        if (value != null && value < 0)
        {
            value = 0;
        }
        constValue = value;
    }

}

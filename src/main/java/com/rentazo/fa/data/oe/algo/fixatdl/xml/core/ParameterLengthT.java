/*
 * Non-negative integer parameter. The constructor makes 0 the lower bound when XML gives none.
 * Each setter turns a negative argument into 0, so setMaxValue(-5) stores 0, while null stays null
 * to mean unset.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "Length_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterLengthT extends ParameterIntegerT
{
    public ParameterLengthT()
    {
        minValue = 0;
    }

    // With field access, unmarshalled XML writes constValue without passing through a setter. This
    // read therefore replaces a stored negative with 0 and prints a warning to standard output.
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

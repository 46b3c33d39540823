/*
 * Integer parameter kept non-negative. The constructor supplies a lower bound of 0 for XML without
 * minValue. The setters clamp negatives to 0, so setConstantValue(-1) stores 0, and they keep null
 * as unset.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "SeqNum_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterSeqNumT extends ParameterIntegerT
{
    public ParameterSeqNumT()
    {
        minValue = 0;
    }

    // Unmarshalling with field access bypasses the setters, so a negative constant from XML is
    // replaced by 0 here on first read and a warning goes to standard output.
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

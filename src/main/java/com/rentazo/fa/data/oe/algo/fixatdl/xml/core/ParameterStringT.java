/*
 * Base string parameter holding length bounds and a string constant. It has no numeric range, so
 * getMinValue and getMaxValue always return null. A zero minLength is stored as null by the setter
 * but read back as 0.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "String_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterStringT extends ParameterT
{
    @XmlAttribute
    protected Integer minLength = null;
    @XmlAttribute
    protected Integer maxLength = null;
    @XmlAttribute
    protected String constValue = null;

    // Fills a null field with 0 in place, so after this call the field holds 0 rather than null.
    public Integer getMinLength()
    {
        if (minLength == null)
        {
            minLength = 0;
        }
        return minLength;
    }

    public Integer getMaxLength()
    {
        return maxLength;
    }

    public String getConstValue()
    {
        return constValue;
    }

    public Object getConstantValue()
    {
        return getConstValue();
    }

    public Object getMinValue()
    {
        return null;
    }

    public Object getMaxValue()
    {
        return null;
    }

    public void setMinLength(Integer length)
    {
        // Zero is turned into null, so a minimum of 0 is left unset.
        if (length != null && length == 0)
        {
            length = null;
        }
        minLength = length;
    }

    public void setMaxLength(Integer length)
    {
        maxLength = length;
    }

    public void setConstantValue(String value)
    {
        // The constant is stored only after cleanString processes it with a null second argument.
        constValue = cleanString(value, null);
    }

    // A non-null value that is not a String is ignored, leaving the previous constant in place.
    public void setConstantValue(Object value)
    {
        if (value == null || (value instanceof String))
        {
            setConstantValue((String) value);
        }
    }
}

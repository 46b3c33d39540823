/*
 * Maps an integer parameter between its XML attributes, its in-memory value and its wire string.
 * Bounds, constant and default are nullable attributes, where null means unset. Each conversion
 * branches on hasEnumItems: enum parameters use the inherited enum lookups, and plain ones use
 * FXAlgoUtil integer parsing. This keeps the default value and both wire directions in the same
 * form.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "Int_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterIntegerT extends ParameterT
{
    @XmlAttribute
    protected Integer minValue = null;

    @XmlAttribute
    protected Integer maxValue = null;

    @XmlAttribute
    protected Integer constValue = null;

    @XmlAttribute
    protected Integer defaultValue = null;

    public Integer getMinValue()
    {
        return minValue;
    }

    public Integer getMaxValue()
    {
        return maxValue;
    }

    public Integer getConstValue()
    {
        return constValue;
    }

    // Generic accessor used through the base type; it goes through getConstValue, so a subclass
    // that overrides that getter, such as the clamping ones, also changes this result.
    public Object getConstantValue()
    {
        return getConstValue();
    }

    public Integer getDefaultValue()
    {
        return defaultValue;
    }

    // For enum parameters the default is treated as a wire value: a default of 3 becomes "3" and
    // is resolved by wireValueToParameterValue, so the result is the matching enum value rather
    // than the Integer.
    public Object getDefaultParameterValue()
    {
        Object parameterValue = null;
        if (defaultValue != null)
        {
            Integer value = defaultValue;
            if (hasEnumItems())
            {
                String wireValue = value.toString();
                parameterValue = wireValueToParameterValue(wireValue);
            }
            else
            {
                parameterValue = value;
            }
        }

        return parameterValue;
    }

    public String parameterValueToWireValue(Object value, ControlT control)
    {
        String wireValue = null;
        if (hasEnumItems())
        {
            wireValue = super.toEnumWireValue(value, control);
        }
        else
        {
            // If the value cannot be read as an integer, wireValue stays null and that null is
            // what checkNullValueString receives.
            Integer intValue = FXAlgoUtil.toIntegerValue(value);
            if (intValue != null)
            {
                wireValue = intValue.toString();
            }
        }

        return FXAlgoUtil.checkNullValueString(wireValue);
    }

    public Object wireValueToParameterValue(String wireValue)
    {
    	Object value = null;
    	if (hasEnumItems())
    	{
    		value = super.fromEnumWireValue(wireValue);
    	}
    	else if (wireValue != null && wireValue.length() > 0)
    	{
    		value = FXAlgoUtil.toIntegerValue(wireValue);
    	}
    	
    	return value;
    }

    public void setConstantValue(Integer value)
    {
        constValue = value;
    }

    // Casts directly, so a non-Integer argument throws ClassCastException, while null stores null.
    public void setConstantValue(Object value)
    {
        setConstantValue((Integer) value);
    }

    public void setDefaultValue(Integer value)
    {
        defaultValue = value;
    }

    public void setMinValue(Integer value)
    {
        minValue = value;
    }

    public void setMaxValue(Integer value)
    {
        maxValue = value;
    }

}

/*
 * Price parameter on the decimal type that also accepts strings starting with a letter; these pass
 * unchanged to and from the wire. Numeric values are parsed as doubles, rounded by checkPrecision
 * and formatted. Enum parameters bypass both paths and use the inherited enum conversions. An
 * absent minimum reads as 0.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.plugin.action.OrderAction;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "Price_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterPriceT extends ParameterDecimalT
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

    public String parameterValueToWireValue(Object value, ControlT control)
    {
        String wireValue = null;
        if (hasEnumItems())
        {
            wireValue = super.toEnumWireValue(value, control);
        }
        else
        {
            // Only the first character is checked: "A1" is kept verbatim, while "1A" or "-2" falls
            // through to numeric conversion.
            if (value instanceof String)
            {
                String strValue = (String) value;
                if (strValue.length() > 0)
                {
                    char ch = strValue.charAt(0);
                    if (Character.isLetter(ch))
                    {
                        wireValue = strValue;
                    }
                }
            }
            // Reached for non-String values, empty strings and strings that do not start with a
            // letter.
            if (wireValue == null)
            {
                Double doubleValue = FXAlgoUtil.toDoubleValue(value);
                if (doubleValue != null)
                {
                    doubleValue = checkPrecision(doubleValue);
                    wireValue = getFormattedWireValue(doubleValue);
                }
            }
        }

        return FXAlgoUtil.checkNullValueString(wireValue);
    }

    public Object wireValueToParameterValue(String wireValue)
    {
    	Object value = null;
        // Mirrors parameterValueToWireValue: a letter-first wire string comes back as the same
        // String, a numeric one as a Double, and null or empty input gives null.
        if (hasEnumItems())
        {
            value = super.fromEnumWireValue(wireValue);
        }
        else if (wireValue != null && wireValue.length() > 0)
        {
        	char ch = wireValue.charAt(0);
        	if (Character.isLetter(ch))
        	{
        		value = wireValue;
        	}
        	else
        	{
        		value = FXAlgoUtil.toDoubleValue(wireValue);
        	}
        }
    	return value;
    }

    public String parameterValueToDisplayValue(Object value)
    {
        String display = null;
        // Uses OrderAction.isPriceType rather than the first-letter test, so only strings that
        // method accepts are shown raw; everything else goes to the decimal formatting.
        if (!hasEnumItems() && isProbablyPriceOffsetString(value))
        {
            display = value.toString();
        }
        else
        {
            display = super.parameterValueToDisplayValue(value);
        }
        return display;
    }

    // return true if value looks like a price offset string
    private boolean isProbablyPriceOffsetString(Object value)
    {
        boolean isPriceOffset = false;
        if (value instanceof String)
        {
            isPriceOffset = OrderAction.isPriceType((String) value);
        }
        return isPriceOffset;
    }
}

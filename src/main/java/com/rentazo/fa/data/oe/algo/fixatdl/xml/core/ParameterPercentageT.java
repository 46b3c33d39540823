/*
 * Percentage parameter built on the decimal type. Values are held as fractions and shown
 * multiplied by 100 with "%". On the wire they are sent as the plain fraction or, when
 * multiplyBy100 is set, scaled by 100. wireValueToParameterValue reverses that scaling, so a round
 * trip returns the fraction. A missing minimum reads as 0.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType (XmlAccessType.FIELD)
@XmlType(name = "Percentage_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterPercentageT extends ParameterDecimalT
{
    // Primitive, so it always has a value: false when the attribute is absent, and it is always
    // written when marshalled.
    @XmlAttribute
    protected boolean multiplyBy100 = false;

    public boolean isMultiplyBy100ForWire()
    {
        return multiplyBy100;
    }

    public Double getMinValue()
    {
        Double min = super.getMinValue();
        if (min == null)
        {
            min = 0d;
        }

        return min;
    }

    public Double getMaxValue()
    {
        return super.getMaxValue();
    }

    public Double getConstValue()
    {
        return super.getConstValue();
    }

    // Converts anything FXAlgoUtil can read as a double; anything else is returned unchanged, so
    // non-numeric control values pass through.
    @Override
    public Object controlValueToParameterValue(Object value)
    {
        Double dblValue = FXAlgoUtil.toDoubleValue(value);
        if (dblValue != null)
        {
            value = dblValue;
        }

        return value;
    }

    @Override
    public Object parameterValueToControlValue(Object value)
    {
        Double dblValue = FXAlgoUtil.toDoubleValue(value);
        if (dblValue != null)
        {
            value = dblValue;
        }

        return value;
    }

    @Override
    public String parameterValueToDisplayValue(Object value)
    {
        String displayValue = null;
        Double dblValue = FXAlgoUtil.toDoubleValue(value);
        if (dblValue != null)
        {
            // Display scaling is applied whether or not multiplyBy100 is set: 0.125 becomes 12.5,
            // is rounded by checkPrecision, and is then formatted with "%" appended.
            dblValue *= 100;
            dblValue = checkPrecision(dblValue);

            displayValue = getFormattedDisplayValue(dblValue) + "%";
        }
        else
        {
            // Non-numeric values are shown as their string form, and an empty or null result gives
            // null rather than "%".
            displayValue = FXAlgoUtil.toStringValue(value);
            if (displayValue == null || displayValue.length() == 0)
            {
                return null;
            }
        }
        return displayValue;
    }

    @Override
    public Object wireValueToParameterValue(String wireValue)
    {
        Object parameterValue = super.wireValueToParameterValue(wireValue);
        // Only Double results are scaled. Wire "12.5" parses to 12.5 and becomes 0.125 when
        // multiplyBy100 is set; other result types, including null, pass through.
        if (isMultiplyBy100ForWire() && (parameterValue instanceof Double))
        {
            Double doubleValue = (Double) parameterValue;
            doubleValue /= 100;
            parameterValue = checkPrecision(doubleValue);
        }

        return parameterValue;
    }

    @Override
    public String parameterValueToWireValue(Object value, ControlT control)
    {
        String wireValue = null;
        // Null input returns null directly, without going through the superclass conversion.
        if (value != null)
        {
            if (isMultiplyBy100ForWire() && !hasEnumItems())
            {
                Double doubleValue = FXAlgoUtil.toDoubleValue(value);
                if (doubleValue != null)
                {
                    // Precision is applied to the fraction before scaling, so for 0.125 the wire
                    // string is formatted from 12.5.
                    doubleValue = checkPrecision(doubleValue);
                    doubleValue *= 100;

                    wireValue = getFormattedWireValue(doubleValue);
                }
            }
            else
            {
                wireValue = super.parameterValueToWireValue(value, control);
            }
        }

        return wireValue;
    }


    public void setMultiplyBy100ForWire(boolean value)
    {
        multiplyBy100 = value;
    }
}

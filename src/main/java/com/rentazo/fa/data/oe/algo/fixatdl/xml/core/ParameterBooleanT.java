/*
 * Converts a boolean strategy parameter between Java values and its FIX wire text in both
 * directions. When the parameter has enum items, both directions use the inherited enum mapping.
 * Otherwise the true and false getters supply the text, so a custom pair set through the setters
 * is used the same way when sending and when reading back.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Boolean_t. True and false go on the wire as trueWireValue and falseWireValue,
 * "Y" and "N" unless the XML says otherwise. A parameter with enum items uses them instead.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Boolean_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterBooleanT extends ParameterT {
    public static final String DEFAULT_TRUE_WIRE_VALUE = "Y";
    public static final String DEFAULT_FALSE_WIRE_VALUE = "N";

    /**
     * Null here means unset, and the getters then fall back to the Y or N default.
     */
    @XmlAttribute
    protected String trueWireValue = null;
    @XmlAttribute
    protected String falseWireValue = null;
    @XmlAttribute
    protected Boolean constValue = null;

    public String getTrueWireValue() {
        return (trueWireValue == null) ? DEFAULT_TRUE_WIRE_VALUE : trueWireValue;
    }

    public String getFalseWireValue() {
        return (falseWireValue == null) ? DEFAULT_FALSE_WIRE_VALUE : falseWireValue;
    }

    public Boolean getConstValue() {
        return constValue;
    }

    @Override
    public Object getConstantValue() {
        return getConstValue();
    }

    /**
     * A boolean has no range, so both bounds are always null.
     */
    @Override
    public Object getMinValue() {
        return null;
    }

    @Override
    public Object getMaxValue() {
        return null;
    }

    @Override
    public void setConstantValue(Object value) {
        constValue = FXAlgoUtil.toBooleanValue(value);
    }

    /**
     * A null result from cleanString leaves the field unset, which brings back the default in the
     * getter.
     */
    public void setTrueWireValue(String value) {
        trueWireValue = cleanString(value, null);
    }

    public void setFalseWireValue(String value) {
        falseWireValue = cleanString(value, null);
    }

    @Override
    public String parameterValueToWireValue(Object value, ControlT control) {
        String wireValue = null;
        if (hasEnumItems()) {
            wireValue = super.toEnumWireValue(value, control);
        } else {
            Boolean boolValue = FXAlgoUtil.toBooleanValue(value);
            // A value that does not convert to a Boolean leaves wireValue null. For example, TRUE
            // with no trueWireValue set gives "Y".
            if (boolValue != null) {
                wireValue = boolValue.booleanValue() ? getTrueWireValue() : getFalseWireValue();
            }
        }
        return FXAlgoUtil.checkNullValueString(wireValue);
    }

    /**
     * The true or false wire value gives the matching Boolean; any other text gives null.
     */
    @Override
    public Object wireValueToParameterValue(String wireValue) {
        Object value = null;
        if (hasEnumItems()) {
            value = super.fromEnumWireValue(wireValue);
        } else if (wireValue != null && wireValue.length() > 0) {
            // Matching uses equals, so it is case sensitive: with the defaults, "y" gives null. If
            // the true and false wire values are the same text, TRUE wins because it is checked
            // first.
            if (wireValue.equals(getTrueWireValue())) {
                value = Boolean.TRUE;
            } else if (wireValue.equals(getFalseWireValue())) {
                value = Boolean.FALSE;
            }
        }
        return value;
    }
}

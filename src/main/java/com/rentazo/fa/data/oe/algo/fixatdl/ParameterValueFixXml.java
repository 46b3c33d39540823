package com.rentazo.fa.data.oe.algo.fixatdl;

import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPriceT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;

/**
 * The value of one FIXatdl parameter of a strategy. It is held both as the typed parameter value
 * and as the wire value sent in the order; setting either form sets the other through the
 * parameter's conversions. The name and value the view last showed are kept for summaries, and
 * the parameter's tag string as last written to settings.
 */
public class ParameterValueFixXml {
    private final ParameterT parameter;
    private Object parameterValue = null;
    private String wireValue = null;
    private String displayName = null;
    private String displayValue = null;
    private String fixTagString = null;

    /**
     * A parameter with a constant value starts with that value.
     */
    public ParameterValueFixXml(ParameterT parameter) {
        this.parameter = parameter;
        if (parameter != null && parameter.hasConstantValue()) {
            setParameterValue(parameter.getConstantValue());
        }
    }

    public ParameterT getParameter() {
        return parameter;
    }

    public String getName() {
        return (parameter == null) ? null : parameter.getName();
    }

    public Integer getFixTag() {
        return (parameter == null) ? null : parameter.getFixTag();
    }

    /**
     * The FIX tag, 0 when the parameter has none.
     */
    public int getFixTagInt() {
        Integer fixTag = getFixTag();
        return (fixTag == null) ? 0 : fixTag.intValue();
    }

    public boolean isRequired() {
        return (parameter != null) && parameter.isRequired();
    }

    public boolean isConstant() {
        return (parameter != null) && parameter.hasConstantValue();
    }

    public boolean isPriceParameter() {
        return parameter instanceof ParameterPriceT;
    }

    public Object getParameterValue() {
        return parameterValue;
    }

    /**
     * Sets the typed value and, from it, the wire value.
     */
    public void setParameterValue(Object value) {
        parameterValue = value;
        wireValue = (parameter == null) ? FXAlgoUtil.toStringValue(value) : parameter.parameterValueToWireValue(value, null);
        displayValue = null;
    }

    public String getWireValue() {
        return wireValue;
    }

    /**
     * Sets the wire value and, from it, the typed value.
     */
    public void setWireValue(String value) {
        wireValue = FXAlgoUtil.checkNullValueString(value);
        parameterValue = (parameter == null || wireValue == null) ? wireValue : parameter.wireValueToParameterValue(wireValue);
        displayValue = null;
    }

    /**
     * Sets both forms as given, without converting either.
     */
    public void setValues(String wireValue, Object parameterValue) {
        this.wireValue = wireValue;
        this.parameterValue = parameterValue;
        displayValue = null;
    }

    /**
     * The name the view showed, or else the parameter's name.
     */
    public String getDisplayName() {
        return (displayName != null) ? displayName : getName();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The value as the view showed it, or else as the parameter displays it.
     */
    public String getDisplayValue() {
        String display = displayValue;
        if (display == null && parameterValue != null) {
            display = (parameter == null) ? FXAlgoUtil.toStringValue(parameterValue) : parameter.parameterValueToDisplayValue(parameterValue);
        }
        return display;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getFixTagString() {
        return fixTagString;
    }

    public void setFixTagString(String fixTagString) {
        this.fixTagString = fixTagString;
    }

    @Override
    public String toString() {
        return getName() + "=" + wireValue;
    }
}

package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The decimal parameter types (Float_t and the types built on it: Amt_t, Percentage_t, Price_t,
 * PriceOffset_t, Qty_t). Values are Doubles. precision is the most decimal places kept and sent;
 * minPrecision the fewest shown. Without precision a value goes on the wire as it is, without
 * trailing zeros.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Decimal_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public abstract class ParameterDecimalT extends ParameterT {
    /**
     * Most decimal places shown when the parameter sets no precision.
     */
    protected static final int DEFAULT_DISPLAY_PRECISION = 8;

    @XmlAttribute
    protected Double minValue = null;
    @XmlAttribute
    protected Double maxValue = null;
    @XmlAttribute
    protected Double constValue = null;
    @XmlAttribute
    protected Double defaultValue = null;
    @XmlAttribute
    protected Integer precision = null;
    @XmlAttribute
    protected Integer minPrecision = null;

    public Double getMinValue() {
        return minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Double getConstValue() {
        return constValue;
    }

    @Override
    public Object getConstantValue() {
        return getConstValue();
    }

    public Double getDefaultValue() {
        return defaultValue;
    }

    public Integer getPrecision() {
        return precision;
    }

    public Integer getMinPrecision() {
        return minPrecision;
    }

    /**
     * With enum items the default is read as a wire value and mapped through the enum, so the
     * result may not be a Double.
     */
    public Object getDefaultParameterValue() {
        Object parameterValue = null;
        if (defaultValue != null) {
            if (hasEnumItems()) {
                parameterValue = wireValueToParameterValue(getFormattedWireValue(defaultValue));
            } else {
                parameterValue = defaultValue;
            }
        }
        return parameterValue;
    }

    /**
     * Rounds half up to precision decimal places; unchanged without a precision.
     */
    public Double checkPrecision(Double value) {
        Double checked = value;
        if (value != null && precision != null && precision.intValue() >= 0 && !value.isInfinite() && !value.isNaN()) {
            checked = BigDecimal.valueOf(value.doubleValue()).setScale(precision.intValue(), RoundingMode.HALF_UP).doubleValue();
        }
        return checked;
    }

    /**
     * Exactly precision decimal places when a precision is set; otherwise the value without
     * trailing zeros, for example 1.5 or 2.
     */
    protected String getFormattedWireValue(Double value) {
        String text = null;
        if (value != null && !value.isInfinite() && !value.isNaN()) {
            BigDecimal decimal = BigDecimal.valueOf(value.doubleValue());
            if (precision != null && precision.intValue() >= 0) {
                decimal = decimal.setScale(precision.intValue(), RoundingMode.HALF_UP);
            } else {
                decimal = decimal.stripTrailingZeros();
                if (decimal.scale() < 0) {
                    decimal = decimal.setScale(0);
                }
            }
            text = decimal.toPlainString();
        }
        return text;
    }

    /**
     * At least minPrecision and at most precision decimal places, in US form.
     */
    protected String getFormattedDisplayValue(Double value) {
        String text = null;
        if (value != null) {
            DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
            int most = (precision != null && precision.intValue() >= 0) ? precision.intValue() : DEFAULT_DISPLAY_PRECISION;
            int fewest = (minPrecision != null && minPrecision.intValue() >= 0) ? Math.min(minPrecision.intValue(), most) : 0;
            format.setMaximumFractionDigits(most);
            format.setMinimumFractionDigits(fewest);
            format.setRoundingMode(RoundingMode.HALF_UP);
            text = format.format(value.doubleValue());
        }
        return text;
    }

    @Override
    public String parameterValueToWireValue(Object value, ControlT control) {
        String wireValue = null;
        if (hasEnumItems()) {
            wireValue = super.toEnumWireValue(value, control);
        } else {
            Double doubleValue = FXAlgoUtil.toDoubleValue(value);
            if (doubleValue != null) {
                wireValue = getFormattedWireValue(checkPrecision(doubleValue));
            }
        }
        return FXAlgoUtil.checkNullValueString(wireValue);
    }

    @Override
    public Object wireValueToParameterValue(String wireValue) {
        Object value = null;
        if (hasEnumItems()) {
            value = super.fromEnumWireValue(wireValue);
        } else if (wireValue != null && wireValue.length() > 0) {
            value = FXAlgoUtil.toDoubleValue(wireValue);
        }
        return value;
    }

    /**
     * Numbers are shown with the parameter's precision; anything else as text.
     */
    @Override
    public String parameterValueToDisplayValue(Object value) {
        String display = null;
        Double doubleValue = hasEnumItems() ? null : FXAlgoUtil.toDoubleValue(value);
        if (doubleValue != null) {
            display = getFormattedDisplayValue(checkPrecision(doubleValue));
        } else {
            display = super.parameterValueToDisplayValue(value);
        }
        return display;
    }

    @Override
    public void setConstantValue(Object value) {
        constValue = FXAlgoUtil.toDoubleValue(value);
    }

    public void setMinValue(Double value) {
        minValue = value;
    }

    public void setMaxValue(Double value) {
        maxValue = value;
    }

    public void setDefaultValue(Double value) {
        defaultValue = value;
    }

    public void setPrecision(Integer value) {
        precision = value;
    }

    public void setMinPrecision(Integer value) {
        minPrecision = value;
    }
}

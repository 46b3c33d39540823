package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;

import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The date and time parameter types. Values are TimeDates: a fixed time, or an offset such as
 * "Now;+;0" or "Close;+;0" that is resolved when the order is sent and goes on the wire as it
 * is. Fixed times go on the wire in the type's format, in UTC.
 * <p/>
 * The timeType attribute (StartTime, EndTime, Duration or Other) says what the time is for;
 * without it the time counts as Other. endTimeOverrideExpires makes an end time also set the
 * order's expiry.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTime_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public abstract class ParameterDateTimeT extends ParameterT {
    public static final String TIME_TYPE_START = "StartTime";
    public static final String TIME_TYPE_END = "EndTime";
    public static final String TIME_TYPE_DURATION = "Duration";
    public static final String TIME_TYPE_OTHER = "Other";

    @XmlAttribute
    protected String timeType = null;
    @XmlAttribute
    protected Boolean endTimeOverrideExpires = null;

    public abstract boolean hasDate();

    public abstract boolean hasTime();

    /**
     * The SimpleDateFormat pattern of the wire value.
     */
    public abstract String getFormatString();

    public TimeZone getWireTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    public boolean isTimeTypeSpecified() {
        return timeType != null && timeType.length() > 0;
    }

    public boolean isStartTime() {
        return TIME_TYPE_START.equalsIgnoreCase(timeType);
    }

    public boolean isEndTime() {
        return TIME_TYPE_END.equalsIgnoreCase(timeType);
    }

    public boolean isDuration() {
        return TIME_TYPE_DURATION.equalsIgnoreCase(timeType);
    }

    public boolean isOtherTime() {
        return !isStartTime() && !isEndTime() && !isDuration();
    }

    public boolean isEndTimeOverrideExpires() {
        return isEndTime() && endTimeOverrideExpires != null && endTimeOverrideExpires.booleanValue();
    }

    public void setTimeType(String type) {
        timeType = cleanString(type, null);
    }

    public void setEndTimeOverrideExpires(boolean overrideExpires) {
        endTimeOverrideExpires = overrideExpires ? Boolean.TRUE : null;
    }

    /**
     * An offset time as its offset text; a fixed time in the wire format and time zone.
     */
    public String toWireValue(TimeDate timeDate) {
        return TimeDate.getTimeDateString(timeDate, getWireTimeZone(), getFormatString());
    }

    @Override
    public String parameterValueToWireValue(Object value, ControlT control) {
        String wireValue = null;
        if (hasEnumItems()) {
            wireValue = super.toEnumWireValue(value, control);
        } else {
            TimeDate timeDate = FXAlgoUtil.toTimeStampValue(value, getFormatString(), getWireTimeZone());
            if (timeDate != null) {
                wireValue = toWireValue(timeDate);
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
            value = FXAlgoUtil.toTimeStampValue(wireValue, getFormatString(), getWireTimeZone());
        }
        return value;
    }
}

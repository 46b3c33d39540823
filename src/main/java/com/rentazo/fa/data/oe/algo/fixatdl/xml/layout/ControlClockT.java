package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Clock_t: a time (and date) field. initValue is read in the local market time
 * zone when localMktTz is given; with initValueMode 1 an initial time already past is replaced by
 * the current time. useTimeSpinner edits the time with spinners.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Clock_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Layout")
public class ControlClockT extends ControlT {
    @XmlAttribute
    protected String initValue;

    public String getInitValue() {
        return initValue;
    }

    public void setInitValue(String initValue) {
        this.initValue = initValue;
    }
    @XmlAttribute
    protected Integer initValueMode;
    @XmlAttribute
    protected String localMktTz;
    @XmlAttribute
    protected Boolean useTimeSpinner;

    /**
     * 0 when not given.
     */
    public int getInitValueMode() {
        return (initValueMode == null) ? 0 : initValueMode.intValue();
    }

    /**
     * The local market time zone, or null when not given.
     */
    public TimeZone getLocalMktTz() {
        return (localMktTz == null || localMktTz.length() == 0) ? null : TimeZone.getTimeZone(localMktTz);
    }

    public boolean isUseTimeSpinner() {
        return (useTimeSpinner != null) && useTimeSpinner.booleanValue();
    }

    /**
     * True for this product's clock, which also offers times relative to now and the close.
     */
    public boolean isRentazoClock() {
        return false;
    }
}

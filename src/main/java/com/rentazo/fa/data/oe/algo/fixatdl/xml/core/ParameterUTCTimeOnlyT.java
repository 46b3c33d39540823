/*
 * Time-only UTC parameter that keeps its minimum, maximum and constant as HH:mm:ss strings and
 * turns them into TimeDate values on each read. Each string is parsed in the market zone from
 * localMktTz, and setTodaysDate is then called with that same zone, since the format carries no
 * date. Setters format a TimeDate back to HH:mm:ss using whatever zone the caller passes, which
 * may differ from localMktTz.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;

import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Java class for UTCTimeOnly_t complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UTCTimeOnly_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterUTCTimeOnlyT extends ParameterDateTimeT {
	public static final String FORMAT = "HH:mm:ss";
	@XmlAttribute
	protected String minValue = null;
	@XmlAttribute
	protected String maxValue = null;
	@XmlAttribute
	protected String constValue = null;
	@XmlAttribute
	protected String localMktTz = null;

	@Override
	public TimeDate getMinValue() {
		TimeDate timedate = null;

		if (minValue != null && minValue.length() > 0) {
			// A null or blank localMktTz passes null as the zone to both calls. A failed parse
			// returns null without the date step.
			timedate = FXAlgoUtil.toTimeStampValue(minValue, this.getFormatString(), this.getLocalMktTz());
			if (timedate != null) {
				timedate.setTodaysDate(this.getLocalMktTz());
			}
		}

		return timedate;
	}

	@Override
	public TimeDate getMaxValue() {
		TimeDate timedate = null;

		if (maxValue != null && maxValue.length() > 0) {
			timedate = FXAlgoUtil.toTimeStampValue(maxValue, this.getFormatString(), this.getLocalMktTz());
			if (timedate != null) {
				timedate.setTodaysDate(this.getLocalMktTz());
			}
		}

		return timedate;
	}

	public TimeDate getConstValue() {
		TimeDate timedate = null;

		if (constValue != null && constValue.length() > 0) {
			timedate = FXAlgoUtil.toTimeStampValue(constValue, this.getFormatString(), this.getLocalMktTz());
			if (timedate != null) {
				timedate.setTodaysDate(this.getLocalMktTz());
			}
		}

		return timedate;
	}

	@Override
	public Object getConstantValue() {
		return this.getConstValue();
	}

	public TimeZone getLocalMktTz() {
		TimeZone tz = null;
		// Unlike the date-only type, an empty ID counts as no zone, the same as null.
		if (localMktTz != null && localMktTz.length() > 0)
		{
			tz = TimeZone.getTimeZone(localMktTz);
		}
		return tz;
	}

	@Override
	public boolean hasDate() {
		return false;
	}

	@Override
	public boolean hasTime() {
		return true;
	}

	@Override
	public String getFormatString() {
		return ParameterUTCTimeOnlyT.FORMAT;
	}

	public void setLocalMktTz(TimeZone tz) {
		this.localMktTz = null;

		if (tz != null) {
			this.localMktTz = tz.getID();
		}
	}

	/**
	 * The caller's zone governs the stored HH:mm:ss text, while the getters later read it back in
	 * localMktTz.
	 */
	public void setMinValue(TimeDate timeDate, TimeZone tz) {
		this.minValue = TimeDate.getTimeDateString(timeDate, tz, this.getFormatString());
	}

	public void setMaxValue(TimeDate timeDate, TimeZone tz) {
		this.maxValue = TimeDate.getTimeDateString(timeDate, tz, this.getFormatString());
	}

	public void setConstantValue(TimeDate timeDate, TimeZone tz) {
		this.constValue = TimeDate.getTimeDateString(timeDate, tz, this.getFormatString());
	}

	/**
	 * Ignores Object arguments; the typed overload taking a TimeDate and zone sets the constant.
	 */
	@Override
	public void setConstantValue(Object c) {
	}
}

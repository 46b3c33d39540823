/*
 * Date-only UTC parameter that keeps its minimum, maximum and constant as yyyyMMdd strings and
 * parses them into TimeDate values on each read. After parsing, each value's time of day is moved
 * within its date: the minimum to 00:00:00.000, the maximum to 23:59:59.000 and the constant to
 * 12:00:00.000. Setters format a TimeDate back into the string using a zone the caller supplies.
 * The market zone is stored as a zone ID.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * Java class for UTCDateOnly_t complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UTCDateOnly_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterUTCDateOnlyT extends ParameterDateTimeT {
	@XmlAttribute
	protected String minValue = null;
	@XmlAttribute
	protected String maxValue = null;
	@XmlAttribute
	protected String constValue = null;
	@XmlAttribute
	protected String localMktTz = null;

	public TimeDate getMinValue() {
		TimeDate timedate = null;

		if (minValue != null && minValue.length() > 0) {
			// Parsing uses a null zone, not the market zone. A null parse result, or one with a
			// null timestamp, is returned unchanged by the fix-up.
			timedate = FXAlgoUtil.toTimeStampValue(minValue, this.getFormatString(), null);
			fixupDateTimeValue(timedate, true, false, false);
		}

		return timedate;
	}

	public TimeDate getMaxValue() {
		TimeDate timedate = null;

		if (maxValue != null && maxValue.length() > 0) {
			timedate = FXAlgoUtil.toTimeStampValue(maxValue, this.getFormatString(), null);
			fixupDateTimeValue(timedate, false, true, false);
		}

		return timedate;
	}

	public TimeDate getConstValue() {
		TimeDate timedate = null;

		if (constValue != null && constValue.length() > 0) {
			timedate = FXAlgoUtil.toTimeStampValue(constValue, this.getFormatString(), null);
			fixupDateTimeValue(timedate, false, false, true);
		}

		return timedate;
	}

	@Override
	public Object getConstantValue() {
		return this.getConstValue();
	}

	// Min moves to start of day, max to end of day, const to midday
	private static void fixupDateTimeValue(TimeDate timedate, boolean isMin, boolean isMax, boolean isConst)
	{
		if (timedate == null || timedate.getTimestamp() == null) {
			return;
		}

		// GregorianCalendar uses the JVM default zone, so the day boundaries and noon are those of
		// that zone, not UTC or localMktTz. Only the first true flag is applied.
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timedate.getTimestamp());

		if (isMin) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		} else if (isMax) {
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 0);
		} else if (isConst) {
			calendar.set(Calendar.HOUR_OF_DAY, 12);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		timedate.setTimestamp(calendar.getTimeInMillis());
	}

	public TimeZone getLocalMktTz() {
		// Only null is checked here, so an empty ID reaches TimeZone.getTimeZone, which returns
		// GMT for IDs it does not recognise.
		if (localMktTz != null) {
			return TimeZone.getTimeZone(localMktTz);
		}

		return null;
	}

	@Override
	public boolean hasDate() {
		return true;
	}

	@Override
	public boolean hasTime() {
		return false;
	}

	@Override
	public String getFormatString() {
		return "yyyyMMdd";
	}

	public void setLocalMktTz(TimeZone tz) {
		this.localMktTz = null;

		if (tz != null) {
			this.localMktTz = tz.getID();
		}
	}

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
	 * Ignores Object arguments; the typed setConstantValue(TimeDate, TimeZone) overload sets the
	 * constant.
	 */
	@Override
	public void setConstantValue(Object c) {
	}
}

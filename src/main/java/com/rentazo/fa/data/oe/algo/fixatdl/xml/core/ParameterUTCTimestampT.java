/*
 * Maps the FIXatdl UTCTimestamp_t parameter type to and from XML. The min, max and constant limits
 * and the market time zone are kept as raw attribute strings. The getters parse those strings on
 * every call, using the fixed pattern from getFormatString and the zone from getLocalMktTz, and
 * add today's date when the parsed value has none. The setters format a TimeDate back into the
 * same pattern, so reading and writing share one format.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;

import java.util.TimeZone;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UTCTimestamp_t", namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core")
public class ParameterUTCTimestampT extends ParameterDateTimeT
	{
	/**
	 * Stored as text in the getFormatString pattern; getMinValue parses it on each call and
	 * setMinValue overwrites it.
	 */
	@XmlAttribute
	protected String minValue = null;

	@XmlAttribute
	protected String maxValue = null;

	@XmlAttribute
	protected String constValue = null;

	/**
	 * Time zone ID as text; null or empty means no market zone, and getLocalMktTz then returns
	 * null.
	 */
	@XmlAttribute
	protected String localMktTz = null;

	@Override
    public TimeDate getMinValue()
		{
		TimeDate timedate = null;
		// Returns null when the attribute is absent or empty, or when parsing gives null. Only a
		// parsed value without a date is given today's date in the market zone.
		if (minValue != null && minValue.length() > 0)
			{
			timedate = FXAlgoUtil.toTimeStampValue(minValue, this.getFormatString(), this.getLocalMktTz());
			if (timedate != null)
				{
				timedate.addTodaysDateIfMissing(this.getLocalMktTz());
				}
			}
		return timedate;
		}

	@Override
    public TimeDate getMaxValue()
		{
		TimeDate timedate = null;
		// Same parsing and date fill-in as getMinValue, applied to the maxValue attribute.
		if (maxValue != null && maxValue.length() > 0)
			{
			timedate = FXAlgoUtil.toTimeStampValue(maxValue, this.getFormatString(), this.getLocalMktTz());
			if (timedate != null)
				{
				timedate.addTodaysDateIfMissing(this.getLocalMktTz());
				}
			}
		return timedate;
		}

	public TimeDate getConstValue()
		{
		TimeDate timedate = null;
		// Same parsing and date fill-in as getMinValue, applied to the constValue attribute.
		if (constValue != null && constValue.length() > 0)
			{
			timedate = FXAlgoUtil.toTimeStampValue(constValue, this.getFormatString(), this.getLocalMktTz());
			if (timedate != null)
				{
				timedate.addTodaysDateIfMissing(this.getLocalMktTz());
				}
			}
		return timedate;
		}

	@Override
    public Object getConstantValue()
		{
		// Exposes the parsed constant through the parent type's generic accessor, so callers get a
		// TimeDate or null.
		return getConstValue();
		}

	public TimeZone getLocalMktTz()
		{
		TimeZone tz = null;
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so only an absent or
		// empty attribute gives null here.
		if (localMktTz != null && localMktTz.length() > 0)
			{
			tz = TimeZone.getTimeZone(localMktTz);
			}
		return tz;
		}

	@Override
	public boolean hasDate()
		{
		return true;
		}

	@Override
	public boolean hasTime()
		{
		return true;
		}

	@Override
	public String getFormatString()
		{
		return "yyyyMMdd-HH:mm:ss";
		}

	public void setLocalMktTz(TimeZone tz)
		{
		// Cleared first so that a null zone leaves the attribute absent instead of keeping the
		// previous ID.
		this.localMktTz = null;
		if (tz != null)
			{
			this.localMktTz = tz.getID();
			}
		return;
		}

	public void setMinValue(TimeDate timeDate, TimeZone tz)
		{
		// The value is formatted in the zone passed in, while getMinValue later parses it with
		// localMktTz.
		this.minValue = TimeDate.getTimeDateString(timeDate, tz, this.getFormatString());
		return;
		}

	public void setMaxValue(TimeDate timeDate, TimeZone tz)
		{
		this.maxValue = TimeDate.getTimeDateString(timeDate, tz, this.getFormatString());
		return;
		}

	public void setConstantValue(TimeDate timeDate, TimeZone tz)
		{
		this.constValue = TimeDate.getTimeDateString(timeDate, tz, this.getFormatString());
		return;
		}

	@Override
    public void setConstantValue(Object obj)
		{
		return;
		}

	}

/*
 * Maps a FIXatdl timestamp-with-zone parameter from XML. JAXB fills the three string attributes by
 * field access, and each getter parses its string with DatatypeConverter.parseTime into a
 * TimeDate. Unlike the time-only type, today's date is applied only when the parsed year comes out
 * at 1970 or earlier, so later years are left unchanged. Parse failures are printed and yield
 * null, setConstantValue ignores its argument, and the type reports both date and time.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
  name = "TZTimestamp_t",
  namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core"
)
public class TZTimestampT extends ParameterDateTimeT
{
  public static final String FORMAT_FULL = "yyyyMMdd-HH:mm:ssZ";

  public static final String FORMAT_TIME = "HH:mm:ssZ";
  @XmlAttribute
  protected String minValue = null;
  @XmlAttribute
  protected String maxValue = null;
  @XmlAttribute
  protected String constValue = null;

  @Override
  public TimeDate getMinValue()
  {
    TimeDate timestamp = null;

    if( minValue != null )
    {
      try
      {
        // Parsed afresh on each call, so the today's-date fallback uses the date at call time.
        Calendar calendar = DatatypeConverter.parseTime( minValue );
        // The TimeDate constructor zeroes the milliseconds, so 12:00:00.750 is held as
        // 12:00:00.000.
        timestamp = new TimeDate( calendar.getTimeInMillis() );
        if( timestamp != null )
        {
          // A value without a date is set to today's date in the zone carried by the parsed value.
          timestamp.addTodaysDateIfMissing( calendar.getTimeZone() );
        }
      }
      catch( Exception e )
      {
        e.printStackTrace();
      }
    }
    return(timestamp);
  }

  @Override
  public TimeDate getMaxValue()
  {
    TimeDate timestamp = null;

    if( maxValue != null )
    {
      try
      {
        Calendar calendar = DatatypeConverter.parseTime( maxValue );
        timestamp = new TimeDate( calendar.getTimeInMillis() );
        if( timestamp != null )
        {
          timestamp.addTodaysDateIfMissing( calendar.getTimeZone() );
        }
      }
      catch( Exception e )
      {
        e.printStackTrace();
      }
    }
    return(timestamp);
  }

  public TimeDate getConstValue()
  {
    TimeDate timestamp = null;

    if( constValue != null )
    {
      try
      {
        // Same parse and missing-date rule as getMinValue.
        Calendar calendar = DatatypeConverter.parseTime( constValue );
        timestamp = new TimeDate( calendar.getTimeInMillis() );
        if( timestamp != null )
        {
          timestamp.addTodaysDateIfMissing( calendar.getTimeZone() );
        }
      }
      catch( Exception e )
      {
        e.printStackTrace();
      }
    }
    return(timestamp);
  }

  @Override
  public Object getConstantValue()
  {
    return(getConstValue());
  }

  @Override
  public void setConstantValue( Object value )
  {
  }

  @Override
  public boolean hasDate()
  {
    return(true);
  }

  @Override
  public boolean hasTime()
  {
    return(true);
  }

  @Override
  public String getFormatString()
  {
    // The full pattern is returned, not FORMAT_TIME, so formatting this parameter yields a date
    // prefix.
    return(FORMAT_FULL);
  }

  @Override
  public Object clone()
  {
    ParameterT copy = (ParameterT)super.clone();
    return copy;
  }
}

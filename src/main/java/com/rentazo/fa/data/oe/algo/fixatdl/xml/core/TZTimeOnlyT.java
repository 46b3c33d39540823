/*
 * Maps a FIXatdl time-of-day parameter from XML. JAXB fills the three string attributes through
 * field access, and each value getter parses its string as an XML Schema time, wraps the instant
 * in a TimeDate and moves it onto today's date. The constant getter backs getConstantValue, and
 * setConstantValue discards its argument, so the constant only comes from the XML attribute. The
 * type reports a time but no date.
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
  name = "TZTimeOnly_t",
  namespace = "http://www.fixprotocol.org/FIXatdl-1-1/Core"
)
public class TZTimeOnlyT extends ParameterDateTimeT
{
  public static final String FORMAT_TIME = "HH:mm:ssZ";
  /**
   * Raw attribute text, kept unparsed; every getter call re-parses it, so "today" is taken at the
   * time of the call.
   */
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
      // Parsed time-only value - use today's date.
      try
      {
        // Unparsable text or any other exception is printed and the getter returns null, the same
        // as an absent attribute.
        Calendar calendar = DatatypeConverter.parseTime( minValue );
        timestamp = new TimeDate( calendar.getTimeInMillis() );
        if( timestamp != null )
        {
          // Year, month and day become today's in the parsed calendar's zone while that zone's
          // time of day is kept, e.g. a value read as 09:30 there becomes 09:30 today there.
          timestamp.setTodaysDate( calendar.getTimeZone() );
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
      // Parsed time-only value - use today's date.
      try
      {
        Calendar calendar = DatatypeConverter.parseTime( maxValue );
        timestamp = new TimeDate( calendar.getTimeInMillis() );
        if( timestamp != null )
        {
          timestamp.setTodaysDate( calendar.getTimeZone() );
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
      // Parsed time-only value - use today's date.
      try
      {
        Calendar calendar = DatatypeConverter.parseTime( constValue );
        timestamp = new TimeDate( calendar.getTimeInMillis() );
        if( timestamp != null )
        {
          timestamp.setTodaysDate( calendar.getTimeZone() );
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
    return(false);
  }

  @Override
  public boolean hasTime()
  {
    return(true);
  }

  @Override
  public String getFormatString()
  {
    return(FORMAT_TIME);
  }

  @Override
  public Object clone()
  {
    ParameterT copy = (ParameterT)super.clone();
    return copy;
  }
}

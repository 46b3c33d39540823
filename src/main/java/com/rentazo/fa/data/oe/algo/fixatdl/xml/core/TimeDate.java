/*
 * Holds a parameter time in one of two forms: a fixed instant in epoch milliseconds, or
 * ';'-separated offset tokens accepted by AlgoDateTimeHelper.isOffsetTime.
 * resolveTimeOffsetTimestamp turns tokens into an instant using symbol data, after which both
 * fields are set and the timestamp governs equals, hashCode, compareTo and toString. The mutators
 * rewrite the timestamp through Calendar field edits, mostly in the default zone. setTimestamp and
 * setCalendar zero the milliseconds, but resolveTimeOffsetTimestamp stores its value unrounded.
 */
package com.rentazo.fa.data.oe.algo.fixatdl.xml.core;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.algo.AlgoDateTimeHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public class TimeDate implements Comparable<TimeDate>, Cloneable
{
  private String[] timeOffsetTokens = null; // if timestamp is not null, this is a fixed time, ignore timeOffsetTokens
  private Long timestamp = null; // fixed time in ms since 1970 GMT
  public static final long MILLIS_IN_DAY = 24l * 60l * 60l * 1000l;

  // Default constructor
  public TimeDate()
  {
  }

  /**
   * Tokens the helper rejects are dropped, leaving a TimeDate with neither form set, which
   * toString renders as an empty string.
   */
  public TimeDate( String[] timeOffsetTokens )
  {
    if( AlgoDateTimeHelper.isOffsetTime( timeOffsetTokens ) )
    {
      this.timeOffsetTokens = timeOffsetTokens;
    }
  }

  // Constructor with timeOffsetString
  public TimeDate( String timeOffsetString )
  {
    setTimeOffset( timeOffsetString );
  }

  // Constructor with timestamp
  public TimeDate( Long timeInMillis )
  {
    // Goes through setTimestamp so the stored value has its milliseconds zeroed.
    setTimestamp( timeInMillis );
  }

  public boolean isFixedTime()
  {
    return timestamp != null;
  }

  public boolean isOffsetTime()
  {
    return timeOffsetTokens != null;
  }

  public String[] getTimeOffsetTokens()
  {
    return timeOffsetTokens;
  }

  // Parses a ';' separated time offset string into tokens
  public void setTimeOffset( String timeOffsetString )
  {
    //Setting to null to force TimeDate to disappear if we attempt to set an invalid timeOffset value
    timeOffsetTokens = null;
    // The timestamp is not touched here, so an existing fixed time still governs equals, compareTo
    // and toString.
    if( timeOffsetString != null )
    {
      // split drops trailing empty strings, so "A;B;" yields two tokens.
      String[] tokens = timeOffsetString.split( ";" );
      if( AlgoDateTimeHelper.isOffsetTime( tokens ) )
      {
        timeOffsetTokens = tokens;
      }
    }
  }

  // Joins the tokens with ';', defaulting the third token to 0
  public String getTimeOffsetString()
  {
    // Traces: [A] gives "A", [A,B] gives "A;B;0", [A,B,C] gives "A;B;C"; tokens past the third are
    // left out, an empty array gives an empty string and no tokens gives null.
    StringBuilder builder = null;
    if( timeOffsetTokens != null )
    {
      builder = new StringBuilder();
      if( timeOffsetTokens.length > 0 )
      {
        builder.append( timeOffsetTokens[0] );
      }
      if( timeOffsetTokens.length > 1 )
      {
        builder.append( ";" ); // for base time data
        builder.append( timeOffsetTokens[1] );
        if( timeOffsetTokens.length > 2 )
        {
          builder.append( ";" ); // for relative time offset
          builder.append( timeOffsetTokens[2] );
        }
        else
        {
          builder.append( ";0" );
        }
      }
    }
    return(builder == null ? null : builder.toString());
  }

  public void resolveTimeOffsetTimestamp( boolean doValueForNow,
                                          SymbolData sd )
  {
    if( timeOffsetTokens == null )
    {
      return;
    }
    else
    {
      // Clearing first means a failed lookup, or a "now" with doValueForNow false, leaves the
      // timestamp null rather than stale.
      setTimestampPrivate( null ); // Clear for recalculation
    }

    if( AlgoDateTimeHelper.isNowTimeWithNoOffset( timeOffsetTokens ) )
    {
      if( doValueForNow )
      {
        // Stored without the millisecond rounding that setTimestamp applies.
        setTimestampPrivate( System.currentTimeMillis() );
      }
    }
    else
    {
      // Tokens are resolved against the symbol data in the JVM default zone; a null calendar
      // leaves the timestamp cleared.
      GregorianCalendar calendar = AlgoDateTimeHelper.findCalendar( sd, null, timeOffsetTokens, TimeZone.getDefault() );

      if( calendar != null )
      {
        setTimestampPrivate( calendar.getTimeInMillis() );
      }
    }
  }

  public Long getTimestamp()
  {
    return timestamp;
  }

  public String getTimeOffsetTokenDisplayString()
  {
    // Tokens are concatenated without separators and null entries are skipped, unlike
    // getTimeOffsetString, which rejoins them with ';'.
    StringBuilder builder = new StringBuilder();
    if( timeOffsetTokens != null )
    {
      if( AlgoDateTimeHelper.isNowTimeWithNoOffset( timeOffsetTokens ) )
      {
        builder.append( "Now" );
      }
      else
      {
        for( String str : timeOffsetTokens )
        {
          if( str != null )
          {
            builder.append( str );
          }
        }
      }
    }
    return(builder.toString());
  }

  public void setTimestamp( Long timeInMillis )
  {
    if( timeInMillis != null )
    {
      // The calendar only zeroes the millisecond field, e.g. 90,750 ms is stored as 90,000.
      Calendar origCalendar = new GregorianCalendar();
      origCalendar.setTimeInMillis( timeInMillis );

      // Clears milliseconds field to keep round numbers
      origCalendar.set( Calendar.MILLISECOND, 0 );

      setTimestampPrivate( origCalendar.getTimeInMillis() );
    }
    else
    {
      setTimestampPrivate( (Long)null );
    }
  }

  /**
   * Stores the value unchanged, unlike setTimestamp.
   */
  private void setTimestampPrivate( Long timeInMillis )
  {
    timestamp = timeInMillis;
  }

  public void setCalendar( GregorianCalendar calendar )
  {
    if( calendar == null )
    {
      setTimestamp( (Long)null );
    }
    else
    {
      setTimestamp( (Long)calendar.getTimeInMillis() );
    }
  }

  // in local time
  public GregorianCalendar getLocalCalendar()
  {
    // Also null for an offset time that has not been resolved.
    if( timestamp == null )
    {
      return(null);
    }
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTimeInMillis( timestamp.longValue() );
    return(calendar);
  }

  /**
   * Works in the default zone, e.g. 10:15:42.300 becomes 10:15:00.000.
   */
  public void clearSeconds()
  {
    Long timestamp = getTimestamp();
    if( timestamp != null )
    {
      Calendar calendar = new GregorianCalendar();
      calendar.setTimeInMillis( timestamp );
      calendar.set( Calendar.SECOND, 0 );
      calendar.set( Calendar.MILLISECOND, 0 );
      setTimestampPrivate( calendar.getTimeInMillis() );
    }
  }

  public void setCurrentTime()
  {
    Long timestamp = getTimestamp();
    if( timestamp != null )
    {
      Calendar origCalendar = new GregorianCalendar();
      origCalendar.setTimeInMillis( timestamp );
      Calendar now = new GregorianCalendar();
      // HOUR is the 12-hour field and is set together with AM_PM, so at 15:20:05 now it gets 3 and
      // PM, which resolves to 15:20:05 on the stored date.
      origCalendar.set( Calendar.HOUR, now.get( Calendar.HOUR ) );
      origCalendar.set( Calendar.MINUTE, now.get( Calendar.MINUTE ) );
      origCalendar.set( Calendar.SECOND, now.get( Calendar.SECOND ) );
      origCalendar.set( Calendar.AM_PM, now.get( Calendar.AM_PM ) );
      origCalendar.set( Calendar.MILLISECOND, 0 );
      setTimestampPrivate( origCalendar.getTimeInMillis() );
    }
  }

  // Finds the next occurrence of this clock time
  public void roll24HoursIfBeforeNow()
  {
    Long timestamp = getTimestamp();
    if( timestamp != null )
    {
      long now = System.currentTimeMillis();
      // Adds a fixed 86,400,000 ms once rather than a calendar day, so a timestamp more than a day
      // old is still before now afterwards.
      if( timestamp < now )
      {
        timestamp += ( 24 * 60 * 60 * 1000 );
        setTimestampPrivate( timestamp );
      }
    }
  }

  // Keeps the local date and resets the time of day to 00:00 GMT.
  public void clearTimeForDateOnlyParameter()
  {
    Long timestamp = getTimestamp();
    if( timestamp != null )
    {
      Calendar gmtCalendarZeroTime = new GregorianCalendar();
      gmtCalendarZeroTime.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
      gmtCalendarZeroTime.setTimeInMillis( timestamp );

      gmtCalendarZeroTime.set( Calendar.HOUR, 0 );
      gmtCalendarZeroTime.set( Calendar.MINUTE, 0 );
      gmtCalendarZeroTime.set( Calendar.SECOND, 0 );
      gmtCalendarZeroTime.set( Calendar.MILLISECOND, 0 );
      gmtCalendarZeroTime.set( Calendar.AM_PM, 0 );

      Calendar localCalendarOrig = new GregorianCalendar();
      localCalendarOrig.setTimeInMillis( timestamp );

      // Trace in a zone five hours behind GMT: day D 22:00 local is D+1 03:00 GMT; zeroing gives
      // D+1 00:00 GMT, which is D 19:00 local; setting the local date to D keeps D 19:00 local,
      // i.e. D+1 00:00 GMT.
      Calendar localCalendarZeroTime = new GregorianCalendar();
      localCalendarZeroTime.setTimeInMillis( gmtCalendarZeroTime.getTimeInMillis() );
      localCalendarZeroTime.set( Calendar.YEAR, localCalendarOrig.get( Calendar.YEAR ) );
      localCalendarZeroTime.set( Calendar.MONTH, localCalendarOrig.get( Calendar.MONTH ) );
      localCalendarZeroTime.set( Calendar.DATE, localCalendarOrig.get( Calendar.DATE ) );

      setTimestampPrivate( localCalendarZeroTime.getTimeInMillis() );
    }
  }

  public void setTodaysDate( TimeZone useThisTimeZoneForTodaysDate )
  {
    setTodaysDatePrivate( useThisTimeZoneForTodaysDate, false );
  }

  // Updates the date portion of the timestamp to today's date if the timestamp was set to a date in the past
  public void setTodaysDateIfPast( TimeZone useThisTimeZoneForTodaysDate )
  {
    setTodaysDatePrivate( useThisTimeZoneForTodaysDate, true );
  }

  // Updates the date portion of the timestamp (but not necessarily the time) to today's date.
  private void setTodaysDatePrivate( TimeZone useThisTimeZoneForTodaysDate, boolean onlyIfDateIsPast )
  {
    Long timestamp = getTimestamp();
    if( timestamp != null )
    {
      if( onlyIfDateIsPast )
      {
        // The past-date case is left entirely to the helper, with the given zone.
        long millis = AlgoDateTimeHelper.fixOldDatesToToday( timestamp, useThisTimeZoneForTodaysDate );
        setTimestampPrivate( millis );
      }
      else
      {
        Calendar calendar = new GregorianCalendar();
        Calendar today = new GregorianCalendar();

        // A null zone leaves both calendars in the JVM default zone.
        if( useThisTimeZoneForTodaysDate != null )
        {
          calendar.setTimeZone( useThisTimeZoneForTodaysDate );
          today.setTimeZone( useThisTimeZoneForTodaysDate );
        }

        // The time of day is read in the chosen zone and kept, so 14:05:30 there on any day
        // becomes 14:05:30 today there.
        calendar.setTimeInMillis( timestamp );
        today.setTimeInMillis( System.currentTimeMillis() );

        // Alter the calendar so that the date is now today
        calendar.set( Calendar.YEAR, today.get( Calendar.YEAR ) );
        calendar.set( Calendar.MONTH, today.get( Calendar.MONTH ) );
        calendar.set( Calendar.DATE, today.get( Calendar.DATE ) );
        calendar.set( Calendar.MILLISECOND, 0 );

        setTimestampPrivate( calendar.getTimeInMillis() );
      }
    }
  }

  // Sets date to today if the year is 1970 or earlier
  public void addTodaysDateIfMissing( TimeZone useThisTimeZoneForTodaysDate )
  {
    Long timestamp = getTimestamp();
    if( timestamp != null )
    {
      Calendar origCalendar = new GregorianCalendar();
      origCalendar.setTimeInMillis( timestamp );

      // The year is read in the default zone, not the given one; an instant near the epoch reads
      // as 1970, or 1969 in zones behind GMT, and both count as having no date.
      int year = origCalendar.get( Calendar.YEAR );
      if( year <= 1970 )
      {
        setTodaysDate( useThisTimeZoneForTodaysDate );
      }
    }
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Mirrors equals: a set timestamp alone decides, tokens count only without a timestamp, and a
    // TimeDate with neither hashes to 31.
    if( isFixedTime() )
    {
      result = prime * result + timestamp.hashCode();
    }
    else if( isOffsetTime() )
    {
      result = prime * result + Arrays.hashCode( timeOffsetTokens );
    }
    else
    {
      result = prime * result + 0;
    }
    return(result);
  }

  @Override
  public boolean equals( Object obj )
  {
    if( this == obj )
    {
      return true;
    }
    if( obj == null )
    {
      return false;
    }
    if( getClass() != obj.getClass() )
    {
      return false;
    }
    TimeDate other = (TimeDate)obj;
    if( ( timestamp != null && other.timestamp == null ) || ( timestamp == null && other.timestamp != null ) )
    {
      return false;
    }
    // With both timestamps set the tokens are ignored, so a resolved offset time equals a fixed
    // time at the same instant.
    if( timestamp != null && other.timestamp != null )
    {
      return timestamp.equals( other.timestamp );
    }
    // Reached only when neither has a timestamp; two TimeDates with neither form set are equal.
    if( !( ( timeOffsetTokens == null && other.timeOffsetTokens == null ) ) )
    {
      if( ( timeOffsetTokens != null && other.timeOffsetTokens == null ) || ( timeOffsetTokens == null && other.timeOffsetTokens != null ) )
      {
        return false;
      }
      if( timeOffsetTokens != null && timeOffsetTokens != null )
      {
        return Arrays.equals( timeOffsetTokens, other.timeOffsetTokens );
      }
    }
    return true;
  }

  /* null is less than any other time */
  @Override
  public int compareTo( TimeDate other )
  {
    if( other == null )
    {
      return 1; // this is greater
    }
    // Only timestamps are compared, so two unresolved offset times compare as 0 whatever their
    // tokens.
    Long thisTimestamp = this.getTimestamp();
    Long thatTimestamp = other.getTimestamp();
    if( thisTimestamp == null )
    {
      if( thatTimestamp == null )
      {
        return 0;
      }
      else
      {
        return -1;
      }
    }
    else if( thatTimestamp == null )
    {
      return 1;
    }
    if( thisTimestamp > thatTimestamp )
    {
      return 1;
    }
    else if( thisTimestamp < thatTimestamp )
    {
      return -1;
    }
    return 0;
  }

  @Override
  public String toString()
  {
    if( timestamp == null )
    {
      if( timeOffsetTokens != null )
      {
        return getTimeOffsetTokenDisplayString();
      }
      else
      {
        return "";
      }
    }
    else
    {
      // The timestamp is shown in preference to tokens, in short date and time style with the
      // default locale and zone.
      DateFormat formatter = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT );
      return formatter.format( new Date( getTimestamp() ) );
    }
  }
  
  public static String getTimeDateString( TimeDate timeDate, TimeZone tz, String format )
  {
	  if ( timeDate == null )
		  return null;
	  
	  // Tokens take precedence here, so a resolved offset time is written as its token string, not
	  // as a formatted instant.
	  if ( timeDate.isOffsetTime() )
		  return timeDate.getTimeOffsetString();
	  else
	  {
		  if ( timeDate.isFixedTime() )
		  {
			  // A null zone means GMT, and format is applied as a SimpleDateFormat pattern such as
			  // FORMAT_FULL.
			  if ( tz == null )
				  tz = TimeZone.getTimeZone( "GMT" );
			  SimpleDateFormat formatter=new SimpleDateFormat();
			  formatter.setTimeZone( tz );
			  formatter.applyPattern( format );
			  return formatter.format( new Date( timeDate.getTimestamp() ) );
		  }
	  }
	  // Reached when neither form is set.
	  return null;
  }

  @Override
  public Object clone()
  {
    TimeDate copy = null;
    try
    {
      // super.clone shares the Long and the array reference; the array is then copied element by
      // element so edits to one object's tokens do not reach the other.
      copy = (TimeDate)super.clone();
      if( timeOffsetTokens != null )
      {
        String[] copyTokens = new String[timeOffsetTokens.length];
        for( int n = 0; n < timeOffsetTokens.length; n++ )
        {
          copyTokens[n] = timeOffsetTokens[n];
        }
        copy.timeOffsetTokens = copyTokens;
      }
    }
    catch( Exception e )
    {
      // A failure is printed and null is returned.
      e.printStackTrace();
    }
    return copy;
  }
}

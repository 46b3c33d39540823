/*
 * Holds a start and a stop day as calendars truncated to midnight, notifies property listeners
 * when either is set, and turns them into date fields. It also listens for a "value" property
 * carrying a day count. From that count it derives the start day from the stop day, or from today
 * when no stop is set, counting the stop day as day 1. Static helpers truncate a calendar and
 * compare it with the current day. getNumberDays uses the same inclusive counting, so a range set
 * from N days reports N.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEFieldDate;
import com.rentazo.util.NCalendar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.event.SwingPropertyChangeSupport;

public class DateRange implements PropertyChangeListener
   {
   
   /**
    * Fires events with this range as their source.
    */
   private SwingPropertyChangeSupport changeSupport = new SwingPropertyChangeSupport( this );
   private GregorianCalendar          startDate;
   private GregorianCalendar          stopDate;

   public static final String         START_DATE_PROP = "startDate";
   public static final String         STOP_DATE_PROP = "stopDate";
   
   public GregorianCalendar getStartDate()
   {
      return startDate;
   }

   public OEFieldDate getStartDateOEField()
   {
      // Null while the start is unset, so callers can leave the field out.
      OEFieldDate dateField = null;
      if ( startDate != null )
      {
         dateField = new OEFieldDate( 904, startDate.getTime() );
      }
      return dateField;
   }

   public OEFieldDate getStopDateOEField()
   {
      // Null while the stop is unset.
      OEFieldDate dateField = null;
      if ( stopDate != null )
      {
         dateField = new OEFieldDate( 905, stopDate.getTime() );
      }
      return dateField;
   }

   public void setStartDate( GregorianCalendar startDate )
   {
      // The passed calendar itself is truncated in place, so the caller's object changes too. The
      // old value is always given as null, so the event fires even when the day is unchanged.
      cleanDate(startDate);
      this.startDate = startDate;
      changeSupport.firePropertyChange(START_DATE_PROP, null, startDate);
   }

   public GregorianCalendar getStopDate()
   {
      return stopDate;
   }

   public void setStopDate( GregorianCalendar stopDate )
   {
      cleanDate(stopDate);
      this.stopDate = stopDate;
      changeSupport.firePropertyChange(STOP_DATE_PROP, null, stopDate);
   }

   /**
    * Returns null when both days are set, otherwise a message for the first missing day. It does
    * not check that the start comes before the stop.
    */
   public String getValidityStatus()
   {
      String message = null;
      if ( startDate == null )
      {
         message = "Start date not set";
      }
      else if ( stopDate == null )
      {
         message = "Stop date not set";
      }

      return message;
   }

   public long getNumberDays()
   {
      long diff = 0;
      if ( stopDate != null && startDate != null )
      {
         // One day in milliseconds, 86,400,000, which fits in an int product without overflow.
         long millis = 24 * 3600 * 1000;
         // Adding each calendar's zone offset turns the instant into local wall-clock millis. This
         // way a daylight-saving shift between the two days does not cut an hour and lose a day in
         // the integer division. For example, equal days give 0 + 1 = 1, and a start six days
         // before the stop gives 6 + 1 = 7.
         long end = stopDate.getTimeInMillis() + stopDate.getTimeZone().getOffset( stopDate.getTimeInMillis() );
         long start = startDate.getTimeInMillis() + startDate.getTimeZone().getOffset( startDate.getTimeInMillis() );
         
         diff = ( end - start ) / millis + 1; //include today's date as day 1
      }
      return diff;
   }

   /**
    * Add PropertyChangeListener.
    * 
    * @param listener
    */
   public void addPropertyChangeListener( PropertyChangeListener listener )
   {
      changeSupport.addPropertyChangeListener( listener );
   }

   /**
    * Remove PropertyChangeListener.
    * 
    * @param listener
    */
   public void removePropertyChangeListener( PropertyChangeListener listener )
   {
      changeSupport.removePropertyChangeListener( listener );
   }
   
   /**
    * Truncates to midnight in the calendar's own zone by zeroing the time fields in place. A null
    * calendar is ignored.
    */
   public static void cleanDate(GregorianCalendar inCal)
   {
      if (inCal != null )
      {
         inCal.set( GregorianCalendar.HOUR_OF_DAY,  0 );
         inCal.set( GregorianCalendar.MINUTE,       0 );
         inCal.set( GregorianCalendar.SECOND,       0 );
         inCal.set( GregorianCalendar.MILLISECOND,  0 );
      }
   }
   
   /**
    * Compares only year and day of year with the current day from NCalendar; inCal must not be
    * null. A later year keeps the initial true. An earlier year, or the same year up to and
    * including today, gives false, so today itself returns false.
    */
   public static boolean isAfterToday( GregorianCalendar inCal )
   {
      boolean isAfterToday = true;
      
      GregorianCalendar today = new NCalendar();
      int todayYear = today.get( Calendar.YEAR );
      int year      = inCal.get( Calendar.YEAR );
      int day       = inCal.get( Calendar.DAY_OF_YEAR );
      int todayDay  = today.get( Calendar.DAY_OF_YEAR);

      if (year < todayYear)
      {
         isAfterToday = false;
      }
      else if (year == todayYear)
      {
         if (day > todayDay)
         {
            isAfterToday = true;
         }
         else
         {
            isAfterToday = false;
         }
      }
      
      return isAfterToday;      
   }
   
   /**
    * True only when year, month and day of month all match the current day. The time of day is
    * ignored; inCal must not be null.
    */
   public static boolean isToday( GregorianCalendar inCal )
   {
      boolean bIsToday = false;

      GregorianCalendar today = new NCalendar();
      int todayYear = today.get( Calendar.YEAR );
      int year      = inCal.get( Calendar.YEAR );
      int todayMonth = today.get( Calendar.MONTH );
      int month      = inCal.get( Calendar.MONTH );
      int todayDay  = today.get( Calendar.DAY_OF_MONTH );
      int day       = inCal.get( Calendar.DAY_OF_MONTH );
      
      if (todayYear == year && todayMonth == month && todayDay == day )      
      {
         bIsToday = true;
      }
      
      return bIsToday;
   }   

   @Override
   public void propertyChange( PropertyChangeEvent evt )
   {
      // Reacts only to "value" events whose new value is a positive Long. The new value must be a
      // Long or null, since it is cast; zero or negative counts change nothing.
      if ( evt.getPropertyName().equals( "value" ) )
      {
         Long value = (Long)evt.getNewValue();
         if ( value != null && value > 0 )
         {
            // With no stop day, the range is anchored on today: the stop becomes today and the
            // start goes back days-1. For example, 7 gives today and the six days before it.
            if ( stopDate == null )
            {
               int days = value.intValue();
               GregorianCalendar today = new GregorianCalendar();
               GregorianCalendar start = new GregorianCalendar();
               
               cleanDate(today);
               cleanDate(start);
               // The stop event fires before the start is set, so a listener reacting to the stop
               // change still sees the old start.
               setStopDate( today );
               start.add( GregorianCalendar.DAY_OF_YEAR, -(days-1));
               setStartDate( start );
            }
            else
            {
               int days = value.intValue();
               // Cloned so that moving the start back leaves the stop calendar unchanged. For
               // example, 30 days puts the start 29 days before the stop.
               GregorianCalendar start = (GregorianCalendar)stopDate.clone();
               start.add( GregorianCalendar.DAY_OF_YEAR, -(days-1)); //include today's date as day 1
               setStartDate( start );
            }   
         }
      }            
   }
   }

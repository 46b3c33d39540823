/*
 * Collects the fields of a report request keyed by field id, along with an all-accounts flag and a
 * DateRange, and turns them into a request message. Fields are stored as lists per id:
 * single-valued puts replace the list, while putFields appends. getOEMessageRequest first checks
 * the template's required field ids through ReportManager. It then copies all stored fields and
 * adds start and stop times shifted to New York time, plus the report id and template id. Last, it
 * rebuilds the account fields from either every known account or the selected accounts plus those
 * of the selected companies.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;

import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class Report
   {
   enum status
   {
      INITIAL, PENDING, REJECTED, ACTIVE, COMPLETE, ERROR
   }

   String         id;
   boolean        allAccounts = false;
   boolean        fixedDates  = false;
   DateRange      dateRange;
   /**
    * Stays -1 until setState stores a value.
    */
   int            state       = -1;
   /**
    * Maps each field id to its values in insertion order. As a Hashtable, it accepts no null key
    * or value.
    */
   Hashtable<Integer, ArrayList<OEField>> fieldHash;

   public Report( String reportId, int templateId )
   {
      this.dateRange = new DateRange();
      fieldHash = new Hashtable<Integer, ArrayList<OEField>>();
      this.id = reportId;
      // The template id is kept as field 912 in the map rather than as a member, and getTemplateId
      // reads it back from there.
      OEField idField = new OEFieldLong( 912, templateId );
      putField( idField, false );
   }

   public Report()
   {
      this.dateRange = new DateRange();
      fieldHash = new Hashtable<Integer, ArrayList<OEField>>();
      String oeUID = OEServerConnection.getOEUserID();
      // The id is the user id followed by this object's identity hash code, for example "u1" and
      // 12345 give "u112345". No template field is stored, so getTemplateId returns -1.
      int uid = hashCode();

      this.id = oeUID + uid;
   }

   /**
    * Clears both flags, both days and every field, including the template id field, so
    * getTemplateId returns -1 afterwards.
    */
   public void reset()
   {
      setAllAccounts( false );
      setFixedDates( false );
      setStartDate( null );
      setStopDate( null );
      fieldHash.clear();
   }

   public int getTemplateId()
   {
      // Stays -1 when field 912 is absent. A value stored under that id must be an OEFieldLong,
      // since it is cast.
      int templateId = -1;
      OEFieldLong templateIdField = (OEFieldLong)getField( 912 );
      if ( templateIdField != null )
      {
         templateId = templateIdField.getInteger();
      }
      return templateId;
   }

   public void setAllAccounts( boolean allAccounts )
   {
      this.allAccounts = allAccounts;
   }

   public boolean isAllAccounts()
   {
      return allAccounts;
   }

   public void setFixedDates( boolean fixedDates )
   {
      this.fixedDates = fixedDates;
   }

   public boolean isFixedDates()
   {
      return fixedDates;
   }

   public GregorianCalendar getStartDate()
   {
      return dateRange.getStartDate();
   }

   public GregorianCalendar getStopDate()
   {
      return dateRange.getStopDate();
   }

   public String getId()
   {
      return id;
   }

   /**
    * Returns the first value stored for the id, or null when the id has no values.
    */
   public OEField getField( int oeFid )
   {
      OEField value = null;
      List<OEField> fieldList = fieldHash.get( oeFid );
      if ( fieldList != null && !fieldList.isEmpty() )
      {
         value = fieldList.get( 0 );
      }
      return value;
   }

   /**
    * Returns the stored list itself, so changes made through it alter the report. Returns null for
    * an id that was never put.
    */
   public ArrayList<OEField> getFields( int oeFid )
   {
      return fieldHash.get( oeFid );
   }

   /**
    * A live key view of the field map.
    */
   public Set<Integer> keySet()
   {
      return fieldHash.keySet();
   }

   /**
    * For a single-valued field the existing values are cleared first, so the list then holds only
    * this field. With isMultiple the field is appended, duplicates included.
    */
   public void putField( OEField field, boolean isMultiple )
   {
      ArrayList<OEField> fieldList = fieldHash.get( field.getID() );
      if ( fieldList == null )
      {
         fieldList = new ArrayList<OEField>();
         fieldHash.put( field.getID(), fieldList );
      }
      if ( !isMultiple )
      {
         fieldList.clear();
      }
      fieldList.add( field );
   }

   /**
    * Always appends, like putField with isMultiple true, and never consults the template.
    */
   public void putFields( List<OEField> fields )
   {
      for ( OEField field : fields )
      {
         ArrayList<OEField> fieldList = fieldHash.get( field.getID() );
         if ( fieldList == null )
         {
            fieldList = new ArrayList<OEField>();
            fieldHash.put( field.getID(), fieldList );
         }
         fieldList.add( field );
      }
   }

   /**
    * Removes every value for the id, so getField then returns null.
    */
   public void clearField( int oeFid )
   {
      fieldHash.remove( Integer.valueOf(oeFid) );
   }

   /**
    * Defaults to true when no manager instance exists or the template id is unknown.
    */
   public boolean isMultiple(int oeFid)
   {
      boolean isMultiple = true;
      if ( ReportManager.instance() != null )
      {
         ReportTemplate template = ReportManager.instance().getTemplate( getTemplateId() );
         if ( template != null )
         {
            isMultiple = template.isMultiple( oeFid);
         }
      }
      return isMultiple;
   }
   
   public boolean hasRequiredFields()
   {
      boolean isValid = true;
      // Unlike isMultiple, this requires ReportManager.instance() to be non-null. An unknown
      // template means no required fields, so the report counts as valid.
      ReportTemplate template = ReportManager.instance().getTemplate( getTemplateId() );
      if ( template != null )
      {
         List<Integer> requiredFields = template.getRequiredFieldIds();
         for ( Integer field : requiredFields )
         {
            List<OEField> reqdFields = fieldHash.get( field );
            // Stops at the first missing id and logs it to standard output. A present but empty
            // list counts as missing.
            if ( reqdFields == null || reqdFields.isEmpty() )
            {
               System.out.println( "Report missing required field " + field );
               return false;
            }
         }
      }
      return isValid;
   }

   public long getDays()
   {
      return dateRange.getNumberDays();
   }

   /**
    * Feeds the day count to the range as a synthetic "value" event. As a result, the start is set
    * days-1 before the stop, or the range ends today when no stop exists. Zero or negative counts
    * change nothing.
    */
   public void setDays( long days )
   {
      dateRange.propertyChange( new PropertyChangeEvent( this, "value", Integer.valueOf( 0 ), Long.valueOf( days ) ) );
   }

   public void setStartDate( GregorianCalendar startDate )
   {
      dateRange.setStartDate( startDate );
   }

   public void setStopDate( GregorianCalendar stopDate )
   {
      dateRange.setStopDate( stopDate );
   }

   public OEMessage getOEMessageRequest()
   {
      OEMessage message = OEMessageFactory.createOEMessage( 921 );
      // Returns null, with no message content, when any required field is missing.
      if ( hasRequiredFields() == true )
      {
         // All stored values go in first. The date, id and template fields are then set with
         // replaceField after those stored copies.
         Collection<ArrayList<OEField>> values = fieldHash.values();
         for ( List<OEField> valueList : values )
         {
            message.addAll( valueList );
         }

         String dateTimeString = getStartDateTime();
         if ( dateTimeString != null )
         {
            message.replaceField( new OEFieldString( 930, dateTimeString ) );
         }

         dateTimeString = getStopDateTime();
         if ( dateTimeString != null )
         {
            message.replaceField( new OEFieldString( 931, dateTimeString ) );
         }

         message.replaceField( new OEFieldString( 903, id ) );
         message.replaceField( new OEFieldLong( 912, getTemplateId() ) );

         List<OEField> accountFields;
         if ( allAccounts )
         {
            // request returns data from all accounts
            accountFields = new ArrayList<OEField>();
            // All-accounts mode ignores any selected accounts and companies and takes field 60
            // from each account in the connection's collection. A null collection list leaves the
            // result empty.
            List<OEMessageAccount> accounts = OEServerConnection.getAccountCollection().getAccountList();
            if ( accounts != null )
            {
               for ( OEMessageAccount account : accounts )
               {
                  OEField acctNumber = account.findField( 60 );
                  accountFields.add( acctNumber );
               }
            }
         }
         else
         {
            // A copy, so that adding company accounts below does not grow the report's own stored
            // list.
            accountFields = ( getFields( 60 ) != null ) ? new ArrayList<OEField>( getFields( 60 ) ) : new ArrayList<OEField>();
            
            //
            //  handle managed firm account selection differently
            //  look up all accounts associated with the selected firm(s)
            //
            List<OEField> companyFields = getFields( 4353 );
            if ( companyFields != null )
            {
              // Each company value must be an OEFieldString. The accounts of every selected
              // company are merged, skipping numbers already present by equals, so an account
              // chosen both directly and through its company appears once.
              for (OEField fld : companyFields)
              {
                 String company = ((OEFieldString)fld).getString();
                 List<OEMessageAccount> accounts = OEServerConnection.getAccountCollection()
                                                          .getCompanyAccounts( company);
                 if (accounts != null)
                 {                    
                    for (OEMessageAccount account : accounts)
                    {
                       OEField acctNumber = account.findField( 60 );
                       if ( ! accountFields.contains( acctNumber))
                       {
                          accountFields.add( acctNumber);
                       }
                    }
                 }
              }
              // The company fields were copied into the message with the rest, so they are removed
              // once expanded into accounts.
              message.deleteAllField( 4353 );
            }            
         }
         
         // The message's field 60 values are replaced only when cleanAccountList returns non-null.
         // Otherwise the stored values copied earlier stay.
         List<OEField> newAccountFields = ReportManager.cleanAccountList( accountFields);
         if (newAccountFields != null)
         {
            message.deleteAllField( 60 );
            message.addAll( newAccountFields);
         }          
         return message;
      }

      return null;
   }

   public void setState( long time, int state )
   {
      this.state = state;
   }

   public int getState()
   {
      return state;
   }

   /**
    * Takes the start day at local midnight, then shifts the instant by the New York offset minus
    * the local offset. Formatting in the local zone then prints New York's wall-clock time for
    * that instant. For example, with local time at UTC and New York five hours behind, local
    * midnight prints as 19:00 of the day before.
    */
   private String getStartDateTime()
   {
      String formatDateString = null;
      if ( dateRange.getStartDate() != null )
      {
         TimeZone localTimeZone = TimeZone.getDefault();
         TimeZone easternTimeZone = TimeZone.getTimeZone( "America/New_York" );

         GregorianCalendar startDateCalendar = new GregorianCalendar();
         startDateCalendar.setTime( dateRange.getStartDate().getTime() );
         startDateCalendar.set( Calendar.HOUR_OF_DAY, 0 );
         startDateCalendar.set( Calendar.MINUTE, 0 );
         startDateCalendar.set( Calendar.SECOND, 0 );
         startDateCalendar.set( Calendar.MILLISECOND, 0 );

         // The offsets are taken at the instant itself, so daylight saving on that day is
         // included.
         int easternOffset = easternTimeZone.getOffset( startDateCalendar.getTime().getTime() );
         int localOffset = localTimeZone.getOffset( startDateCalendar.getTime().getTime() );
         long offset = easternOffset - localOffset;

         Date date = new Date( startDateCalendar.getTime().getTime() + offset );

         formatDateString = formatDateTime( date );
      }
      return formatDateString;
   }

   /**
    * Uses the same shift as the start, but from the stop day's 23:59:59.997, so the range covers
    * the whole stop day.
    */
   private String getStopDateTime()
   {
      String formatDateString = null;
      if ( dateRange.getStopDate() != null )
      {
         TimeZone localTimeZone = TimeZone.getDefault();
         TimeZone easternTimeZone = TimeZone.getTimeZone( "America/New_York" );

         GregorianCalendar stopDateCalendar = new GregorianCalendar();
         stopDateCalendar.setTime( dateRange.getStopDate().getTime() );
         stopDateCalendar.set( Calendar.HOUR_OF_DAY, 23 );
         stopDateCalendar.set( Calendar.MINUTE, 59 );
         stopDateCalendar.set( Calendar.SECOND, 59 );
         stopDateCalendar.set( Calendar.MILLISECOND, 997 );

         int easternOffset = easternTimeZone.getOffset( stopDateCalendar.getTime().getTime() );
         int localOffset = localTimeZone.getOffset( stopDateCalendar.getTime().getTime() );
         long offset = easternOffset - localOffset;

         Date date = new Date( stopDateCalendar.getTime().getTime() + offset );
         formatDateString = formatDateTime( date );
      }
      return formatDateString;
   }

   private String formatDateTime( Date date )
   {
      // A new formatter on each call means no SimpleDateFormat instance is shared. It formats in
      // the default zone, which the offset shift relies on.
      DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
      return dateFormat.format( date );
   }

   }

/*
 * Parses a text value into string fields tagged with the attribute's field id. When the attribute
 * allows multiple values, the text is split on the semicolon delimiter.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;

import java.util.ArrayList;

public class DefaultReportAttribute extends ReportAttribute
   {
   final public static String DELIM = ";";
   
   public DefaultReportAttribute( String name, boolean required, boolean multiple, int oeFid )
   {
      super( name, required, multiple, oeFid );
   }
   
   public ArrayList<OEField> parse(String value)
   {
      ArrayList<OEField> list = new ArrayList<OEField>();
      if (isMultiple())
      {
         // Each piece is trimmed and blank pieces are dropped, so "a; ;b;" yields two fields, a
         // and b.
         String[] values = value.split( DELIM );
         for ( int i = 0; i < values.length; i++ )
         {
         String parsed = values[i]; 
            parsed = parsed.trim();
            if (!parsed.isEmpty())
            {
               list.add( new OEFieldString(getOEFieldId(), parsed ));
            }
         }
      }
      else
      {
         // A single-value attribute keeps the whole trimmed text. Blank text gives an empty list.
         value = value.trim();
         if (!value.isEmpty())
         {
            list.add( new OEFieldString(getOEFieldId(), value ));
         }
      }
      return list;
   }
   }

/*
 * Describes one report input: its name, whether it is required, whether it may take several
 * values, and the message field id that subclasses parse text into.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEField;

import java.util.ArrayList;

public abstract class ReportAttribute
   {
   String  name;
   boolean required = false;
   boolean multiple = false;
   int     oefieldId;

   /**
    * Throws IllegalArgumentException for a null or empty name or a negative field id; zero is
    * accepted.
    */
   public ReportAttribute( String name, boolean required, boolean multiple, int oeFid)
   {
      this.required = required;
      this.multiple = multiple;
      if ( name != null && !name.isEmpty() )
      {
         this.name = name;
      }
      else
      {
         throw new IllegalArgumentException( "Attribute name is null or empty" );
      }
      if ( oeFid >= 0 )
      {
         this.oefieldId = oeFid;
      }
      else
      {
         throw new IllegalArgumentException( oeFid + " is an invalid OEField ID" );
      }
   }

   public String getName()
   {
      return this.name;
   }

   public int getOEFieldId()
   {
      return this.oefieldId;
   }
   public boolean isRequired()
   {
      return required;
   }

   public boolean isMultiple()
   {
      return multiple;
   }

   /**
    * Space-separated; for example, name A, required, single, id 60 gives "A true false 60".
    */
   public String toString()
   {
      return name + " " + required + " " + multiple + " " + oefieldId;
   }
   
   public abstract ArrayList<OEField> parse( String value);
   }

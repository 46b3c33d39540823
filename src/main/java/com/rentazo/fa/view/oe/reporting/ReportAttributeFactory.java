/*
 * Creates the attribute for a field id. Every id falls to the default case and gets a
 * DefaultReportAttribute.
 */
package com.rentazo.fa.view.oe.reporting;

public class ReportAttributeFactory
   {
   public static ReportAttribute getAttribute( String name, boolean isRequired, boolean isMultiple, int oeFid )
   {
      ReportAttribute attribute = null;

      switch ( oeFid )
      {
         default:
            attribute = new DefaultReportAttribute( name, isRequired, isMultiple, oeFid );
            break;
      }
      return attribute;
   }
   }

/*
 * Shows a table cell as text, using each field's display string, whether the cell holds a list of
 * fields, a single field, or another value.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEField;

import java.io.StringWriter;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

public class MultiItemRenderer extends DefaultTableCellRenderer
   {
   @Override
   public void setValue( Object value )
   {
      StringWriter buffer = new StringWriter();
      if ( value instanceof List )
      {
         List itemList = (List)value;
         for (Object item : itemList)
         {
            if (item instanceof OEField)
            {
               OEField field = (OEField)item;
               // Field entries are followed by ";" and other entries by "; ". For example, fields
               // a and b show as "a;b;".
               buffer.append( field.getDisplayString() ).append( ";" );
            }
            else
            {
               buffer.append( item.toString() ).append( "; ");
            }
         }

         setText( buffer.toString() );
      }
      else if (value instanceof OEField)
      {
         OEField field = (OEField)value;
         setText (field.getDisplayString());
      }
      else
      {
         // Any other value, including null, goes to the default renderer.
         super.setValue( value );
      }
   }
   }

/*
 * Renders alert schemes in a JList as their toString text. The scheme equal to
 * AlertSchemeCollection's default gets " [default]" appended, and unselected system schemes are
 * drawn in the read-only label color.
 */
package com.rentazo.fa.view.alert.scheme;

import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertSchemeCollection;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class AlertSchemeListCellRenderer extends DefaultListCellRenderer
{

   public Component getListCellRendererComponent( JList<? extends Object> list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus )
   {
      AlertScheme scheme = null;
      String      text   = null;

      // A value that is not an AlertScheme, including null, renders as empty text with no
      // decoration.
      if ( value instanceof AlertScheme )
         {
            scheme = (AlertScheme)value;
            text = scheme.toString();
         }
      if ( text == null )
         {
            text = "";
         }
       // Add "default" to the entry
      if ( scheme != null && scheme.equals( AlertSchemeCollection.instance().getDefaultAlertScheme() ) )
         {
            text += " [default]";
         }

      // The decorated text is passed instead of the scheme, so the base renderer displays it. The
      // base renderer sets the foreground on each call, so the color override must come after this
      // call.
      Component comp = super.getListCellRendererComponent( list, text, index, isSelected, cellHasFocus );

      // Set the read-only color for system schemes
      if ( scheme != null && scheme.isSystem() && !isSelected )
         {
            comp.setForeground( LAFSettings.getReadOnlyLabelColor() );
         }

      return comp;
   }
}
